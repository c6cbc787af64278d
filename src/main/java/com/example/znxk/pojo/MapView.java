/*
 * Holds one vehicle's record for display on a map: identity (id, licence, VIN, engine number), a
 * timestamped fix with speed, position text, mileage and states, and two coordinate pairs. Every
 * value, numbers such as speed and coordinates included, is kept as a String, so callers parse and
 * format them themselves. The constructor fills all fourteen fields at once, and the getters and
 * setters read or replace one field each with no checks, so null and empty strings pass through
 * unchanged. As a Serializable class, every field takes part in its serialized form.
 */
package com.example.znxk.pojo;

import java.io.Serializable;

/**
 * @description 地图需要展示的内容
 */
public class MapView implements Serializable {
    private String id;
    private String licence;
    private String positioningTime;
    private String speed;
    private String position;
    private String carState;

    private String mileage;
    private String longitude;
    private String latitude;
    /**
     * The offset pair is stored apart from latitude and longitude, and nothing here converts
     * between them.
     */
    private String offsetLat;
    private String offsetLon;
    private String runningState;
    private String VIN;
    private String engineNumber;

    /**
     * All arguments are positional Strings, so the compiler cannot catch swapped values; note that
     * longitude comes before latitude while offsetLat comes before offsetLon, the reverse order.
     */
    public MapView(String id, String licence, String positioningTime, String speed, String position, String carState, String mileage, String longitude, String latitude, String offsetLat, String offsetLon, String runningState, String VIN, String engineNumber) {
        this.id = id;
        this.licence = licence;
        this.positioningTime = positioningTime;
        this.speed = speed;
        this.position = position;
        this.carState = carState;
        this.mileage = mileage;
        this.longitude = longitude;
        this.latitude = latitude;
        this.offsetLat = offsetLat;
        this.offsetLon = offsetLon;
        this.runningState = runningState;
        this.VIN = VIN;
        this.engineNumber = engineNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public String getPositioningTime() {
        return positioningTime;
    }

    public void setPositioningTime(String positioningTime) {
        this.positioningTime = positioningTime;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCarState() {
        return carState;
    }

    public void setCarState(String carState) {
        this.carState = carState;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getOffsetLat() {
        return offsetLat;
    }

    public void setOffsetLat(String offsetLat) {
        this.offsetLat = offsetLat;
    }

    public String getOffsetLon() {
        return offsetLon;
    }

    public void setOffsetLon(String offsetLon) {
        this.offsetLon = offsetLon;
    }

    public String getRunningState() {
        return runningState;
    }

    public void setRunningState(String runningState) {
        this.runningState = runningState;
    }

    public String getVIN() {
        return VIN;
    }

    public void setVIN(String VIN) {
        this.VIN = VIN;
    }

    public String getEngineNumber() {
        return engineNumber;
    }

    public void setEngineNumber(String engineNumber) {
        this.engineNumber = engineNumber;
    }
}
