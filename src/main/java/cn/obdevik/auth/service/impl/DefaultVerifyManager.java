/*
 * Tracks logins by mapping each user ID to its current token in the shared onlineMap. refresh()
 * copies the old token into tempMap with a 10000L lifetime before storing the new one. exist()
 * accepts a token found in either map, and auth() relies on exist() unless dev is set.
 */
package cn.obdevik.auth.service.impl;

import cn.obdevik.auth.service.VerifyManger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class DefaultVerifyManager implements VerifyManger {

    /**
     * Defaults to false when obdevik.dev is absent. When true, auth() accepts any key and token.
     */
    @Value("${obdevik.dev:false}")
    private boolean dev;

    private final Map<String, List<String>> USER_RESOURCES = new HashMap<>();

    @Override
    public boolean online(String key, String token) {
        // Returns true only when the key already held a token, meaning an earlier login was
        // replaced.
        return onlineMap.put(key, token) != null;
    }

    @Override
    public boolean refresh(String key, String newToken) {
        // A refresh for a key with no current token simply logs it in, and that call returns
        // false.
        String oldToken = onlineMap.get(key);
        if (oldToken != null) {
            // 临时保留老Token
            tempMap.put(key, oldToken, 10000L);
        }
        return this.online(key, newToken);
    }

    @Override
    public Map<String, String> onlineMap() {
        return onlineMap.getMap();
    }

    @Override
    public boolean offline(String key) {
        return onlineMap.remove(key) != null;
    }

    @Override
    public boolean exist(String key, String token) {
        // During the grace period after a refresh, both the old token in tempMap and the new one
        // pass.
        if (tempMap.exist(key, token)) {
            return true;
        }
        return onlineMap.exist(key, token);
    }

    @Override
    public boolean auth(String key, String token, String url) {
        if (dev) {
            return true;
        }
        if (exist(key, token)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean addAdminResources(String adminID, String[] resources) {
        // This replaces any earlier list for the same ID, and Arrays.asList gives a fixed-size
        // view backed by the caller's array.
        USER_RESOURCES.put(adminID, Arrays.asList(resources));
        return true;
    }
}
