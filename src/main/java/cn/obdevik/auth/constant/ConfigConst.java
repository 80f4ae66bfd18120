/*
 * String constants holding the token header name and the admin ID key.
 */
package cn.obdevik.auth.constant;

public class ConfigConst {

    public static final String ACCEPT_TOKEN = "Token";

    public static final String ADMIN_ID = "adminID";
}
