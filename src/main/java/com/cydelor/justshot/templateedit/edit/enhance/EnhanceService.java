/*
 * Declares an index-keyed bitmap cache plus two asynchronous calls. One submits an enhance job for
 * an image URL at a scale, the other queries a job's result by id, and both report through
 * EnhanceCallback with a String error.
 */
package com.cydelor.justshot.templateedit.edit.enhance;

import android.graphics.Bitmap;

import com.cydelor.justshot.templateedit.edit.enhance.data.EnhanceJobResult;
import com.cydelor.justshot.templateedit.edit.enhance.data.SelectEnhanceResult;

public interface EnhanceService {

    Bitmap getCachedBitmap(int index);

    void cacheBitmap(Bitmap bitmap, int index);

    void submitEnhanceJob(int scale, String url, EnhanceCallback<EnhanceJobResult, String> callback);
    void querySelectResult(String jobId, EnhanceCallback<SelectEnhanceResult, String> callback);

}
