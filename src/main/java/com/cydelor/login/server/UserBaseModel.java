package com.cydelor.login.server;

/**
 * The envelope of every login-server answer: code 200 means success, with the result in data.
 */
public class UserBaseModel<T> {
    public int code;
    public String message;
    public T data;
}
