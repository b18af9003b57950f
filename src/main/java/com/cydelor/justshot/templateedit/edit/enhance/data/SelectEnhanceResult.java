package com.cydelor.justshot.templateedit.edit.enhance.data;

import java.util.List;

/** State of a job: the enhanced image URLs once done, else the time to wait before asking again. */
public class SelectEnhanceResult {
    public int code;
    public String message;
    public Result result;

    public static class Result {
        public String jobId;
        public int waitTime;
        public List<String> responseUrls;
    }
}
