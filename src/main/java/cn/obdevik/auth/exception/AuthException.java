/*
 * Checked exception carrying a plain message for failed authorization steps.
 */
package cn.obdevik.auth.exception;

public class AuthException extends Exception{

    public AuthException(String msg) {
        super(msg);
    }
}
