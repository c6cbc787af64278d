/*
 * Read-only row of a tailboard operation report, built in one constructor call from thirteen
 * strings. It is Serializable, so it can be put into a Bundle or Intent extra.
 */
package com.example.znxk.pojo;

import java.io.Serializable;

/**
 * @description 按地点的尾板操作报表
 */
public class OperationStatement implements Serializable {
    private String id;
    private String licence;
    private String tailboard;
    /**
     * The four counts are stored as text, not numbers. A caller summing or comparing them must
     * parse each one, since "10" sorts before "9" as a string.
     */
    private String riseCount;
    private String declineCount;
    private String openCount;
    private String closeCount;
    private String beginTime;
    private String endTime;
    private String tailgateId;
    private String position;
    private String longitude;
    private String latitude;

    /**
     * All arguments are positional strings, so swapped values still compile. The order is id,
     * licence, tailboard, the rise, decline, open and close counts, begin time, end time,
     * tailgateId, position, longitude, latitude.
     */
    public OperationStatement(String id, String licence, String tailboard, String riseCount, String declineCount, String openCount, String closeCount, String beginTime, String endTime, String tailgateId, String position, String longitude, String latitude) {
        this.id = id;
        this.licence = licence;
        this.tailboard = tailboard;
        this.riseCount = riseCount;
        this.declineCount = declineCount;
        this.openCount = openCount;
        this.closeCount = closeCount;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.tailgateId = tailgateId;
        this.position = position;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getId() {
        return id;
    }

    public String getLicence() {
        return licence;
    }

    public String getRiseCount() {
        return riseCount;
    }

    public String getDeclineCount() {
        return declineCount;
    }

    public String getOpenCount() {
        return openCount;
    }

    public String getCloseCount() {
        return closeCount;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPosition() {
        return position;
    }
}
