/*
 * Shows the gifts and charm items that one user has received, in two vertical lists. initViews
 * sets up the title bar, both RecyclerViews and their adapters, and then calls setupWindow, which
 * shows a loading dialog and fetches the items with a signed request. On success the callback
 * splits the items by isGift into giftList and charmList and notifies both adapters. Each callback
 * path dismisses the loading dialog first.
 */
package com.cydelor.challenge.gift;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.widget.dialog.LoadingDialog;
import com.cydelor.challenge.widget.recyclerview.SpaceItemDecoration;
import com.cydelor.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GiftReceivedListActivity extends BaseActivity<GiftReceivedListActivity.ActivityBundleInfo> {

    private LoadingDialog loadingDialog;
    private ReceivedGiftAdapter charmAdapter;
    private ReceivedGiftAdapter giftAdapter;
    private TextView groupGiftView;
    /**
     * Both lists are created once and then only cleared and refilled, so the list objects given to
     * the adapters in initViews stay the ones being updated.
     */
    private List<GiftBean> charmList = new ArrayList<>();
    private List<GiftBean> giftList = new ArrayList<>();

    /**
     * Extras for this screen: uid is the user whose received items are listed, and it becomes the
     * last segment of the request path.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public String uid;
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_gift_received_list);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_bar_center)).setText(R.string.sc_text_other_profile_charm_index);
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
        View view = findViewById(R.id.ll_title_bar);
        // The title bar gets status bar padding only when isMarshmallowOrLater holds.
        if(isMarshmallowOrLater()) {
            applyStatusBarPadding(view);
        }

        RecyclerView giftRecycler = findViewById(R.id.rcv_gift_list);
        groupGiftView = findViewById(R.id.tv_group_gift);
        RecyclerView charmRecycler = findViewById(R.id.rcv_charm_list);
        giftRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        giftRecycler.addItemDecoration(new SpaceItemDecoration(RecyclerView.VERTICAL, DisplayUtils.dp2px(this, 16.0F), true));
        giftRecycler.setNestedScrollingEnabled(false);
        charmRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        charmRecycler.addItemDecoration(new SpaceItemDecoration(RecyclerView.VERTICAL, DisplayUtils.dp2px(this, 16.0F), true));
        charmRecycler.setNestedScrollingEnabled(false);
        charmAdapter = new ReceivedGiftAdapter(this, charmList);
        charmRecycler.setAdapter(charmAdapter);
        giftAdapter = new ReceivedGiftAdapter(this, giftList);
        giftRecycler.setAdapter(giftAdapter);

        // Must run after the adapters and groupGiftView are assigned, because the response
        // callback notifies the adapters and may hide that view.
        setupWindow();
    }

    private void setupWindow() {
        showLoading();

        // The signed path embeds the current user's uid and then the viewed uid; for example,
        // current 7 and viewed 9 give /user/7/gifts/9. The token from UserManager.signUrl is sent
        // with a request built from the same ids.
        final String path = String.format(Locale.ENGLISH,"/user/%s/gifts/%s",
                UserManager.getInstance().getCurrentUser().uid, activityInfo.uid);
        final String token = UserManager.signUrl(path);
        ApiFactory.createApiService().getReceivedGifts(
                UserManager.getInstance().getCurrentUser().uid, activityInfo.uid, Locale.getDefault().getLanguage(), UserManager.getInstance().getCurrentUser().uid, token)
                .enqueue(new ApiCallback<BaseResponseModel<List<GiftBean>>>() {
                    @Override
                    protected void onFail(int errCode, String msg) {
                        dismissLoading();
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<List<GiftBean>> result) {
                        dismissLoading();
                    }

                    @Override
                    protected void onSuccess(BaseResponseModel<List<GiftBean>> result) {
                        dismissLoading();
                        // Only code 200 touches the lists; any other code leaves the previous
                        // contents and the header visibility as they were.
                        if (result.code == 200) {
                            charmList.clear();
                            giftList.clear();
                            // gifts and charm items go to separate lists
                            for (GiftBean data : result.data) {
                                if (data.isGift()) {
                                    giftList.add(data);
                                } else {
                                    charmList.add(data);
                                }
                            }
                            // The group gift header is only ever hidden here and never shown
                            // again, so it stays hidden once a load has returned no gifts.
                            if(giftList.isEmpty()) {
                                groupGiftView.setVisibility(View.GONE);
                            }
                            charmAdapter.notifyDataSetChanged();
                            giftAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Creates the dialog on first use and reuses it for later loads.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, 0.0F);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        // Skips the dismissal once the activity is finishing, since the network callback can
        // arrive after the screen is closing.
        if (isFinishing()) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void initData() {
    }
}
