package com.example.znxk.pojo;

import java.io.Serializable;

public class MyFunctionListIcon implements Serializable {
    /**
     * Despite the name this is an int, a number rather than a path string. The fields are also
     * public, so they can change without the setters.
     */
    public int imgPath;
    public String iconName;

    public MyFunctionListIcon() {
    }

    public MyFunctionListIcon(int imgPath, String iconName) {
        this.imgPath = imgPath;
        this.iconName = iconName;
    }

    public int getImgPath() {
        return imgPath;
    }

    public void setImgPath(int imgPath) {
        this.imgPath = imgPath;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
