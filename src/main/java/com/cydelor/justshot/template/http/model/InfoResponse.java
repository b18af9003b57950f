package com.cydelor.justshot.template.http.model;

import java.util.List;

/** Answer of the template list server: a status and one page of entries. */
public class InfoResponse {
    private int code;
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /** One page of the template list. */
    public static class Data {
        private List<Object> list;

        public List<Object> getList() {
            return list;
        }
    }
}
