/*
 * Sends one plain-text mail per call through the injected JavaMailSender, with the server settings
 * taken from spring.mail.*.
 */
package cn.obdevik.common.framework.mail.core;

import javax.annotation.Resource;

import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Component;

/**
 * 发送纯文本邮件，服务器见 spring.mail.*
 */
@Component
public class MailExecutor {

    @Resource
    private JavaMailSender mailSender;

    public void sendMail(String to, String subject, String content) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setTo(to);
        message.setSubject(subject);
        message.setText(content);
        // Send failures surface as Spring mail exceptions and are not caught here, so they reach
        // the caller.
        mailSender.send(message);
    }
}
