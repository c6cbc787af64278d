/*
 * Parking report row whose five public string fields, ending with the minute field, are set by the
 * constructor and may be reassigned later.
 */
package com.example.znxk.pojo;

import java.io.Serializable;

/**
 * @description 停车报表
 */
public class ParkStatement implements Serializable {
    public String id;
    public String licence;
    public String beginTime;
    public String endTime;
    public String minute;

    public ParkStatement(String id, String licence, String beginTime, String endTime, String minute) {
        this.id = id;
        this.licence = licence;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.minute = minute;
    }
}
