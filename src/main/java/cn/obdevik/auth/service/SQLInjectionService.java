/*
 * Contract that reports whether an HTTP request counts as SQL injection.
 */
package cn.obdevik.auth.service;

import javax.servlet.http.HttpServletRequest;

public interface SQLInjectionService {

    boolean isSQLInjection(HttpServletRequest request);
}
