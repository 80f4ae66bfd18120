package cn.obdevik.common.util;

import javax.servlet.http.HttpServletRequest;

public class NetworkUtil {

    /**
     * Gives the direct peer's address; a proxy's address if one sits in front.
     */
    public static String getClientIP(HttpServletRequest request) {
        return request.getRemoteAddr();
    }
}
