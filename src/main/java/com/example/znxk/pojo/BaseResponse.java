/*
 * Holds the object that RTools.doPost builds from an answer. Callers must null-check getResult
 * before reading fields.
 */
package com.example.znxk.pojo;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 服务器应答；result 为 null 表示请求或解析失败
 */
public class BaseResponse implements Serializable {
    private JSONObject result;

    public BaseResponse(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }
}
