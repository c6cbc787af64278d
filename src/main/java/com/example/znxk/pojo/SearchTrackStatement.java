/*
 * One track point, kept as twelve strings fixed at construction. It is Serializable, so a list of
 * points can be put into a Bundle.
 */
package com.example.znxk.pojo;

import java.io.Serializable;

/**
 * @description 轨迹点
 */
public class SearchTrackStatement implements Serializable {
    private String vehicleId;
    private String gpsTime;
    private String direction;
    /**
     * The raw longitude and latitude are kept next to offsetLat and offsetLon. The getters return
     * only the offset pair, so mixing up the two pairs at construction changes what readers see.
     */
    private String longitude;
    private String latitude;
    private String speed;
    private String mileage;
    private String curOdom;
    private String vehicleState;
    private String offsetLat;
    private String offsetLon;
    private String position;

    /**
     * Argument order matters because all arguments are strings. Longitude comes before latitude,
     * while the offset pair comes latitude first.
     */
    public SearchTrackStatement(String vehicleId, String gpsTime, String direction, String longitude, String latitude, String speed, String mileage, String curOdom, String vehicleState, String offsetLat, String offsetLon, String position) {
        this.vehicleId = vehicleId;
        this.gpsTime = gpsTime;
        this.direction = direction;
        this.longitude = longitude;
        this.latitude = latitude;
        this.speed = speed;
        this.mileage = mileage;
        this.curOdom = curOdom;
        this.vehicleState = vehicleState;
        this.offsetLat = offsetLat;
        this.offsetLon = offsetLon;
        this.position = position;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public String getSpeed() {
        return speed;
    }

    public String getOffsetLat() {
        return offsetLat;
    }

    public String getOffsetLon() {
        return offsetLon;
    }

    public String getPosition() {
        return position;
    }
}
