package com.cydelor.challenge.vote;

import java.io.Serializable;

/** Server answer to a like/dislike in a square activity: whether it made a match, with its message. */
public class DatingActionResponse implements Serializable {
    public boolean ifMatch;
    /** Server time (seconds) and id of the match message; 0 when absent. */
    public long matchTimestamp;
    public String matchMsgId;
    /** Server time (seconds) and id of the like message; 0 when absent. */
    public long timestamp;
    public String msgId;
}
