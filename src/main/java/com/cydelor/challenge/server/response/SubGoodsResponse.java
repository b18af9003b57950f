package com.cydelor.challenge.server.response;

import java.io.Serializable;

/** A subscription offered by the server: its store id, order and whether it is preselected (1). */
public class SubGoodsResponse implements Serializable {
    public String subscriptionId;
    public int priority;
    public int isDefault;
}
