package cn.obdevik.common.framework.mail.core;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.MailException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Component;

/**
 * 发送纯文本邮件，服务器见 spring.mail.*
 */
@Component
public class MailExecutor {

    private static final Logger log = LoggerFactory.getLogger(MailExecutor.class);

    @Resource
    private JavaMailSender mailSender;

    public void sendMail(String to, String subject, String content) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setTo(to);
        message.setSubject(subject);
        message.setText(content);
        try {
            mailSender.send(message);
        } catch (MailException e) {
            log.error("邮件发送失败：{}", e.getMessage());
        }
    }
}
