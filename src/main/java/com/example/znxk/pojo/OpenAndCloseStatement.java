/*
 * Read-only report row for door opening and closing. It keeps identifiers, licence, begin and end
 * times, state, position and the second field as strings exactly as passed to the constructor, and
 * exposes them only through getters.
 */
package com.example.znxk.pojo;

import java.io.Serializable;

/**
 * @description 开关门报表详情
 */
public class OpenAndCloseStatement implements Serializable {
    private String id;
    private String licence;
    private String beginTime;
    private String endTime;
    private String state;
    private String position;
    /**
     * Kept as text with no check that it is numeric, so a caller doing arithmetic must parse it
     * and handle a bad value.
     */
    private String second;

    public OpenAndCloseStatement(String id, String licence, String beginTime, String endTime, String state, String position, String second) {
        this.id = id;
        this.licence = licence;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.state = state;
        this.position = position;
        this.second = second;
    }

    public String getId() {
        return id;
    }

    public String getLicence() {
        return licence;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getState() {
        return state;
    }

    public String getPosition() {
        return position;
    }

    public String getSecond() {
        return second;
    }
}
