/*
 * Plain serializable holder of one matching case: an image resource id, a story text and an
 * integer matching rate.
 */
package com.cydelor.challenge.bean;

import java.io.Serializable;

public class MatchingCase implements Serializable {
    private static final long serialVersionUID = -5774025248669217130L;

    /**
     * userPic resource
     */
    public int mUserImageRsc;

    /**
     * user stories
     */
    public String mUserStory;

    /**
     * matching rate
     */
    public int mMatchingRate;

}
