/*
 * Covers the global cartoon editor in two runs. The first seeds the cached style list, gets the
 * editor intent from the processing screen and waits for the preview. It then checks that back
 * shows a confirm dialog rather than finishing, and that save opens the share screen and finishes
 * the editor. The second starts the editor with a style but no source picture and expects it to
 * finish during creation and to be destroyed without throwing.
 */
package com.cydelor.justshot.templateedit.edit.globalcartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.cydelor.justshot.templateedit.bean.CloudBean;
import com.cydelor.justshot.templateedit.process.CloudProcessingActivityTest;
import com.cydelor.util.MMKVHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlobalCartoonEditActivityTest {

    @Test
    public void theCartoonIsShownBackAsksBeforeLeavingAndSaveShares() throws Exception {
        // The style list as the server gave it before (the editor's cached copy).
        MMKVHelper.INSTANCE.encodeValue("config_global_cartoon_list", "{\"c\":200,\"d\":{\"resourceList\":[{\"v1PreviewUrl\":"
                + "\"comic.png\",\"extraObject\":{\"styleName\":\"comic\",\"effectsType\":\"comic\"}}]}}", "snap_config");
        Intent next = CloudProcessingActivityTest.editorIntent(
                CloudProcessingActivityTest.fromCrop(10, CloudBean.styleOfGanStyle("comic")));
        // The processing screen chooses the editor itself, so this checks that init type 10 with a
        // styleOfGanStyle bean leads here.
        assertEquals(GlobalCartoonEditActivity.class.getName(), next.getComponent().getClassName());
        GlobalCartoonEditActivity cartoon =
                Robolectric.buildActivity(GlobalCartoonEditActivity.class, next).setup().get();
        ImageView preview = cartoon.findViewById(R.id.preview);
        for (int i = 0; i < 200 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(preview.getDrawable());

        // Back must show the dialog tagged "EditorConfirmDialog" and leave the editor running. The
        // test dismisses that dialog before saving.
        cartoon.onBackPressed();
        DialogFragment dialog = (DialogFragment) cartoon.getSupportFragmentManager()
                .findFragmentByTag("EditorConfirmDialog");
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(cartoon.isFinishing());
        dialog.dismiss();
        CloudProcessingActivityTest.saveAndShare(cartoon);
        // Saving both starts the share screen and finishes the editor.
        assertTrue(cartoon.isFinishing());
    }

    @Test
    public void withoutASourceTheEditorClosesAndIsDestroyedWithoutError() {
        // No "element" extra is set, so the editor has no source picture. Only create() runs, and
        // finish must already have been called by then.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GlobalCartoonEditActivity.class);
        intent.putExtra("style", CloudBean.styleOfGanStyle("comic"));
        ActivityController<GlobalCartoonEditActivity> controller =
                Robolectric.buildActivity(GlobalCartoonEditActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        // Destroying an activity that finished during create must still reach the destroyed state.
        controller.destroy();
        assertTrue(controller.get().isDestroyed());
    }
}
