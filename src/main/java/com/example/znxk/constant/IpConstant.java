package com.example.znxk.constant;

/**
 * 服务器地址
 */
public class IpConstant {
    // The app's server; it points at this machine, where the stub server listens.
    public static final String PREFIX = "http://127.0.0.1:18080/app";
}
