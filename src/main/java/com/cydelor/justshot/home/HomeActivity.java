package com.cydelor.justshot.home;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.justshot.base.BaseActivity;
import com.cydelor.justshot.databinding.ActivityHomeBinding;
import com.cydelor.justshot.home.adapter.TemplateBannerAdapter;
import com.cydelor.justshot.home.manager.InterstitialAdManager;
import com.cydelor.justshot.home.view.HomeBannerView;
import com.cydelor.justshot.template.bean.TemplateGroup;
import com.cydelor.justshot.template.bean.TemplateItem;
import com.cydelor.justshot.template.request.TemplateSourceManager;
import com.cydelor.justshot.templateedit.manager.TemplateEditManager;

import java.util.List;

import kotlin.Unit;
import sweetsnap.lite.snapchat.R;

/**
 * The home screen: the template banner with the camera and edit buttons, the feature row and the
 * template list. Back asks for a second press within two seconds before it leaves the app.
 * The home templates come from the resource host: group 2118 fills the banner, group 2092 the
 * list (the two groups TemplateSourceManager keeps out of the editor's templates), and the
 * template whose toolTab is EnhanceEdit is the one the Enhance entry works on.
 */
public class HomeActivity extends BaseActivity {
    private static final int BANNER_GROUP = 2118;
    private static final int LIST_GROUP = 2092;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHomeBinding binding = ActivityHomeBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        HomeBannerView bannerView = findViewById(R.id.banner_view);
        getLifecycle().addObserver(bannerView);

        TemplateBannerAdapter adapter = new TemplateBannerAdapter();
        adapter.setListener(template -> InterstitialAdManager.getInstance().showJumpToSecondPageInterstitial(
                () -> HomeNavigator.INSTANCE.openTemplateEditCamera(this, template), 7));
        GridLayoutManager grid = new GridLayoutManager(this, 2);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The head and the footer take a whole row.
                return position == 0 || position == adapter.getItemCount() - 1 ? 2 : 1;
            }
        });
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(grid);
        rv.setAdapter(adapter);

        TemplateSourceManager.Companion.getInstance().loadHomeTemplateList(this, null, groups -> {
            runOnUiThread(() -> showTemplates(groups, bannerView, adapter));
            return Unit.INSTANCE;
        });
    }

    private void showTemplates(List<TemplateGroup> groups, HomeBannerView bannerView, TemplateBannerAdapter adapter) {
        for (TemplateGroup group : groups) {
            if (group.getGroupId() == BANNER_GROUP) {
                bannerView.setData(group.getResourceList());
            } else if (group.getGroupId() == LIST_GROUP) {
                adapter.setItems(group.getResourceList());
            }
            for (TemplateItem item : group.getResourceList()) {
                if (item.getExtraObject() != null
                        && HomeBannerView.ENHANCE_EDIT.equals(item.getExtraObject().getToolTab())) {
                    TemplateEditManager.getInstance().setTemplate(item);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (checkDoubleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
