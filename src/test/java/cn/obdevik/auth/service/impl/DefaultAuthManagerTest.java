/*
 * Integration tests for the login guard drive record() and auth() with mock requests that differ
 * only by remote address. Each test uses its own IP, so failure counts do not leak between tests
 * sharing one Spring context. A local SMTP server on port 3025 catches alert mails, and mail-blast
 * names their recipient. The tests expect a refusal once five failures are recorded, one alert
 * mail, and a different message on later requests.
 */
package cn.obdevik.auth.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.obdevik.auth.config.AuthProperties;
import cn.obdevik.auth.service.AuthManager;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.annotation.Resource;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

@SpringBootTest(properties = {"spring.mail.port=3025", "obdevik.auth.mail-blast=admin@localhost"})
class DefaultAuthManagerTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Resource
    private AuthManager authManager;

    @Resource
    private AuthProperties authProperties;

    @Test
    void bansIpAfterBlastCountFailuresAndMails() throws Exception {
        MockHttpServletRequest request = request("10.0.0.1");
        // Four failures stay below the limit, so auth still passes.
        recordFailures(request, 4);
        assertTrue(authManager.auth(request, new MockHttpServletResponse()));
        // The fifth failure makes the next auth refuse with 401 and send exactly one alert naming
        // the IP.
        recordFailures(request, 1);

        MockHttpServletResponse response = new MockHttpServletResponse();
        assertFalse(authManager.auth(request, response));
        assertEquals("{\"status\":{\"code\":401,\"message\":\"登录失败次数过多，IP已被封禁\"}}", response.getContentAsString());
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
        assertEquals("检测到恶意登录请求", mails[0].getSubject());
        assertTrue(mails[0].getContent().toString().contains("10.0.0.1"));

        // Once banned, the reply switches to the standing-ban message, while another address still
        // passes.
        response = new MockHttpServletResponse();
        assertFalse(authManager.auth(request, response));
        assertTrue(response.getContentAsString().contains("该IP已被封禁，禁止登录"));
        assertTrue(authManager.auth(request("10.0.0.2"), new MockHttpServletResponse()));
    }

    @Test
    void noMailWithoutRecipientAndNoGuardWithBlastOff() {
        MockHttpServletRequest request = request("10.0.0.3");
        try {
            // An empty recipient must suppress the alert mail while the refusal still applies.
            authProperties.setMailBlast("");
            recordFailures(request, 5);
            assertFalse(authManager.auth(request, new MockHttpServletResponse()));
            assertEquals(0, greenMail.getReceivedMessages().length);

            // With blast off the same IP passes again, so the guard depends on this flag.
            authProperties.setBlast(false);
            assertTrue(authManager.auth(request, new MockHttpServletResponse()));
        } finally {
            // The properties bean is shared by every test in the context, so both settings are
            // restored.
            authProperties.setMailBlast("admin@localhost");
            authProperties.setBlast(true);
        }
    }

    @Test
    void failureRecordedWhileTheIpIsCleanedStillCounts() throws Exception {
        MockHttpServletRequest request = request("10.0.0.4");
        // The private map is swapped by reflection to run an auth() in the middle of each
        // record().
        Field field = DefaultAuthManager.class.getDeclaredField("ipFailureRecords");
        field.setAccessible(true);
        Object records = field.get(authManager);
        // auth() cleans the IP right after record() has taken its new, still empty list.
        field.set(authManager, new ConcurrentHashMap<String, CopyOnWriteArrayList<Long>>() {
            @Override
            public CopyOnWriteArrayList<Long> computeIfAbsent(String key, Function<? super String, ? extends CopyOnWriteArrayList<Long>> mapping) {
                CopyOnWriteArrayList<Long> list = super.computeIfAbsent(key, mapping);
                // This nested auth() runs after the list is fetched but before the failure is
                // added to it.
                authManager.auth(request, new MockHttpServletResponse());
                return list;
            }
        });
        try {
            recordFailures(request, 5);
            // Five failures recorded across these cleanups must still lead to a refusal.
            assertFalse(authManager.auth(request, new MockHttpServletResponse()));
        } finally {
            // The real map is put back so later tests use the genuine store.
            field.set(authManager, records);
        }
    }

    private void recordFailures(MockHttpServletRequest request, int times) {
        for (int i = 0; i < times; i++) {
            authManager.record(request);
        }
    }

    // Only the remote address is set, the key the guard counts failures by.
    private static MockHttpServletRequest request(String ip) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr(ip);
        return request;
    }
}
