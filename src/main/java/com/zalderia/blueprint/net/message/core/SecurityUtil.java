/*
 * Encrypts and decrypts byte arrays with AES in ECB mode through the BC provider, and encrypts
 * passwords with RSA under a public key. The key starts from a built-in Base64 string, is
 * overridden by the "pk" config value on first use, and is cached in publicKeyBytes. setPublicKey
 * replaces both the cache and the stored value. encryptPassword chains getPublicKey, encryptRsa
 * and Base64 encoding.
 */
package com.zalderia.blueprint.net.message.core;

import android.text.TextUtils;
import android.util.Base64;

import com.zalderia.blueprint.storage.DBController;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * 处理加密的util工具类
 *
 */
public final class SecurityUtil {

    /**
     * 36 characters: the uppercase letters A to Z followed by the digits 0 to 9.
     */
    public static char[] ALPHANUMERIC = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
            'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    /**
     * 公钥base64编码字符串
     */
    public static String publicKeyBase64 =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCmbb9TYFZHNQ/XyCqd7CYIWygesvoxqlRecGCTALxCzlQyzDRLAfkVE/DQeW12FT0I3/WQdXf6PTeWi2tfHfu4BPBegSgkqq3ncUGKLnCibFjtDybCtl/Ee7gtcW6jdjiWYHNgPXR4YYrEq32fauqDYZXySf8wP2o5y0Tw7frLYQIDAQAB";

    /**
     * Decoded key cache; it stays null until getPublicKey or setPublicKey fills it, and
     * getPublicKey reads the config only while it is null.
     */
    public static byte[] publicKeyBytes = null;

    /**
     * AES 解密算法，padding：PKCS7Padding，模式：ECB，需要BCProvider支持
     *
     * @param ciphertext 待解密的字节数组
     * @return 解密后的字节数组
     */
    public static byte[] decryptAes(byte[] ciphertext, String base64Key) throws Exception {
        if (ciphertext == null ) {
            throw new IllegalArgumentException("Input parameter ciphertext is null. ciphertext="+ciphertext);
        }
        if (TextUtils.isEmpty(base64Key)) {
            throw new IllegalArgumentException("Input parameter base64Key is null. base64Key="+base64Key);
        }
        // The String form only decodes Base64 and delegates; the key must decode to a length AES
        // accepts, 16, 24 or 32 bytes, or init throws.
        byte[] key = Base64.decode(base64Key, Base64.DEFAULT);
        return decryptAesWithKey(ciphertext, key);
    }

    /**
     * AES 解密算法，padding：PKCS7Padding，模式：ECB，需要BCProvider支持
     *
     * @param ciphertext 待解密的字节数组
     * @return 解密后的字节数组
     */
    public static byte[] decryptAesWithKey(byte[] ciphertext, byte[] key) throws Exception {
        if (ciphertext == null ) {
            throw new IllegalArgumentException("Input parameter ciphertext is null. ciphertext="+ciphertext);
        }
        if (key == null) {
            throw new IllegalArgumentException("Input parameter key is null. key="+key);
        }

        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        // The BC provider must be registered, or getInstance throws NoSuchProviderException.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");

        cipher.init(Cipher.DECRYPT_MODE, sks);
        // A wrong key or damaged ciphertext usually ends in a padding exception here, which is
        // passed to the caller.
        return cipher.doFinal(ciphertext);
    }

    /**
     * 加密密码
     */
    public static String encryptPassword(String plainPassword){
        if (TextUtils.isEmpty(plainPassword)) {
            throw new IllegalArgumentException("Input parameter plainPassword is empty. plainPassword="+plainPassword);
        }
        // getBytes uses the platform default charset.
        byte[] pBytes = plainPassword.getBytes();
        try {
            byte[] encryptBytes = encryptRsa(pBytes, getPublicKey());
            // NO_WRAP keeps the Base64 text on one line.
            return new String(Base64.encode(encryptBytes,Base64.NO_WRAP));
        } catch (Exception e) {
            // Any failure in key loading or RSA is reported as this exception with a fixed
            // message.
            throw new IllegalArgumentException("error encode with rsa.");
        }
    }

