/*
 * Static helpers: a mobile-number format check and a great-circle distance.
 */
package com.example.znxk.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralUtils {

    //验证手机号
    public static boolean checkPhoneNum(String phoneNum_register) {
        // Accepts exactly 11 digits, a 1 then one of 3, 4, 5, 7 or 8: 13800000000 matches, while
        // 12800000000 and 1380000000 do not.
        String regExp = "^[1][34578][0-9]{9}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phoneNum_register);

        return m.matches();
    }

    // Haversine distance in km
    public static double getDistance(double lat1, double lat2, double lng1, double lng2) {
        // mean Earth radius in km
        final double EARTH_RADIUS = 6371;
        // Arguments are lat1, lat2, lng1, lng2, not two coordinate pairs; degrees become radians
        // and are halved. Example: (0, 0, 0, 1) gives h about 7.615e-5 and about 111.19 km.
        double a = (lat2 - lat1) * Math.PI / 180 / 2;
        double sinA = Math.sin(a) * Math.sin(a);
        double cosProduct = Math.cos(lat1 * Math.PI / 180) * Math.cos(lat2 * Math.PI / 180);
        double b = (lng2 - lng1) * Math.PI / 180 / 2;
        double h = sinA + cosProduct * Math.sin(b) * Math.sin(b);
        return Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)) * 2 * EARTH_RADIUS;
    }
}
