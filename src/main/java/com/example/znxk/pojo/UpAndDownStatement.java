/*
 * Read-only detail row of one tailboard rise or lower event: identifiers, licence, begin and end
 * times, state, position, the second field and free contents text. All are stored as given.
 */
package com.example.znxk.pojo;

import java.io.Serializable;

/**
 * @description 尾板升降报表详情
 */
public class UpAndDownStatement implements Serializable {
    private String id;
    private String licence;
    private String beginTime;
    private String endTime;
    private String state;
    private String position;
    private String second;
    private String contents;

    /**
     * Same shape as OpenAndCloseStatement plus a trailing contents argument, so code building both
     * from one source must supply this eighth value here.
     */
    public UpAndDownStatement(String id, String licence, String beginTime, String endTime, String state, String position, String second, String contents) {
        this.id = id;
        this.licence = licence;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.state = state;
        this.position = position;
        this.second = second;
        this.contents = contents;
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

    public String getContents() {
        return contents;
    }
}
