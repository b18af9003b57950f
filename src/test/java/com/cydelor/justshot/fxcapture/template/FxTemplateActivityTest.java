package com.cydelor.justshot.fxcapture.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.cydelor.justshot.fxcapture.FxCaptureActivity;
import com.cydelor.justshot.fxcapture.FxPreviewActivity;
import com.cydelor.justshot.fxcapture.template.http.model.ResourceRepo;
import com.cydelor.justshot.fxcapture.template.util.FxResManager;
import com.cydelor.justshot.home.HomeActivity;
import com.cydelor.justshot.home.HomeNavigator;
import com.cydelor.justshot.template.util.TemplateFileUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class FxTemplateActivityTest {

    @After
    public void clear() {
        FxResManager.INSTANCE.getDataList().clear();
    }

    @Test
    public void homeFxOpensTemplatesWhoseUseButtonRecordsIntoThePreview() {
        ResourceRepo.ResourceBean bean = new ResourceRepo.ResourceBean();
        bean.getExtraObject().setFileName("fx_rain");
        FxResManager.INSTANCE.getDataList().add(bean);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeNavigator.INSTANCE.openFxTemplate(home);
        Intent toTemplates = shadowOf(home).getNextStartedActivity();
        assertEquals(FxTemplateActivity.class.getName(), toTemplates.getComponent().getClassName());

        FxTemplateActivity templates = Robolectric.buildActivity(FxTemplateActivity.class, toTemplates).setup().get();
        templates.findViewById(R.id.rlFreeLayout).performClick();
        Intent toCapture = shadowOf(templates).getNextStartedActivity();
        assertEquals(FxCaptureActivity.class.getName(), toCapture.getComponent().getClassName());
        String root = TemplateFileUtils.getTemplateDirectory(templates);
        assertEquals(new File(root, "fx_rain").getPath(), toCapture.getStringExtra("extra_res_path"));

        FxCaptureActivity capture = Robolectric.buildActivity(FxCaptureActivity.class, toCapture).setup().get();
        capture.findViewById(R.id.iv_record).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent toPreview = shadowOf(capture).getNextStartedActivity();
        assertEquals(FxPreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        assertEquals("fx_rain", toPreview.getStringExtra("res_id"));
        assertTrue(new File(toPreview.getStringExtra("extra_path")).exists());

        EventBus.getDefault().post("finish_capture");
        assertTrue(capture.isFinishing());
    }

    @Test
    public void theButtonBarFollowsTheChargeTypeOfThePage() {
        ResourceRepo.ResourceBean pro = new ResourceRepo.ResourceBean();
        pro.setChargeLevel(2);
        FxResManager.INSTANCE.getDataList().add(new ResourceRepo.ResourceBean());
        FxResManager.INSTANCE.getDataList().add(pro);
        FxTemplateActivity templates = Robolectric.buildActivity(FxTemplateActivity.class).setup().get();

        ((ViewPager2) templates.findViewById(R.id.templateVP)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, templates.findViewById(R.id.rlADBtnLayout).getVisibility());
        assertEquals(View.GONE, templates.findViewById(R.id.rlFreeLayout).getVisibility());
    }
}
