/*
 * Decrypts RSA ciphertext with a private key given as Base64 PKCS#8 text and decodes the result as
 * UTF-8.
 */
package cn.obdevik.common.util.cryption;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSAUtils {

    /**
     * Base64 解码
     */
    public static byte[] stringToBytes(String str) {
        return Base64.getDecoder().decode(str);
    }

    /**
     * RSA 私钥解密
     *
     * @param data       密文
     * @param privateKey Base64 编码的 PKCS#8 私钥
     * @return 明文
     */
    public static String decrypt(byte[] data, String privateKey) throws Exception {
        // The key is rebuilt on every call; bad Base64 or key bytes throw here, before any
        // decryption.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(stringToBytes(privateKey)));
        // A bare "RSA" leaves mode and padding to the provider default.
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
