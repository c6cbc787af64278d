/*
 * Holds a vehicle's id, licence, tailboard and SIM as Strings in a Serializable record with a
 * no-argument and an all-fields constructor.
 */
package com.example.znxk.pojo;

import java.io.Serializable;

public class WeiBanInf implements Serializable {
    /**
     * The fields are public, so callers can change them without the setters, and the accessors add
     * no checks.
     */
    public String id;
    public String licence;
    public String tailboard; //车尾挂板
    public String SIM;


    public WeiBanInf() {
    }

    public WeiBanInf(String id, String licence, String tailboard, String SIM) {
        this.id = id;
        this.licence = licence;
        this.tailboard = tailboard;
        this.SIM = SIM;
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

    public String getTailboard() {
        return tailboard;
    }

    public void setTailboard(String tailboard) {
        this.tailboard = tailboard;
    }

    public String getSIM() {
        return SIM;
    }

    public void setSIM(String SIM) {
        this.SIM = SIM;
    }
}
