package com.lorvalix.bk.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The bound account's password as the device keeps it: "pbkdf2:" + a random salt + ":" + the
 * PBKDF2 hash of the password with that salt, both in Base64; never the password itself.
 */
public class PasswordUtils {

    private static final String PREFIX = "pbkdf2:";
    private static final int ITERATIONS = 10000;

    public static String hash(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return PREFIX + encode(salt) + ":" + encode(derive(password, salt));
    }

    /**
     * Whether password is the one kept in stored. A value saved by an earlier version is the
     * password itself and is compared as it is.
     */
    public static boolean matches(String password, Object stored) {
        String value = String.valueOf(stored);
        if (!value.startsWith(PREFIX)) {
            return password.equals(stored);
        }
        String[] parts = value.substring(PREFIX.length()).split(":");
        byte[] salt = Base64.decode(parts[0], Base64.NO_WRAP);
        return MessageDigest.isEqual(Base64.decode(parts[1], Base64.NO_WRAP), derive(password, salt));
    }

    private static byte[] derive(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
