/*
 * String constants holding the access token name and the admin ID key.
 */
package cn.obdevik.auth.service;

public class AuthConst {

    public static final String ACCESS_TOKEN = "token";
    public static final String ADMIN_ID = "adminID";
}
