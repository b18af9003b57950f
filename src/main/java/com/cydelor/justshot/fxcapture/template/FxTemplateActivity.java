/*
 * Pages through the effects held in FxResManager and keeps the bottom button bar matched to the
 * current page. onCreate sets up the pager, then requestGroups replaces FxResManager's list from
 * the merged groups and the pager and bar refresh. The ad button calls openCapture, which starts
 * FxCaptureActivity at once when the package is already on disk, and otherwise downloads it as a
 * 7z archive, showing progress on the bar, and starts the capture from the downloaded path. The
 * pro button and the remove-ads text open the subscription screen.
 */
package com.cydelor.justshot.fxcapture.template;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cydelor.justshot.base.BaseActivity;
import com.cydelor.justshot.databinding.FragmentFxTemplateBinding;
import com.cydelor.justshot.fxcapture.FxCaptureActivity;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.justshot.fxcapture.template.http.model.ResourceRepo;
import com.cydelor.justshot.fxcapture.template.util.FxResManager;
import com.cydelor.justshot.fxcapture.template.view.FxPreButtonLayout;
import com.cydelor.justshot.subscribe.SubscribeActivity;
import com.cydelor.justshot.template.http.StNetWorkEntity;
import com.cydelor.justshot.template.http.interfaces.DownloadListener;
import com.cydelor.justshot.template.http.model.DownLoadType;
import com.cydelor.justshot.template.util.TemplateFileUtils;
import com.rendalia.selfie.mv.utils.FxResourceExtKt;

import java.io.File;
import java.util.ArrayList;

import sweetsnap.lite.snapchat.R;

/**
 * The effect templates of FxResManager, one page each, as the server lists them; the button bar under
 * them follows the page's charge type, and its use button downloads the template's package once and
 * opens the capture with it.
 */
public class FxTemplateActivity extends BaseActivity {

    private FragmentFxTemplateBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FragmentFxTemplateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.fxBackBtn.setOnClickListener(v -> finish());
        // Opens the same subscription screen, with the same argument 0, as onProClick.
        binding.fxRemoveAdTxt.setOnClickListener(v -> SubscribeActivity.start(this, 0));
        binding.templateVp.setAdapter(new TemplateAdapter());
        ResourceRepo.requestGroups(this, groups -> {
            // The update is run on the UI thread whichever thread calls back; the adapter reads
            // FxResManager directly, so the list is set before notifyDataSetChanged.
            runOnUiThread(() -> {
                // new ArrayList copies the merged result, so FxResManager gets a list of its own.
                FxResManager.INSTANCE.setDataList(new ArrayList<>(FxResourceExtKt.mergeResourceBeans(groups)));
                binding.templateVp.getAdapter().notifyDataSetChanged();
                // The bar is synced here too, since data arriving does not by itself mean the page
                // changed.
                int position = binding.templateVp.getCurrentItem();
                binding.bottomBtnLayout.switchToPosition(position, FxResManager.INSTANCE.getResType(position));
            });
            // The Kotlin callback's return type is Unit; from Java, null is returned in its place.
            return null;
        });
        binding.templateVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                binding.bottomBtnLayout.switchToPosition(position, FxResManager.INSTANCE.getResType(position));
            }
        });
        binding.bottomBtnLayout.setListener(new FxPreButtonLayout.Listener() {
            @Override
            public void onAdClick() {
                // Uses the page showing at the moment of the tap, not the one showing when the
                // list loaded.
                openCapture(binding.templateVp.getCurrentItem());
            }

            @Override
            public void onProClick() {
                SubscribeActivity.start(FxTemplateActivity.this, 0);
            }
        });
    }

    private void openCapture(int position) {
        String rootPath = TemplateFileUtils.getTemplateDirectory(this);
        String name = FxResManager.INSTANCE.getFileName(position);
        // Does nothing when FxResManager gives an empty name for the page.
        if (name.isEmpty()) {
            return;
        }
        // This path is both where the package is checked for and where the download is written.
        String resPath = new File(rootPath, name).getPath();
        if (FxResourceExtKt.isFileDownloaded(resPath)) {
            FxCaptureActivity.start(this, rootPath, name, resPath);
            return;
        }
        // A null package URL is passed on as null rather than given the CDN suffix.
        String url = FxResManager.INSTANCE.getDataList().get(position).getPackageUrl();
        StNetWorkEntity.INSTANCE.download(name, url == null ? null : FxResourceExtKt.withCdnSuffix(url, this), resPath, 0,
                DownLoadType._7Z, new DownloadListener() {
            @Override
            public void onStart() {
                // Reports 0 through onProgress, so the bar shows the download from its start.
                onProgress(0);
            }

            @Override
            public void onProgress(int progress) {
                // Download callbacks may arrive off the main thread, so each bar update is posted
                // to the UI thread.
                runOnUiThread(() -> showProgress(position, progress));
            }

            @Override
            public void onFinish(String path) {
                runOnUiThread(() -> {
                    // Finish and failure both send the bar the same value, -100, before going on.
                    showProgress(position, -100);
                    // The capture gets the path the download reports, not resPath.
                    FxCaptureActivity.start(FxTemplateActivity.this, rootPath, name, path);
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> {
                    showProgress(position, -100);
                    ToastUtil.showToast(FxTemplateActivity.this, getString(R.string.download_failed));
                });
            }
        });
    }

    private void showProgress(int position, int progress) {
        // Both calls take the same position; the second also gets that page's charge type from
        // FxResManager.
        binding.bottomBtnLayout.setProgress(position, progress);
        binding.bottomBtnLayout.updateProgress(position, FxResManager.INSTANCE.getResType(position));
    }

    /**
     * Each page is a plain centred white TextView showing the effect's file name; count and text
     * come straight from FxResManager, so the adapter must be notified whenever that list is
     * replaced.
     */
    private static class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView page = new TextView(parent.getContext());
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            page.setGravity(Gravity.CENTER);
            page.setTextColor(Color.WHITE);
            // An anonymous subclass, since RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(FxResManager.INSTANCE.getFileName(position));
        }

        @Override
        public int getItemCount() {
            return FxResManager.INSTANCE.getDataList().size();
        }
    }
}
