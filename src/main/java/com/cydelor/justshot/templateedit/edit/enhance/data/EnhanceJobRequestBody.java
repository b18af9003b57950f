package com.cydelor.justshot.templateedit.edit.enhance.data;

import java.util.List;

/** Body of the request that creates a super-resolution job on the server. */
public class EnhanceJobRequestBody {
    public int level;
    public String scale;
    public List<ImageInfo> requestUrls;

    /** One image of the job: its place in the request and its uploaded URL. */
    public static class ImageInfo {
        public int index;
        public String imgUrl;
    }
}
