/*
 * Produces a salt and matching signature, serialized by Gson as "salt" and "sign", plus static
 * helpers for MD5 hex and Base64 text. Each new instance draws a fresh random salt and signs it by
 * hashing a fixed prefix followed by that salt.
 */
package com.dalratro.utils;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Signer {

    @SerializedName("salt")
    @Expose
    private String salt = String.valueOf(randomSalt());

    @SerializedName("sign")
    @Expose
    private String sign = md5("YOUR_SIGN_SECRET" + salt);

    public Signer() {
    }


    private int randomSalt() {
        Random random = new Random();
        return random.nextInt(900);
    }


    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, which on Android is UTF-8.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case the caller gets null.
        return null;
    }

    public static String base64Encode(String stringToEncode) {
        byte[] stringBytes = stringToEncode.getBytes();
        // Base64.DEFAULT wraps long output into lines and ends it with a newline, so the result
        // carries a trailing line break.
        byte[] encodedBytes = Base64.encode(stringBytes, Base64.DEFAULT);
        return new String(encodedBytes);
    }
}
