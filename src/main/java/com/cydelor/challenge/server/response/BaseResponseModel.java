package com.cydelor.challenge.server.response;

import java.io.Serializable;

/**
 * The envelope of every answer of the challenge server: a status code (200 is success), a message
 * and the payload.
 */
public class BaseResponseModel<T> implements Serializable {
    public int code;
    public String message;
    public T data;

    public T getData() {
        return data;
    }
}
