/*
 * Hosts the photo editor for a file passed as the intent's data URI; an EditorConfig built on its
 * path backs the main view and every panel. The main view asks for a mode through onEnterEditMode,
 * which lays at most one panel over it, and onEditFinished removes that panel and restores the
 * main view. A filter list is requested at start, and its answer decides whether the filter panel
 * uses local filters. Message 12290 on the activity's handler saves the picture as a JPEG and
 * finishes with a result.
 */
package com.cydelor.justshot.advanceedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;

import com.cydelor.advanceditor.editbase.EditImageHandler;
import com.cydelor.advanceditor.bean.ResDownloadGroupBean;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.base.ParticleCallback;
import com.cydelor.advanceditor.editbase.base.ResourceDownloadCallback;
import com.cydelor.advanceditor.editbase.base.ResourceDownloadListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceditor.photoedit.view.EditorViewCrop;
import com.cydelor.advanceditor.photoedit.view.EditorViewFilter;
import com.cydelor.advanceditor.photoedit.view.EditorViewBeautyMU;
import com.cydelor.advanceditor.photoedit.view.EditorViewParticle;
import com.cydelor.advanceditor.photoedit.view.EditorViewRotate;
import com.cydelor.advanceditor.photoedit.view.EditorViewSexy;
import com.cydelor.advanceditor.photoedit.view.EditorViewStamp;
import com.cydelor.advanceditor.view.filter.FilterDownloadHelper;
import com.cydelor.advanceeditor.view.EditorViewMain;
import com.cydelor.beautyedit.view.EditorViewMakeUp;
import com.cydelor.justshot.advanceedit.util.CameraStorage;
import com.cydelor.justshot.advanceedit.view.EditorViewInpaint;
import com.cydelor.justshot.base.BaseActivity;
import com.cydelor.justshot.subscribe.SubscribeActivity;
import com.cydelor.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sweetsnap.lite.snapchat.R;

