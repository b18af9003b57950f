package com.cydelor.justshot.templateedit.edit.enhance.data;

/** Body of the request that asks the server for the state of a job. */
public class SelectEnhanceRequestBody {
    public String jobId;
}
