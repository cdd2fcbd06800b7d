package com.example.myapplication.model;

import java.util.List;

/**
 * A page of rows from a list query, with the server's code and message.
 */
public class PageResult<T> {
    private int code;
    private String msg;
    private List<T> rows;
    private long total;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getRows() {
        return rows;
    }
}
