/*
 * Checks that start-up refuses to run without a valid licence. user.home points at a JUnit temp
 * directory, so the token file lands under .cache/EasyAuth there, and the real home is restored
 * afterwards.
 */
package cn.obdevik.auth.start;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.obdevik.auth.error.EasyAuthError;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class EasyAuthStartAuthTest {

    @Resource
    private EasyAuthStartAuth easyAuthStartAuth;

    @TempDir
    Path home;

    @Test
    void refusesWithoutValidLicence() throws Exception {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            // A null event must throw with the "current system check is invalid" prefix and leave
            // a token file behind.
            EasyAuthError error = assertThrows(EasyAuthError.class, () -> easyAuthStartAuth.contextInitialized(null));
            assertTrue(error.getMessage().startsWith("当前系统校验不合法："));

            Path token = home.resolve(".cache/EasyAuth/token");
            assertTrue(Files.exists(token));
            // Replacing the file's content must still be refused.
            Files.writeString(token, "bm90IGEgdG9rZW4=");
            assertThrows(EasyAuthError.class, () -> easyAuthStartAuth.contextInitialized(null));
        } finally {
            System.setProperty("user.home", userHome);
        }
    }
}
