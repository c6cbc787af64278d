/*
 * Parking summary row. It declares no constructor, so callers assign its five public string fields
 * directly.
 */
package com.example.znxk.pojo;

import java.io.Serializable;

/**
 * @description 停车统计
 */
public class SearchParkStatement implements Serializable {
    public String id;
    public String licence;
    public String beginTime;
    public String endTime;
    public String num;
}
