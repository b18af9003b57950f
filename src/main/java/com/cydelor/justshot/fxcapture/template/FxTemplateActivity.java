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
import com.cydelor.justshot.fxcapture.template.util.FxResManager;
import com.cydelor.justshot.fxcapture.template.view.FxPreButtonLayout;
import com.cydelor.justshot.subscribe.SubscribeActivity;
import com.cydelor.justshot.template.util.TemplateFileUtils;

import java.io.File;

/**
 * The effect templates of FxResManager, one page each; the button bar under them follows the page's
 * charge type, and its use button opens the capture with that template's file.
 */
public class FxTemplateActivity extends BaseActivity {

    private FragmentFxTemplateBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FragmentFxTemplateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.fxBackBtn.setOnClickListener(v -> finish());
        binding.fxRemoveAdTxt.setOnClickListener(v -> SubscribeActivity.start(this, 0));
        binding.templateVp.setAdapter(new TemplateAdapter());
        binding.templateVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                binding.bottomBtnLayout.switchToPosition(position, FxResManager.INSTANCE.getResType(position));
            }
        });
        binding.bottomBtnLayout.setListener(new FxPreButtonLayout.Listener() {
            @Override
            public void onAdClick() {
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
        String name = FxResManager.INSTANCE.getFileName2(position);
        FxCaptureActivity.start(this, rootPath, name, new File(rootPath, name).getPath());
    }

    private static class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView page = new TextView(parent.getContext());
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            page.setGravity(Gravity.CENTER);
            page.setTextColor(Color.WHITE);
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(FxResManager.INSTANCE.getFileName2(position));
        }

        @Override
        public int getItemCount() {
            return FxResManager.INSTANCE.getDataList().size();
        }
    }
}
