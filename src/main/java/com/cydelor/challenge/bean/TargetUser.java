package com.cydelor.challenge.bean;

import java.io.Serializable;

/**
 * Plain holder; every field stays null until assigned.
 */
public class TargetUser implements Serializable {

    private static final long serialVersionUID = 1L;

    public String uid;
    public String headImg;
    public String userName;

}
