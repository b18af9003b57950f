package com.cydelor.justshot.templateedit.common;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.justshot.templateedit.crop.CloudCropActivity;

import java.util.ArrayList;

/** Hands the photo chosen on the edit camera on to the crop screen, and closes the camera. */
public final class TemplateEditResultHelper {
    private TemplateEditResultHelper() {
    }

    /** result holds the camera's extras; its first "key_element" is the photo to crop. */
    public static void deliverResult(Activity activity, Intent result) {
        ArrayList<String> photos = result.getStringArrayListExtra("key_element");
        if (photos == null || photos.isEmpty()) {
            activity.finish();
            return;
        }
        Intent crop = new Intent(activity, CloudCropActivity.class);
        crop.putExtras(result);
        crop.putExtra("element", photos.get(0));
        activity.startActivity(crop);
        activity.finish();
    }
}
