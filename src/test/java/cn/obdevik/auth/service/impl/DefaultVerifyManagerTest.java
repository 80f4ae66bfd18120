/*
 * Tests the online-user registry: users go online with a token, refresh swaps it, and offline
 * removes them, returning false when the user is already gone.
 */
package cn.obdevik.auth.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.obdevik.auth.service.VerifyManger;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class DefaultVerifyManagerTest {

    @Resource
    private VerifyManger verifyManger;

    @Test
    void onlineRefreshAndOffline() {
        verifyManger.online("user1", "token1");
        verifyManger.online("user2", "token2");
        assertTrue(verifyManger.refresh("user1", "token1-new"));

        // exist() still accepts the token from before the refresh, while auth() matches only the
        // current one.
        assertTrue(verifyManger.exist("user1", "token1"));
        assertTrue(verifyManger.auth("user1", "token1-new", "/admin/index"));
        assertFalse(verifyManger.auth("user1", "token2", "/admin/index"));
        assertEquals("token1-new", verifyManger.onlineMap().get("user1"));
        assertEquals("token2", verifyManger.onlineMap().get("user2"));

        assertTrue(verifyManger.offline("user2"));
        assertFalse(verifyManger.offline("user2"));
        assertFalse(verifyManger.exist("user2", "token2"));
        assertTrue(verifyManger.addAdminResources("user1", new String[]{"/admin/**"}));
    }

    @Test
    void tokenStopsPassingOnceItsTimeIsOver() throws InterruptedException {
        // The static tempMap takes a lifetime in milliseconds; a 200 ms life and a 300 ms sleep
        // leave a 100 ms margin past expiry.
        VerifyManger.tempMap.put("user3", "token3", 200L);
        assertTrue(verifyManger.exist("user3", "token3"));
        Thread.sleep(300);
        assertFalse(verifyManger.exist("user3", "token3"));
    }
}
