/*
 * Hosts the playback of a just-recorded effect video. It reads the video path, the orientation
 * flag and the resource id from its launch intent, builds its layout through FxPreviewViewModel,
 * and forwards resume, pause, back and destroy events to that view model. When the view model
 * reports a saved copy, the activity opens ShareActivity for it, posts "finish_capture" on the
 * default EventBus and closes. Each call to finish also asks the view model to delete the
 * temporary recording in the background.
 */
package com.cydelor.justshot.fxcapture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cydelor.justshot.base.BaseActivity;
import com.cydelor.justshot.fxcapture.template.viewmodel.FxPreviewViewModel;
import com.cydelor.justshot.share.ShareActivity;
import com.cydelor.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class FxPreviewActivity extends BaseActivity {

    private String videoPath;
    private String resId = "";
    private FxPreviewViewModel viewModel;
    private boolean vertical;

    /**
     * The view model calls this after a save completes. The path is the saved copy, not the
     * temporary recording, and the share screen receives it both as an extra and as a file Uri.
     */
    private void shareVideo(String path) {
        Intent intent = new Intent();
        intent.setClass(this, ShareActivity.class);
        intent.putExtra("share_file_path", path);
        intent.putExtra("key_from_activity", "fx");
        intent.putExtra("res_id", resId);
        intent.setData(Uri.fromFile(new File(path)));
        startForResult(intent);
        EventBus.getDefault().post("finish_capture");
        finish();
    }

    public static void startPreview(Context context, String videoPath, boolean  vertical, String resId) {
        Intent intent = new Intent(context, FxPreviewActivity.class);
        intent.putExtra("extra_path", videoPath);
        intent.putExtra("extra_vertical", vertical);
        intent.putExtra("res_id", resId);
        context.startActivity(intent);
    }

    /**
     * Every exit path goes through here, including the one after sharing, so the temporary
     * recording is removed however the screen closes.
     */
    @Override
    public void finish() {
        if (ViewUtils.isNotNull(viewModel)) {
            viewModel.cleanupAsync();
        }
        super.finish();
    }

    /**
     * super is not called, so the back key never closes the screen directly; the view model shows
     * its exit dialog, and only that dialog's confirm button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (ViewUtils.isNotNull(viewModel)) {
            viewModel.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            resId = getIntent().getStringExtra("res_id");
            videoPath = getIntent().getStringExtra("extra_path");
            vertical = getIntent().getBooleanExtra("extra_vertical", true);
        }
        // handler comes from BaseActivity; the view model posts its save results to it from the
        // worker thread.
        viewModel = new FxPreviewViewModel(this, handler, getLayoutInflater());
        setContentView(viewModel.createView(videoPath, vertical, resId));
        viewModel.setSaveCallback(this::shareVideo);
    }

    @Override
    protected void onDestroy() {
        if (ViewUtils.isNotNull(viewModel)) {
            viewModel.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ViewUtils.isNotNull(viewModel)) {
            viewModel.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ViewUtils.isNotNull(viewModel)) {
            viewModel.onShown();
        }
    }
}
