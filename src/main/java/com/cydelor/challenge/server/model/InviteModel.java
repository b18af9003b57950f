package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** The answer to accepting an invitation: result 1 when it counted. */
public class InviteModel implements Serializable {
    public int result;
}
