/*
 * Binds obdevik.auth settings, with defaults, including those DefaultAuthManager reads for
 * login-failure banning.
 */
package cn.obdevik.auth.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "obdevik.auth")
public class AuthProperties {

    private Boolean sqlInjection = false;

    /**
     * When false, DefaultAuthManager records no failures and bans no IP.
     */
    private Boolean blast = true;

    /**
     * With 5, the first auth() call after five failures within one minute bans the IP.
     */
    private Integer blastCount = 5;

    private String[] interceptPaths = new String[]{"/admin/**", "/client/**"};

    private String[] excludePaths = new String[]{"/admin/login/**", "/editor/**", "/admin/admin/template", "/admin/system/offline", "/admin/cryption", "/admin/cryption/**"};

    /**
     * Null or empty sends no ban alert mail.
     */
    private String mailBlast;

    /**
     * Twelve hours, in milliseconds.
     */
    private Long refreshTime = 12 * 60 * 60 * 1000L;
}
