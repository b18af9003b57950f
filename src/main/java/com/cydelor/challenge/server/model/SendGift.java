package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** The answer to sending a gift: whether the two users matched by it. */
public class SendGift implements Serializable {
    public boolean mMatched;
}
