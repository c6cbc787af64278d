/*
 * Read-only summary row of tailboard rise and lower events: licence, tailboard, the num value, the
 * begin and end window and a stateId, each returned by its getter as passed in.
 */
package com.example.znxk.pojo;

import java.io.Serializable;

/**
 * @description 尾板升降统计
 */
public class SearchUpAndDownStatement implements Serializable {
    private String id;
    private String licence;
    private String tailboard;
    private String num;
    private String beginTime;
    private String endTime;
    private String stateId;

    /**
     * Seven positional strings with no checks, so null or empty values pass through unchanged to
     * the getters.
     */
    public SearchUpAndDownStatement(String id, String licence, String tailboard, String num, String beginTime, String endTime, String stateId) {
        this.id = id;
        this.licence = licence;
        this.tailboard = tailboard;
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

    public String getTailboard() {
        return tailboard;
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
