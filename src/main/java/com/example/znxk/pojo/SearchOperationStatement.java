/*
 * Read-only summary row of tailboard operations, holding eleven strings from the constructor, each
 * returned unchanged by its own getter. It carries the same counts as OperationStatement but ends
 * with stateId in place of position and coordinates.
 */
package com.example.znxk.pojo;

import java.io.Serializable;

/**
 * @description 尾板操作统计
 */
public class SearchOperationStatement implements Serializable {
    private String id;
    private String licence;
    private String tailboard;
    /**
     * Rise, decline, open and close counts are text, so compare them only after parsing: as
     * strings, "10" sorts before "9".
     */
    private String riseCount;
    private String declineCount;
    private String openCount;
    private String closeCount;
    private String beginTime;
    private String endTime;
    private String tailgateId;
    private String stateId;

    /**
     * The order is id, licence, tailboard, the four counts, begin time, end time, tailgateId,
     * stateId.
     */
    public SearchOperationStatement(String id, String licence, String tailboard, String riseCount, String declineCount, String openCount, String closeCount, String beginTime, String endTime, String tailgateId, String stateId) {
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

    public String getTailgateId() {
        return tailgateId;
    }

    public String getStateId() {
        return stateId;
    }
}
