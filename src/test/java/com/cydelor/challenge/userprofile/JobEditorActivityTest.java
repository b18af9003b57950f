/*
 * Opens the job editor through ActivityNavigator as a caller would, with Teacher selected and
 * Teacher and Nurse listed, then checks saving and going back. A different name is returned as the
 * matching list item. The unchanged current job keeps the editor open. Confirming the back prompt
 * with text ending in a punctuation mark does not finish it.
 */
package com.cydelor.challenge.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The work editor opened as the profile editor opens it: the current job is checked, typing
 * another name and saving returns that name; a name equal to the current job cannot be saved.
 */
@RunWith(RobolectricTestRunner.class)
public class JobEditorActivityTest {

    /**
     * Starts the editor for result with request code 5 and builds it from the intent the navigator
     * actually recorded, so the bundle info travels in whatever form the navigator packs it.
     */
    private JobEditorActivity open(Activity host) {
        JobEditorActivity.ActivityBundleInfo info = new JobEditorActivity.ActivityBundleInfo();
        info.selectedTag = tag("Teacher");
        info.dataList.add(tag("Teacher"));
        info.dataList.add(tag("Nurse"));
        ActivityNavigator.startActivityForResult(host, JobEditorActivity.class, info, 5);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(JobEditorActivity.class, intent).setup().get();
    }

    private static BaseTagItem tag(String name) {
        BaseTagItem item = new BaseTagItem();
        item.name = name;
        return item;
    }

    @Test
    public void savingAnotherNameReturnsIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JobEditorActivity editor = open(host);
        EditText input = editor.findViewById(R.id.et_add_tag);
        assertEquals("Teacher", input.getText().toString());

        // The name is typed in lower case, yet the returned item is named Nurse, so the saved name
        // is matched against the list rather than echoed back as typed.
        input.setText("nurse");
        editor.findViewById(R.id.tv_title_bar_right).performClick();

        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        BaseTagItem result = (BaseTagItem) shadow.getResultIntent().getSerializableExtra("RESULT");
        assertEquals("Nurse", result.name);
    }

    @Test
    public void theCurrentJobCannotBeSavedAgain() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JobEditorActivity editor = open(host);
        // The field still holds Teacher from setup, which equals the selected job, so saving is
        // refused and the editor stays open.
        editor.findViewById(R.id.tv_title_bar_right).performClick();
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void confirmingTheSavePromptKeepsInvalidTextFromTheResult() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JobEditorActivity editor = open(host);
        ((EditText) editor.findViewById(R.id.et_add_tag)).setText("Nurse!");
        // Going back with edited text raises a save prompt; confirming it with the trailing
        // exclamation mark still leaves the editor running.
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        assertFalse(editor.isFinishing());
    }
}
