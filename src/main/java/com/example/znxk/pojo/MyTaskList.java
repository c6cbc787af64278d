/*
 * Plain holder for one task row, with four public, mutable string fields filled by the
 * constructor.
 */
package com.example.znxk.pojo;

import java.io.Serializable;

/**
 * @description 任务
 */
public class MyTaskList implements Serializable {
    public String id;
    public String start;
    public String end;
    public String state;

    public MyTaskList(String id, String start, String end, String state) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.state = state;
    }
}
