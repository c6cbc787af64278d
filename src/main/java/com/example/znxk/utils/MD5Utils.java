/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.example.znxk.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @description MD5 加密
 */
public class MD5Utils {
    public static String toMD5(String message){
        MessageDigest messageDigest;
        try {
            //获取实例
            messageDigest = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes unchecked, so callers need no try block.
            throw new RuntimeException("没有md5这个算法！");
        }

        //计算128位的MD5摘要
        byte[] digest = messageDigest.digest(message.getBytes());
        //生成32位16进制的字符串
        BigInteger bigInteger = new BigInteger(1, digest);
        String hexString = bigInteger.toString(16);

        // BigInteger drops leading zeros, so a digest starting with byte 0x0f prints as 31
        // characters; this loop pads it back to 32.
        while (hexString.length() < 32){
            hexString = "0" + hexString;
        }
        return hexString;
    }
}
