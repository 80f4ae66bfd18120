/*
 * Blocks client IPs after repeated failures within a sliding one-minute window. record() appends
 * one timestamp per call to that IP's list, and each call counts as a failure. auth() first
 * rejects IPs already banned, then drops that IP's timestamps older than a minute and bans it once
 * the remaining count reaches blastCount. A banned IP stays rejected for the life of this bean,
 * since nothing in this class removes it from bannedIPs. Rejections write a LOGIN_ERROR JSON body
 * straight to the response, and both methods do nothing while blast is off.
 */
package cn.obdevik.auth.service.impl;

import cn.obdevik.auth.config.AuthProperties;
import cn.obdevik.auth.service.AuthManager;
import cn.obdevik.common.framework.mail.core.MailExecutor;
import cn.obdevik.common.util.NetworkUtil;
import cn.obdevik.common.util.StringUtils;
import cn.obdevik.common.vo.RequestResult;
import cn.obdevik.common.vo.StateCodeConst;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DefaultAuthManager implements AuthManager {

    private static final Logger log = LoggerFactory.getLogger(DefaultAuthManager.class);

    @Resource
    private AuthProperties authProperties;

    @Resource
    private MailExecutor mailExecutor;

    // 存储每个IP的登录失败时间戳（key: IP地址, value: 失败时间戳列表）
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<Long>> ipFailureRecords = new ConcurrentHashMap<>();

    // 存储被封禁的IP
    private final ConcurrentHashMap.KeySetView<String, Boolean> bannedIPs = ConcurrentHashMap.newKeySet();

    @Override
    public boolean auth(HttpServletRequest request, HttpServletResponse response) {
        // With blast off every request passes, and record() also skips, so no failures pile up.
        if (!authProperties.getBlast()) {
            return true;
        }
        String clientIP = NetworkUtil.getClientIP(request);

        // 1. 检查IP是否被封禁
        if (bannedIPs.contains(clientIP)) {
            returnJson(response, "该IP已被封禁，禁止登录");
            return false;
        }

        // Pruning runs before counting, so only failures from the last minute count toward the
        // limit.
        cleanExpiredRecords(clientIP);
        // 2. 检查该IP失败次数
        int failureCount = ipFailureRecords.getOrDefault(clientIP, new CopyOnWriteArrayList<>()).size();
        if (failureCount >= authProperties.getBlastCount()) {
            // The ban is set before the records are cleared, so later calls stop at the bannedIPs
            // check rather than counting again.
            bannedIPs.add(clientIP);
            // 清除失败记录
            ipFailureRecords.remove(clientIP);

            // The alert mail goes out only when a mail address is configured.
            if (!StringUtils.isEmpty(authProperties.getMailBlast())) {
                mailExecutor.sendMail(authProperties.getMailBlast(), "检测到恶意登录请求", "IP地址：" + clientIP + "，账号或密码错误次数过多，系统已自动封禁");
            }

            returnJson(response, "登录失败次数过多，IP已被封禁");
            return false;
        }

        // IP未被封禁，且失败次数未超过限制，允许放行
        return true;
    }

    @Override
    public void record(HttpServletRequest request) {
        if (!authProperties.getBlast()) {
            return;
        }
        String clientIP = NetworkUtil.getClientIP(request);
        long currentTime = System.currentTimeMillis();
        // 记录失败时间戳（存入当前IP对应的失败记录列表）
        // Added under the map's lock for this IP, so cleanExpiredRecords cannot remove the list in between.
        ipFailureRecords.compute(clientIP, (k, records) -> {
            CopyOnWriteArrayList<Long> list = records == null ? new CopyOnWriteArrayList<>() : records;
            list.add(currentTime);
            return list;
        });
    }

    private void cleanExpiredRecords(String clientIP) {
        CopyOnWriteArrayList<Long> records = ipFailureRecords.get(clientIP);
        if (records == null) {
            return;
        }

        // Failures older than one minute are dropped.
        long threshold = System.currentTimeMillis() - 60 * 1000L;
        // removeIf on a CopyOnWriteArrayList runs under the list's own lock, so a timestamp added
        // at the same moment is not lost.
        records.removeIf(timestamp -> timestamp < threshold);

        if (records.isEmpty()) {
            // Emptiness is checked again inside computeIfPresent, which runs atomically with
            // record()'s compute, so a failure added after the first isEmpty check keeps the list.
            ipFailureRecords.computeIfPresent(clientIP, (k, list) -> list.isEmpty() ? null : list);
        }
    }

    /**
     * 设置JSON响应（通过HttpServletResponse直接输出）
     *
     * @param response HttpServletResponse
     * @param message  响应消息
     */
    private void returnJson(HttpServletResponse response, String message) {
        // 1. 设置响应基础属性
        response.setCharacterEncoding("UTF-8"); // 编码
        response.setContentType("application/json; charset=utf-8");

        // 2. 构建业务响应对象
        RequestResult result = new RequestResult(StateCodeConst.LOGIN_ERROR, message);

        // 3. 输出JSON数据
        try (PrintWriter out = response.getWriter()) {
            out.print(JSON.toJSONString(result));
        } catch (IOException e) {
            // 输出异常信息
            System.err.println("响应输出异常：" + e.getMessage());
        }
    }
}
