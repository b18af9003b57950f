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
import org.robolectric.annotation.GraphicsMode;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEnhancementActivityTest {

    @Test
    public void theCroppedPhotoIsShownForEnhancing() throws Exception {
        Intent intent = CloudCropActivityTest.enhanceIntent();
        ImageEnhancementActivity enhance =
                Robolectric.buildActivity(ImageEnhancementActivity.class, intent).setup().get();
        assertFalse(enhance.isFinishing());
        assertNotNull(((ImageView) enhance.findViewById(R.id.iv_source)).getDrawable());
    }
}
