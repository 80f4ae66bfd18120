/*
 * Checks at web-application startup that this installation holds a valid token, and stops startup
 * otherwise. contextInitialized reads a cached token, or fetches one from the auth URL when none
 * is cached, and fetches again once if the check fails. A token passes when it decrypts with the
 * cached RSA private key, verifies as an HMAC-SHA256 JWT under the configured key, and its expiry,
 * MAC and id claims match. The remote call caches the token and private key as one-line files for
 * later reads.
 */
package cn.obdevik.auth.start;

import cn.obdevik.auth.constant.EasyAuthConst;
import cn.obdevik.auth.error.EasyAuthError;
import cn.obdevik.auth.exception.AuthException;
import cn.obdevik.common.util.cryption.RSAUtils;
import cn.obdevik.common.util.datatime.DateUtil;
import cn.obdevik.common.util.file.FileUtils;

import com.alibaba.fastjson.JSONObject;
import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@WebListener
@Component
public class EasyAuthStartAuth implements ServletContextListener {
    private static final Logger log = LoggerFactory.getLogger(EasyAuthStartAuth.class);
    //秘钥
    @Value("${obdevik.easy.key}")
    private String key;
    @Value("${obdevik.easy.authUrl}")
    private String authUrl;

    private final RestTemplate  restTemplate = new RestTemplate();

