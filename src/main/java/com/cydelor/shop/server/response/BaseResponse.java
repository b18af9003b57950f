package com.cydelor.shop.server.response;

/** The shop server's envelope: a status code, the payload as a JSON string and the data's stamp. */
public class BaseResponse {
    private int code;
    private String data;
    private long timestamp;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getMsg() {
        return msg;
    }
}
