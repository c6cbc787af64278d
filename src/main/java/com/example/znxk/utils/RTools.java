/*
 * Sends one POST with a UTF-8 JSON body and reads the whole answer into memory before parsing it.
 * A refused connection, a timeout, an error status or unparsable text each end in a BaseResponse
 * with a null result. Once a connection is opened, it is disconnected in every case.
 */
package com.example.znxk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.znxk.pojo.BaseResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POST 请求工具：请求对象以 JSON 发出，应答解析为 JSONObject
 */
public class RTools {

    public static BaseResponse doPost(String url, JSONObject request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Allows ten seconds for connecting and ten seconds of waiting between reads. The call
            // blocks for that long, so it must run off the Android main thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            Object answer = JSON.parse(body.toString("UTF-8"));
            // An answer that parses to an array or a bare value rather than an object is treated
            // like a failure.
            return new BaseResponse(answer instanceof JSONObject ? (JSONObject) answer : null);
        } catch (Exception e) {
            return new BaseResponse(null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
