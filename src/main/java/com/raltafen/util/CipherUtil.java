/*
 * Encrypts and decrypts strings with AES in CBC mode. encode and decode each fetch the key through
 * key() on every call. The stored layout is a 16-byte IV followed by the ciphertext, and decode
 * depends on that layout to split the two apart. hash is a separate one-way digest delegated to
 * AppUtil.hexDigest.
 */
package com.raltafen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.belrilix.raltafen.RaltaFenApplication;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 类说明：本地保存密码用的加解密（AES/CBC，随机IV放在密文前，整体Base64）。密钥在本机首次使用时随机生成，
 * 保存在应用私有的"cipher"配置中
 */
public class CipherUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec key() {
        SharedPreferences prefs = RaltaFenApplication.getApplication().getSharedPreferences("cipher", Context.MODE_PRIVATE);
        String saved = prefs.getString("key", null);
        // The first call generates 16 random bytes (AES-128) and stores them as Base64; later
        // calls decode the same value. Text encoded under a key that is later cleared can no
        // longer be decoded, and decode returns "".
        if (saved == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            saved = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit writes synchronously, so the key is on disk before any ciphertext made with
            // it is returned.
            prefs.edit().putString("key", saved).commit();
        }
        return new SecretKeySpec(Base64.decode(saved, Base64.NO_WRAP), "AES");
    }

    /**
     * 加密；空文本返回""
     */
    public static String encode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each call means encoding the same text twice gives different output.
            // The IV doesn't need to be stored elsewhere because it travels in the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            // PKCS5 padding rounds up to 16-byte blocks. Example: 5 UTF-8 bytes give 16 ciphertext
            // bytes, 32 bytes with the IV, and 44 Base64 characters.
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
            byte[] all = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解密；空文本或无法解密时返回""
     */
    public static String decode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] all = Base64.decode(text, Base64.NO_WRAP);
            // Data no longer than the IV holds no ciphertext block, so it is rejected before the
            // cipher is set up.
            if (all.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, IV_LENGTH));
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * SHA-256的小写十六进制；本地保存手势密码时只存它
     */
    public static String hash(String text) {
        // The same text always gives the same 64-character hex string, so a later entry is checked
        // by hashing it and comparing. On failure the result is "".
        return AppUtil.hexDigest("SHA-256", text);
    }
}
