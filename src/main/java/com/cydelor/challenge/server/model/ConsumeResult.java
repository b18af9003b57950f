package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** The answer to spending coins or a purchase on the server. */
public class ConsumeResult implements Serializable {
    public int mStatus;
}
