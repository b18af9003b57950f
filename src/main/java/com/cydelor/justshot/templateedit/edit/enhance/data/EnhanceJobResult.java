package com.cydelor.justshot.templateedit.edit.enhance.data;

/** Answer to a job request: status code, message, and the job id with the wait before polling. */
public class EnhanceJobResult {
    public int code;
    public String message;
    public Result result;

    public static class Result {
        public String jobId;
        public int waitTime;
    }
}
