package cn.obdevik.auth.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 请求验证管理器
 */
public interface AuthManager {


    /**
     * 拦截请求（决定是否允许执行）
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @return true-允许执行，false-拦截请求，不执行
     */
    boolean auth(HttpServletRequest request, HttpServletResponse response);

    /**
     * 记录本次请求
     *
     * @param request HttpServletRequest
     */
    void record(HttpServletRequest request);
}