    /**
     * Set first in contextInitialized; getPrivateKey and the cache paths depend on it being
     * assigned.
     */
    private String userCacheDir;

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        log.info("校验系统");
        try {
            userCacheDir = FileUtils.getUserCacheDir() + File.separator + EasyAuthConst.mark;
            // A missing token file is created empty and yields null, as does an empty file, which
            // sends control to the remote fetch.
            String token = getFilePathContent(userCacheDir+File.separator+"token");
            log.info("读取本地缓存Token：{}",token);
            if (token==null){
                //无缓存远程获取
                token =  verifyKey(userCacheDir);
            }
            // A failed cached token gets one fresh fetch; a second failure is final.
            if (!verifyToken(token)){
                //不通过再次获取
                token = verifyKey(userCacheDir);
                if (!verifyToken(token)){
                    throw new AuthException("校验失败");
                }
            }
        } catch (Exception e) {
            log.error("校验失败");
            // Every failure, including a remote error status or I/O problem, is rethrown as
            // EasyAuthError, an Error, so it escapes contextInitialized.
            throw new EasyAuthError(e.getMessage());
        }
    }


    public void contextDestroyed(ServletContextEvent sce) {
        System.out.println("关闭Tomcat容器");
    }

    /**
     * 校验token
     */
    private boolean verifyToken(String token){
        if (token.isEmpty()) {
            return false;
        }
        try {
            //获取私钥
            String privateKey = getPrivateKey();
            // The stored token is RSA ciphertext; decrypting it with the cached private key yields
            // the JWT text.
            token = RSAUtils.decrypt(RSAUtils.stringToBytes(token) , privateKey);
            // The configured key is both the HMAC secret and the expected id claim.
            Algorithm algorithm = Algorithm.HMAC256(key);
            JWTVerifier verifier = JWT.require(algorithm)
                    .build();
            // verify throws on a bad signature or malformed token, which the catch turns into
            // false; the claim checks then run in order and stop at the first failure.
            DecodedJWT decodedJWT = verifier.verify(token);
            //校验有效期、Mac地址及Key
            return verifyTime(decodedJWT) && verifyMac(decodedJWT)&&verifyKey(decodedJWT);
        } catch (Exception exception){
            log.error(exception.getMessage());
            return false;
        }
    }

    /**
     * 校验有效期
     */
    private boolean verifyTime(DecodedJWT decodedJWT){
        //token过期时间
        long expirationDate = decodedJWT.getClaim("exp").asLong();
        log.info("系统有效期至：{}", DateUtil.formatDate(expirationDate));
        // Compared with the current time in epoch milliseconds; an equal value still passes.
        return expirationDate >= new Date().getTime();
    }

    /**
     * 校验Mac地址
     * @throws AuthException
     */
    private boolean verifyMac(DecodedJWT decodedJWT) throws AuthException {
        String macAddr = getMacAddr();
        log.info("本机Mac地址：{}",macAddr);
        String tokenMac = decodedJWT.getClaim("mac").asString();
        log.info("Token Mac地址：{}",tokenMac);
        // Exact string match, so the mac claim must use the uppercase, colon-separated form
        // getMacAddr builds.
        return macAddr.equals(tokenMac);
    }
    /**
     * 校验Key
     */
    private boolean verifyKey(DecodedJWT decodedJWT){
        String id = decodedJWT.getClaim("id").asString();
        return key.equals(id);
    }

    private String getPrivateKey(){
       // If this file is missing, an empty one is created and null returned, so decryption fails
       // and contextInitialized refetches, which writes the key.
       return getFilePathContent(userCacheDir+File.separator+"private.key");
    }

    /**
     * 远程校验key，并缓存返回的token与私钥
     * @return token
     * @throws AuthException
     */
    private String verifyKey(String userCacheDir) throws AuthException {
        String macAddr = getMacAddr();
        String url = authUrl+"?key="+key+"&mac="+macAddr;
        log.info("校验地址：{}",authUrl);
        HttpMethod method = HttpMethod.GET;
        ResponseEntity<String> response = restTemplate.exchange(url, method, null, String.class);

        String responseBody = response.getBody();
        JSONObject result = JSONObject.parseObject(responseBody);
        JSONObject status = result.getJSONObject("status");
        // Code 200 means status.message carries the encrypted token and data.privateKey the
        // matching key.
        if (status.getInteger("code")==200){
            String token = status.getString("message");
            //缓存token
            printContent(userCacheDir+File.separator+"token",token);
            //缓存私钥
            printContent(userCacheDir+File.separator+"private.key",result.getJSONObject("data").getString("privateKey"));
            // Both cache files are overwritten first, so the following verifyToken reads the new
            // private key.
            return token;
        }else {
            // Any other code becomes an AuthException with the server's message.
            throw new AuthException(status.getString("message"));
        }
    }




    /**
     * 获取MAC地址
     * @throws AuthException
     */
    private String getMacAddr() throws AuthException {
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(localHost);
            if (networkInterface == null) {
                throw new AuthException("无法获取网络接口");
            }
            byte[] macAddressBytes = networkInterface.getHardwareAddress();
            if (macAddressBytes == null) {
                throw new AuthException("无法获取MAC地址");
            }
            StringBuilder macAddressBuilder = new StringBuilder();
            for (byte macAddressByte : macAddressBytes) {
                // 格式化为两位十六进制数，并以":"分隔
                macAddressBuilder.append(String.format("%02X:", macAddressByte));
            }
            // Bytes 0x0A and 0xFF give "0A:FF:", which the trim below turns into "0A:FF".
            String macAddress = macAddressBuilder.toString();
            // 去除最后一个冒号
            return macAddress.substring(0, macAddress.length() - 1);
        } catch (UnknownHostException | SocketException e) {
            throw new AuthException("获取MAC地址时发生错误: " + e.getMessage());
        }
    }

    /**
     * Returns the first line without its terminator, or null when the file was missing, empty or
     * unreadable; a missing file and its parent directories are created.
     */
    private String getFilePathContent(String path){
        File file = new File(path);
        // 检查文件是否存在
        if (!file.exists()) {
            // 如果文件的父目录不存在，先创建父目录
            File parentDir = file.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            // 如果文件不存在，创建一个新文件
            try {
                file.createNewFile();
                return null;
            } catch (IOException e) {
                System.out.println("文件创建失败: " + e.getMessage());
                return null;
            }
        }
        try (FileInputStream fis = new FileInputStream(path);
             InputStreamReader isr = new InputStreamReader(fis);
             BufferedReader br = new BufferedReader(isr)) {
            return br.readLine();
        } catch (IOException e) {
            System.out.println("读取文件时发生错误: " + e.getMessage());
        }
        return null;
    }

    private void printContent(String path, String content) throws AuthException {
        try {
            File file = new File(path);
            // println adds a line terminator that readLine strips, so a cached value round-trips
            // unchanged.
            file.getParentFile().mkdirs();
            FileWriter fw = new FileWriter(file);
            PrintWriter writer = new PrintWriter(fw);
            writer.println(content);
            writer.close();
        } catch (IOException e) {
            throw new AuthException(e.getMessage());
        }
    }

}
