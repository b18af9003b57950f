package com.cydelor.justshot;

import android.content.Intent;

import com.cydelor.justshot.templateedit.common.TemplateEditResultHelper;
import com.melnetor.gallery.messageevent.StyleChangeEvent;
import com.melnetor.gallery.version2.GalleryActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The app's own entry to the photo gallery: the home screen and the template camera open it (the
 * template ones with the template's extras), and the ad manager tells it apart by its name.
 */
public class GalleryActivityExtension extends GalleryActivity {
    /** Opened with a template ("KEY_INIT_TYPE"), the picked photo goes on to the crop screen. */
    @Override
    public void onPhotoEvent(StyleChangeEvent event) {
        if (!getIntent().hasExtra("KEY_INIT_TYPE")) {
            super.onPhotoEvent(event);
            return;
        }
        Intent result = new Intent(getIntent());
        result.putStringArrayListExtra("key_element", new ArrayList<>(Collections.singletonList(event.getPhoto().path)));
        TemplateEditResultHelper.deliverResult(this, result);
    }
}
