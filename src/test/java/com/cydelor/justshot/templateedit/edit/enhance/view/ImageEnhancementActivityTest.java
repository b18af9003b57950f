package com.cydelor.justshot.templateedit.edit.enhance.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.cydelor.justshot.templateedit.crop.CloudCropActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEnhancementActivityTest {

    @Test
    public void theCroppedPhotoIsShownForEnhancing() throws Exception {
        // The extras the crop screen hands on for an enhance template (init type 11).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEnhancementActivity.class);
        intent.putExtra("KEY_INIT_TYPE", 11);
        intent.putExtra("key_id", "305");
        intent.putExtra("element", CloudCropActivityTest.photo());
        ImageEnhancementActivity enhance =
                Robolectric.buildActivity(ImageEnhancementActivity.class, intent).setup().get();
        assertFalse(enhance.isFinishing());
        assertNotNull(((ImageView) enhance.findViewById(R.id.iv_source)).getDrawable());
    }
}
