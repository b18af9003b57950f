/*
 * Serializable holder for one emotion image: several URL variants, width and height, a type
 * string, a size and a media id, with no behaviour of its own.
 */
package com.cydelor.challenge.push.im.server;

import java.io.Serializable;

public class EmotionImageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String url;
    public String originUrl;
    public String downsizedUrl;
    public String stillUrl;
    public int width;
    public int height;
    public String type;
    public long size;
    public String mediaId;
}