    /**
     * AES 加密算法，padding：PKCS7Padding，模式：ECB，需要BCProvider支持
     *
     * @param plainText 待加密的字节
     * @return 加密后的字节
     */
    public static byte[] encryptAes(byte[] plainText, String base64Key) throws Exception {
        if (plainText == null ) {
            throw new IllegalArgumentException("Input parameter plainText is null. plainText="+plainText);
        }
        if (TextUtils.isEmpty(base64Key)) {
            throw new IllegalArgumentException("Input parameter base64Key is null. base64Key="+base64Key);
        }
        byte[] key = Base64.decode(base64Key, Base64.DEFAULT);
        return encryptAesWithKey(plainText, key);
    }

    /**
     * AES 加密算法，padding：PKCS7Padding，模式：ECB，需要BCProvider支持
     *
     * @param plainText 待加密的字节
     * @return 加密后的字节
     */
    public static byte[] encryptAesWithKey(byte[] plainText, byte[] key) throws Exception {
        if (plainText == null ) {
            throw new IllegalArgumentException("Input parameter plainText is null. plainText="+plainText);
        }
        if (key == null) {
            throw new IllegalArgumentException("Input parameter key is null. key="+key);
        }

        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        // Uses the same transformation and provider as decryptAesWithKey, so ciphertext from here
        // decrypts there with the same key.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, sks);
        return cipher.doFinal(plainText);
    }

    /**
     * RSA 加密算法，对数据进行分段加密
     *
     * @param plainText
     *            待加密的字节数组
     * @param publicKey 公钥
     *
     * @return 加密后的字节数组
     */
    public static byte[] encryptRsa(byte[] plainText, byte[] publicKey) throws Exception {
        if (plainText == null) {
            throw new IllegalArgumentException("Input parameter plainText is null. plainText="+plainText);
        }
        if (publicKey == null) {
            throw new IllegalArgumentException("Input parameter publicKey is null. publicKey="+publicKey);
        }
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pk = keyFactory.generatePublic(keySpec);
        // PKCS#1 v1.5 padding adds random bytes, so the same password encrypts to different output
        // each time.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pk);
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        final int KEY_LENGTH = 100;
        int index = KEY_LENGTH;
        int len = plainText.length;
        // last is the start of the final partial chunk: for 250 bytes, last is 200 and remainder
        // is 50, giving chunks 0–99, 100–199 and 200–249.
        int last = len / index * index;
        int remainder = len % index;
        for (int i = 0; i < len; i += index) {
            byte[] subBytes = null;
            // When the length is a multiple of 100, i never reaches last inside the loop, so no
            // empty chunk is encrypted; for 200 bytes, only two full chunks run. Empty input
            // yields an empty result.
            if (i == last) {
                subBytes = new byte[remainder];
                System.arraycopy(plainText, i, subBytes, 0, remainder);
            } else {
                subBytes = new byte[index];
                System.arraycopy(plainText, i, subBytes, 0, index);
            }

            // Each chunk becomes a separate RSA block; doFinal resets the cipher, so the loop can
            // reuse it, and the output is the blocks joined in order.
            byte[] subEnc = cipher.doFinal(subBytes);
            bytesOut.write(subEnc);
        }
        return bytesOut.toByteArray();
    }

    /**
     * 获取公钥
     *
     * @return 返回字节数组
     */
    public static byte[] getPublicKey(){
        if(publicKeyBytes == null){
            DBController dbController = DBController.getInstance();
            // A stored "pk" value overrides the built-in string and also replaces publicKeyBase64
            // in memory.
            publicKeyBase64 = dbController.getConfigSettings().getValue( "pk", publicKeyBase64 );
            // Once the key is cached, later config changes are not read until setPublicKey runs.
            publicKeyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
        }
        return publicKeyBytes;
    }

    /**
     * 生成随机id
     *
     * @return 返回随机id
     */
    public static String generateRandomId() {
        // A random UUID in its 36-character hyphenated text form.
        return UUID.randomUUID().toString();
    }

    /**设置公钥
     * @param publicKeyBase64Part
     */
    public static void setPublicKey(String publicKeyBase64Part){
            // Updates the in-memory string and cache and persists the value, so getPublicKey after
            // a restart loads it from config.
            publicKeyBase64 = publicKeyBase64Part;
            publicKeyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            DBController dbController = DBController.getInstance();
            dbController.getConfigSettings().setValue("pk", publicKeyBase64Part);
    }

}
