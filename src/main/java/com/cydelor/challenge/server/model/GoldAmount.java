package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** The coin balance of a user. */
public class GoldAmount implements Serializable {
    public long mAmount;
}
