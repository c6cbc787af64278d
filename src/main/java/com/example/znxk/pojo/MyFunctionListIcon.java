package com.example.znxk.pojo;

import java.io.Serializable;

public class MyFunctionListIcon implements Serializable {
    /**
     * A drawable resource id. The fields are public, so they can change without the setters.
     */
    public int imgResId;
    public String iconName;

    public MyFunctionListIcon() {
    }

    public MyFunctionListIcon(int imgResId, String iconName) {
        this.imgResId = imgResId;
        this.iconName = iconName;
    }

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