public class EditorActivity extends BaseActivity
        implements EditorViewBase.EditorHost, EditorViewBase.EditorListener, EditorViewMain.EditorViewMainCallback,
        ResourceDownloadListener {

    private EditorConfig config;
    private ViewGroup container;
    private EditorViewMain mainView;
    private EditorViewBase panel;
    /** Set once the resource host has answered with filter groups: the filter panel then shows those. */
    private volatile boolean remoteFilters;
    private final FilterDownloadHelper.FilterListCallback filterList = new FilterDownloadHelper.FilterListCallback() {
        @Override
        public void onLoaded(List<ResDownloadGroupBean> list) {
            // The field is volatile, so a write from whichever thread runs this callback is seen
            // by onEnterEditMode; once set, it is never cleared.
            remoteFilters = true;
        }

        // On failure remoteFilters stays false, and the filter panel is told to use local filters.
        @Override
        public void onFailed() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        Uri uri = getIntent().getData();
        // Without a URI or a readable picture, the activity closes before registering the filter
        // callback or adding views.
        if (uri == null) {
            finish();
            return;
        }
        config = new EditorConfig(this, uri.getPath());
        if (config.getEditState().getBitmap(false) == null) {
            finish();
            return;
        }
        // The callback is set before the request, so an answer cannot arrive with no one
        // listening.
        FilterDownloadHelper.INSTANCE.setListCallback(filterList);
        FilterDownloadHelper.INSTANCE.requestList();
        container = findViewById(R.id.editor_container);
        mainView = new EditorViewMain(this, config);
        mainView.setHandler(handler);
        // The caller chooses the tab; it is 0 when the extra is absent.
        mainView.setSelectTab(getIntent().getIntExtra("extra_switch_mode", 0));
        container.addView(mainView);
        mainView.onShow();
    }

    @Override
    public boolean shouldHideSave() {
        return false;
    }

    /** Opens the panel of this number; panels that are not in the app open nothing. */
    @Override
    public void onEnterEditMode(int which) {
        // A second request while a panel is open is ignored.
        if (panel != null) {
            return;
        }
        if (which == 20) {
            panel = new EditorViewRotate(this, config);
        } else if (which == 5) {
            panel = new EditorViewCrop(this, config);
        } else if (which == 54) {
            panel = new EditorViewSexy(this, config);
        } else if (which == 4) {
            // The last argument stays true until filter groups have arrived.
            panel = new EditorViewFilter(this, config, !remoteFilters);
        } else if (which == 23) {
            panel = new EditorViewParticle(this, config);
        } else if (which == 49) {
            panel = new EditorViewBeautyMU(this, config);
        } else if (which == 2) {
            panel = new EditorViewStamp(this, config);
            // Only the stamp panel reports resource downloads to this activity.
            panel.setResourceListener(this);
        } else if (which == 24) {
            panel = new EditorViewMakeUp(this, new EditImageHandler(config), which);
        } else if (which == 50) {
            panel = new EditorViewInpaint(this, config);
        } else {
            // Unknown numbers return before hideContent, so the main view stays as it was.
            return;
        }
        mainView.hideContent();
        container.addView(panel);
        panel.onShow();
    }

    /** The app has no shop page: nothing is downloaded from a panel. */
    @Override
    public void downloadResourcePage(ResourceInfo resourceInfo, ResourceDownloadCallback callback) {
        // Every request fails at once, so a panel gets its failure instead of waiting.
        callback.onFailed("no shop page");
    }

    /** Free and subscriber resources are offered; the store (3) is not, the app has no shop page. */
    @Override
    public boolean hasPermission(int businessId, int level) {
        // For example, level 1 returns true and level 3 returns false.
        return level != 3;
    }

    @Override
    public void enterStore(int category) {
    }

    /** Paid resources are unlocked by subscribing. */
    @Override
    public void showUnlock(boolean several, ParticleCallback callback) {
        SubscribeActivity.launch(this, 7);
    }

    @Override
    public void receiveFree(ResourceInfo resourceInfo, ParticleCallback callback) {
        // Passes the resource's category instead of the fixed 7 that the other subscribe calls
        // use.
        SubscribeActivity.launch(this, resourceInfo.getCategory());
    }

    @Override
    public void onSubscribeClick() {
        SubscribeActivity.launch(this, 7);
    }

    /** The main view finishing is its back button; a panel closes back to the main view. */
    @Override
    public void onEditFinished(EditorViewBase view, int resultCode) {
        if (view == mainView) {
            finish();
            return;
        }
        view.playExitAnimation(null);
        // The panel is removed and destroyed before the field is cleared; clearing it lets
        // onEnterEditMode open another.
        container.removeView(view);
        view.onDestroyView();
        panel = null;
        mainView.showContent();
        mainView.refreshNavButtons();
        mainView.restoreSelectedTab();
    }

    /** A panel that needs a face closes when the picture shows none. */
    @Override
    public void onFaceNotFound(int which) {
        ToastUtil.show(this, R.string.adedit_no_face_found);
        if (panel != null) {
            // Closes with -1, the same code that back uses.
            onEditFinished(panel, -1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (panel != null) {
            // Only an open panel gets the activity's pause and resume.
            panel.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (panel != null) {
            panel.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the helper's callback only if it is still this activity's, so one set by another
        // editor since then stays.
        if (FilterDownloadHelper.INSTANCE.getListCallback() == filterList) {
            FilterDownloadHelper.INSTANCE.setListCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel, then lets the main view handle it, and only then leaves
        // the activity.
        if (panel != null) {
            onEditFinished(panel, -1);
        } else if (mainView == null || !mainView.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void handleActivityMessage(Message msg) {
        // Message 12290 starts a save; any other message goes to the base class.
        if (msg.what == 12290) {
            save();
        } else {
            super.handleActivityMessage(msg);
        }
    }

    /** Writes the current picture to the camera folder and hands back that it was saved. */
    private void save() {
        CameraStorage.ensureCameraDir();
        // The name is IMG_ followed by the date and time to the second; Locale.US keeps the digits
        // Western.
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(CameraStorage.cameraDir, name);
        Bitmap bitmap = config.getEditState().getBitmap(false);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // If the file cannot be opened or written, a toast shows and the editor stays open
            // with no result set.
            ToastUtil.show(this, R.string.file_save_failed);
            return;
        }
        // Scanning the file makes it appear in media listings.
        CameraStorage.scanFile(this, file.getPath());
        // The main view records its edit state before the activity finishes.
        mainView.captureEditState();
        // The result tells the caller that a photo was saved.
        setResult(RESULT_OK, new Intent().putExtra("INTENT_PARAM_PHOTO_SAVED", true));
        finish();
    }
}
