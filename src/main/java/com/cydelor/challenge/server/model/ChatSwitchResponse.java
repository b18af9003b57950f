package com.cydelor.challenge.server.model;

import java.io.Serializable;

/** Which chat functions the server opens for a friend; each switch is 1 when open. */
public class ChatSwitchResponse implements Serializable {
    public int game;
    public int voice;
    public int gift;

    public static boolean isOpen(int value) {
        return value == 1;
    }
}
