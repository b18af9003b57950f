/*
 * Hosts the capture screen that FxCaptureViewModel builds from the three extras start packs into
 * the intent. Each recording the view model reports opens the preview under the same template
 * name. Resume, pause and destroy are forwarded to the view model, and a string posted on the
 * event bus can close the screen.
 */
package com.cydelor.justshot.fxcapture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cydelor.justshot.base.BaseActivity;
import com.cydelor.justshot.fxcapture.template.viewmodel.FxCaptureViewModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Records a clip with one effect template; a finished recording opens FxPreviewActivity, and this
 * screen closes once the preview has shared the clip ("finish_capture").
 */
public class FxCaptureActivity extends BaseActivity {

    private FxCaptureViewModel viewModel;

    public static void start(Context context, String rootPath, String name, String resPath) {
        Intent intent = new Intent(context, FxCaptureActivity.class);
        intent.putExtra("extra_root_path", rootPath);
        // The name travels under "res_id" and is also handed to the preview.
        intent.putExtra("res_id", name);
        intent.putExtra("extra_res_path", resPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("res_id");
        viewModel = new FxCaptureViewModel(this);
        setContentView(viewModel.createView(getIntent().getStringExtra("extra_root_path"), name,
                getIntent().getStringExtra("extra_res_path")));
        // name is captured once in onCreate, so every recording on this screen previews under the
        // template it was opened with.
        viewModel.setRecordCallback((path, vertical) -> FxPreviewActivity.startPreview(this, path, vertical, name));
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // Any other string posted on the bus is ignored.
        if ("finish_capture".equals(event)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onPause();
    }

    @Override
    protected void onDestroy() {
        // The view model is detached before the activity itself is torn down.
        viewModel.detach();
        super.onDestroy();
    }
}
