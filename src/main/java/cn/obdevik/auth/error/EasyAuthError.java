/*
 * Unchecked error whose message is the given text after a fixed Chinese prefix.
 */
package cn.obdevik.auth.error;

public class EasyAuthError extends Error {
    public EasyAuthError(String message) {
        super("当前系统校验不合法："+message);
    }

}
