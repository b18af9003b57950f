package com.cydelor.justshot.templateedit.edit.enhance.model;

/** Envelope of a cloud service answer: status code, message and payload. */
public class BaseResponse<T> {
    public int code;
    public String message;
    public T data;
}
