/*
 * Implements EnhanceService with an in-memory bitmap cache and two network calls. Bitmaps are held
 * through SoftReference keyed by index, so the garbage collector may clear them under memory
 * pressure and a cached read can return null at any time. Submitting a job and querying its result
 * each build a request body and pass it, with the application context, to the
 * TemplateRequestManager singleton, which reports back through the caller's callback.
 */
package com.cydelor.justshot.templateedit.edit.enhance.model;

import android.graphics.Bitmap;

import com.cydelor.core.AppContextProvider;
import com.cydelor.justshot.template.request.TemplateRequestManager;
import com.cydelor.justshot.templateedit.edit.enhance.EnhanceCallback;
import com.cydelor.justshot.templateedit.edit.enhance.EnhanceService;
import com.cydelor.justshot.templateedit.edit.enhance.data.EnhanceJobRequestBody;
import com.cydelor.justshot.templateedit.edit.enhance.data.EnhanceJobResult;
import com.cydelor.justshot.templateedit.edit.enhance.data.SelectEnhanceRequestBody;
import com.cydelor.justshot.templateedit.edit.enhance.data.SelectEnhanceResult;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class EnhanceRepository implements EnhanceService {

    private final HashMap<Integer, SoftReference<Bitmap>> bitmapCache = new HashMap<>();

    @Override
    public Bitmap getCachedBitmap(int index) {
        SoftReference<Bitmap> reference = bitmapCache.get(index);
        if (reference != null) {
            // Null when the bitmap has already been reclaimed; the entry is then dropped.
            Bitmap cached = reference.get();
            if (cached != null) {
                return cached;
            }
        }
        // Also reached when there is no entry, where remove does nothing. E.g. after
        // cacheBitmap(b, 2) and b being reclaimed, getCachedBitmap(2) returns null and drops key
        // 2.
        bitmapCache.remove(index);
        return null;
    }

    @Override
    public void cacheBitmap(Bitmap bitmap, int index) {
        // Storing the same bitmap again is ignored. A different or reclaimed bitmap is replaced.
        if (bitmap != null && getCachedBitmap(index) == bitmap) {
            return;
        }
        // A null bitmap is stored as a reference to null, which the next getCachedBitmap treats as
        // absent and removes.
        SoftReference<Bitmap> value = new SoftReference<>(bitmap);
        bitmapCache.put(index, value);
    }

    @Override
    public void submitEnhanceJob(int scale, String url, EnhanceCallback<EnhanceJobResult, String> callback) {
        final EnhanceJobRequestBody body = new EnhanceJobRequestBody();
        // Always one image at index 0 with level 0; scale is sent as text, so 2 becomes "2".
        body.level = 0;
        body.scale = String.valueOf(scale);
        final ArrayList<EnhanceJobRequestBody.ImageInfo> requestUrls = new ArrayList<>();
        EnhanceJobRequestBody.ImageInfo imageInfo = new EnhanceJobRequestBody.ImageInfo();
        imageInfo.index = 0;
        imageInfo.imgUrl = url;
        requestUrls.add(imageInfo);
        body.requestUrls = requestUrls;
        TemplateRequestManager.Companion.getInstance().submitEnhanceJob(
                AppContextProvider.getAppContext(),
                body,
                error -> {
                    // callback is invoked without a null check, so it must be non-null. Each
                    // lambda returns null because the request manager's callback type expects a
                    // return value.
                    callback.onError(error);
                    return null;
                },
                result -> {
                    callback.onSuccess(result);
                    return null;
                });
    }

    @Override
    public void querySelectResult(String jobId, EnhanceCallback<SelectEnhanceResult, String> callback) {
        final SelectEnhanceRequestBody body = new SelectEnhanceRequestBody();
        body.jobId = jobId;
        TemplateRequestManager.Companion.getInstance().querySelectEnhance(
                AppContextProvider.getAppContext(),
                body,
                error -> {
                    callback.onError(error);
                    return null;
                },
                result -> {
                    callback.onSuccess(result);
                    return null;
                });
    }
}
