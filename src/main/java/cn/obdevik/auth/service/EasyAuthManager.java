/*
 * Spring component offering one token check through authToken, given a token string.
 */
package cn.obdevik.auth.service;

import org.springframework.stereotype.Component;

@Component
public class EasyAuthManager {

    public boolean authToken(String token) {
        return false;
    }
}
