/*
 * Read-only summary row for door opening and closing: a licence, the num value, a begin and end
 * window and a stateId. All are strings fixed at construction.
 */
package com.example.znxk.pojo;

import java.io.Serializable;

/**
 * @description 开关门统计
 */
public class SearchOpenAndCloseStatement implements Serializable {
    private String id;
    private String licence;
    private String num;
    private String beginTime;
    private String endTime;
    private String stateId;

    /**
     * Six positional strings with no checks. num sits between licence and beginTime, so a swapped
     * call compiles silently.
     */
    public SearchOpenAndCloseStatement(String id, String licence, String num, String beginTime, String endTime, String stateId) {
        this.id = id;
        this.licence = licence;
        this.num = num;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.stateId = stateId;
    }

    public String getId() {
        return id;
    }

    public String getLicence() {
        return licence;
    }

    public String getNum() {
        return num;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStateId() {
        return stateId;
    }
}
