package com.cydelor.advanceditor.photoedit.course;

import android.app.Activity;
import android.os.Bundle;

import com.cydelor.advanceditor.editbase.AdvanceEditor;
import com.cydelor.advanceditor.photoedit.R;

/**
 * How the body reshape works, shown over the editor; a tap closes it. Opened on its own
 * ("isAuto") the first time the panel opens, and from the panel's guide button.
 */
public class SexyCourseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adedit_activity_sexy_course);
        if (getIntent().getBooleanExtra("isAuto", false)) {
            AdvanceEditor.getInstance().disableTip("firstshowcourse");
        }
        findViewById(R.id.sexy_course_root).setOnClickListener(v -> finish());
    }
}
