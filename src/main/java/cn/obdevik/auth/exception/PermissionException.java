/*
 * Unchecked exception carrying only a message, for denied permissions.
 */
package cn.obdevik.auth.exception;

public class PermissionException extends RuntimeException {

    public PermissionException(String msg) {
        super(msg);
    }
}
