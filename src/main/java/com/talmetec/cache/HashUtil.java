/*
 * Produces identifiers and digests: a random UUID string with its dashes removed, and the
 * lowercase hex MD5 of a string.
 */
package com.talmetec.cache;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class HashUtil {

    public static String randomId(){
        // Removing the four dashes leaves 32 hex characters.
        return  UUID.randomUUID().toString().replace("-","");
    }

    public static String md5(String key){
        if (TextUtils.isEmpty(key)){
            return "";
        }
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] digest = instance.digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b:digest){
                // Masking with 0xff turns a negative byte into 0..255, and a single digit such as
                // "a" for 0x0a is padded to "0a", so each successful digest gives 32 characters.
                String value = Integer.toHexString(b&0xff);
                if (value.length() == 1){
                    sb.append('0');
                }
                sb.append(value);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
