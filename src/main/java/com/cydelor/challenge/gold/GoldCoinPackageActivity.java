/*
 * Shows a three-column grid of in-app coin packages, a VIP banner and the user's coin balance, and
 * buys a package when it is tapped. On creation the lists are built with placeholders, initViews
 * wires the grid and its listeners, and the user's gift list is fetched from the server. The goods
 * ids from that list are looked up in Google Play billing, and each store entry that comes back is
 * merged with its gift into the list the adapter shows. goodsIds and goldCoinPackages stay
 * index-aligned, so a grid position names the product to buy. Purchase results arrive through the
 * PurchaseListener callback, and initData redraws the VIP state and the balance.
 */
package com.cydelor.challenge.gold;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.config.GooglePayManager;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.gift.GiftBean;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.subscription.SubscriptionVipActivity;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.GoldManager;
import com.cydelor.challenge.widget.recyclerview.GridSpacingItemDecoration;
import com.cydelor.challenge.widget.recyclerview.OnItemClickListener;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GoldCoinPackageActivity extends BaseActivity implements GooglePayManager.PurchaseListener {

    private View titleBar;
    private ImageView backButton;
    private RelativeLayout goldBagBanner;// Gold Bag(Vip特权)广告位
    private TextView getVipButton;
    private TextView goldCoinAmount;
    private Dialog loadingDialog;

    private GoldCoinPackageAdapter adapter;
    private List<GoldCoinPackage> goldCoinPackages;// 金币礼包的数据列表
    /**
     * Kept in the same order as goldCoinPackages, so onItemClick can map a grid position to a
     * product id through this list.
     */
    private ArrayList<String> goodsIds;// 从服务器拉取的商品id
    private List<GiftBean> giftBeans;// 从服务器拉取的商品信息列表

    private UserBaseInfo userInfo;

    /**
     * Puts the caller's source under the "from" extra; initLists sends a page-view event only when
     * that extra is present.
     */
    public static void start(Activity activity, String from) {
        Intent intent = new Intent(activity, GoldCoinPackageActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_gold_coin_package);
    }

    /**
     * Loads the current user from UserManager on first use and caches it in userInfo, so
     * requestGiftList reuses one instance for the uid in both the path and the call.
     */
    private UserBaseInfo setupWindow() {
        if (userInfo == null) {
            userInfo = UserManager.getInstance().getCurrentUser();
        }
        return userInfo;
    }

    /**
     * Pairs each store entry with the gift of the same id and rebuilds goodsIds in the store's
     * order, so a tap buys the package shown at that position.
     */
    private void resetScreenOrientation() {
        GooglePayManager.getInstance().querySkuDetails(goodsIds, BillingClient.SkuType.INAPP,
                skuDetails -> {
                    // An empty result leaves both lists untouched, so the grid keeps its current
                    // cards and goodsIds keeps the server order.
                    if (!CollectionUtils.isEmpty(skuDetails)) {
                        // Both lists are cleared together so that, during the rebuild below, index
                        // i of each points at the same store entry.
                        goldCoinPackages.clear();
                        goodsIds.clear();
                        GoldCoinPackage vipPkg;
                        for (int i = 0; i < skuDetails.size(); i++) {
                            SkuDetails sku = skuDetails.get(i);
                            // Each package starts as the store entry's raw JSON mapped onto
                            // GoldCoinPackage; a null parse ends the callback without
                            // notifyDataSetChanged and keeps the entries added so far.
                            GoldCoinPackage temp = JsonUtils.fromJson(sku.getOriginalJson(), GoldCoinPackage.class);
                            if (temp == null) {
                                return;
                            }
                            vipPkg = temp;
                            // Defaults to the gift at the same index, then the loop swaps in the
                            // gift whose id equals the store id, and the last match wins; e.g.
                            // store order [b, a] with gifts [a, b] pairs index 0 with gift b.
                            GiftBean gift = giftBeans.get(i);
                            for (GiftBean bean : giftBeans) {
                                if (sku.getSku().equals(bean.mGoodsId)) {
                                    gift = bean;
                                }
                            }
                            // Overwrites the product id, coin amount and description with the
                            // gift's values and keeps the rest of what the JSON supplied.
                            vipPkg.assignment(gift);
                            goldCoinPackages.add(vipPkg);
                            goodsIds.add(sku.getSku());
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Called only from initViews. The purchase listener registered here is removed in onDestroy,
     * and the GoldManager callback redraws the balance and banner through initData unless the
     * activity is finishing.
     */
    private void isWindowTranslucent() {
        backButton.setOnClickListener(v -> onBackPressed());

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A true result from the network check ends the tap before any tracking or
                // purchase.
                if (ChatUtils.checkNetworkAndToast(GoldCoinPackageActivity.this)) {
                    return;
                }
                // Before any load goodsIds is empty, so taps on the three placeholder cards fall
                // outside this range and do nothing.
                if (position >= 0 && position < goodsIds.size()) {
                    String productId = goodsIds.get(position);
                    if (!TextUtils.isEmpty(productId)) {
                        ChallengeLauncher.trackEventWithParams("social_coins_package_purchase_click"
                                , "type", productId);
                        purchaseGoods(productId);
                    }
                }
            }
        });
        getVipButton.setOnClickListener(v -> {
            ChallengeLauncher.trackEventWithParams("social_coins_package_purchase_click"
                    , "type", "vip");
            openVipPage();
        });
        // Purchase outcomes from GooglePayManager reach onPurchaseResult once this activity is
        // registered.
        GooglePayManager.getInstance().addPurchaseListener(this);

        GoldManager.addListener(new GoldManager.GoldCallback() {
            @Override
            public void onResult(boolean success) {
                if (isFinishing()) {
                    return;
                }
                initData();
            }
        });
    }

    /**
     * Builds three placeholder packages showing "--" so the grid has cards before any data
     * arrives; resetScreenOrientation clears them once store details come back.
     */
    private void initLists() {
        giftBeans = new ArrayList<>();
        goldCoinPackages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GoldCoinPackage temp = new GoldCoinPackage();
            temp.mGoldDesc = "--";
            temp.mPrice = "--";
            goldCoinPackages.add(temp);
        }
        goodsIds = new ArrayList<>();
        // The page-view event is tagged vip or normal from the current user, along with the
        // caller's source.
        String value = getIntent().getStringExtra("from");
        if (value != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("identity", UserManager.getInstance().getCurrentUser().isVipUser() ? "vip" : "normal");
            params.put("from", value);
            ChallengeLauncher.trackEventWithMap("social_coins_package_purchase_pv", params);
        }
    }

    /**
     * Stops if the activity is finishing, or shows a toast and stops if there is no network;
     * otherwise opens the subscription page for a result with request code 1, which
     * onActivityResult checks.
     */
    private void openVipPage() {
        if (isFinishing()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(GoldCoinPackageActivity.this)) {
            showLongToast(R.string.sc_dialog_subscription_network);
            return;
        }
        Intent intent = new Intent(GoldCoinPackageActivity.this, SubscriptionVipActivity.class);
        intent.putExtra("extras_from", 7);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void initViews() {
        titleBar = findViewById(R.id.ll_title_bar);
        if (isMarshmallowOrLater()) {
            applyStatusBarPadding(titleBar);
        }
        backButton = findViewById(R.id.iv_title_bar_left);
        TextView titleText = findViewById(R.id.tv_title_bar_center);
        titleText.setText(R.string.sc_text_purchase_coins_more_coins);
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);

        goldBagBanner = findViewById(R.id.rl_gold_bag_banner);
        // Sizes the banner to the full screen width at a 2:1 ratio, e.g. 1080 px wide gives 540 px
        // high.
        ViewGroup.LayoutParams params = goldBagBanner.getLayoutParams();
        params.width = DisplayUtils.getScreenWidth(this);
        params.height = params.width / 2;
        goldBagBanner.setLayoutParams(params);

        getVipButton = findViewById(R.id.tv_gold_bag_get_vip);
        goldCoinAmount = findViewById(R.id.tv_gold_coin_amount);

        RecyclerView goldBagLists = findViewById(R.id.rcv_gold_bag_list);
        goldBagLists.setFocusable(false);

        loadingDialog = DialogHelper.createCustomDialog(this);
        adapter = new GoldCoinPackageAdapter(this, goldCoinPackages);
        // Three columns match the three placeholder packages and the span count given to the
        // spacing decoration.
        goldBagLists.setLayoutManager(new GridLayoutManager(this, 3));

        goldBagLists.addItemDecoration(new GridSpacingItemDecoration(3
                , DisplayUtils.dp2px(this, 10.0f), true, false));
        goldBagLists.setAdapter(adapter);
        // Listeners are set before the gift list request starts, and that request's success path
        // leads to resetScreenOrientation.
        isWindowTranslucent();
        loadGiftListIfOnline();
    }

    /**
     * Starts the request only when the network check returns false; the retry button of the
     * failure dialog comes back here as well.
     */
    private void loadGiftListIfOnline() {
        if (ChatUtils.checkNetworkAndToast(this)) {
            return;
        }
        requestGiftList();
    }

    /**
     * Shows the loading dialog, then asks the server for up to five gifts for the cached user in
     * the device language, using a URL signed from the gift list path. The uid fills the path and
     * two argument positions.
     */
    private void requestGiftList() {
        loadingDialog.show();

        String path = String.format(Locale.US, "/user/%s/giftlist", setupWindow().uid);
        String url = UserManager.signUrl(path);
        int pageSize = 5;
        ApiFactory.createApiService().getGiftList(setupWindow().uid,
                pageSize, Locale.getDefault().getLanguage(), 0, setupWindow().uid, url)
                .enqueue(new ApiCallback<BaseResponseModel<List<GiftBean>>>() {
                    @Override
                    protected void onAfter() {
                        // Closes the loading dialog if it is still showing, unless the activity is
                        // already finishing.
                        super.onAfter();
                        if (isFinishing()) {
                            return;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            DialogHelper.dismissDialog(loadingDialog);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponseModel<List<GiftBean>> responseModel) {
                        // Empty data returns without touching the lists, so the placeholders stay
                        // and no failure dialog appears.
                        if (CollectionUtils.isEmpty(responseModel.data)) {
                            return;
                        }
                        // giftBeans starts empty and a retry runs only after a failed request,
                        // which appended nothing. Appending here therefore keeps it index-aligned
                        // with the rebuilt goodsIds.
                        giftBeans.addAll(responseModel.data);
                        // goodsIds is rebuilt here in server order; resetScreenOrientation later
                        // reorders it to match the store's response.
                        goodsIds.clear();
                        for (GiftBean gift : responseModel.data) {
                            goodsIds.add(gift.mGoodsId);
                        }
                        resetScreenOrientation();
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<List<GiftBean>> responseModel) {
                        // A non-success response code and a request failure both lead to the same
                        // retry dialog.
                        showGiftListFailDialog();
                    }

                    @Override
                    protected void onFail(int status, String statusMsg) {
                        showGiftListFailDialog();
                    }
                });
    }

    /**
     * Starts the billing flow for an in-app product; the outcome comes back to onPurchaseResult,
     * not to this call.
     */
    public void purchaseGoods(String productId) {
        GooglePayManager.getInstance().launchPurchase(this,
                BillingClient.SkuType.INAPP, productId);
    }

    /**
     * Cancel only closes the dialog. Retry asks GooglePayManager to load the product SKUs again
     * and does not relaunch the purchase.
     */
    private void showPurchaseFailDialog() {
        DialogHelper.showTwoButtonDialog(this, DisplayUtils.getString(this,
                R.string.toast_purchase_superlike_rewind_order_fail),
                DisplayUtils.getString(this, R.string.text_dialog_cancel),
                DisplayUtils.getString(this, R.string.sc_button_swipe_page_retry),
                (dialog, which) -> {
                }, (dialog, which) -> GooglePayManager.getInstance().loadProductSkus());
    }

    private void showGiftListFailDialog() {
        // Skipped while the activity is finishing, so no dialog is shown on a closing window;
        // retry goes back through the network check in loadGiftListIfOnline.
        if (isFinishing()) {
            return;
        }
        DialogHelper.showTwoButtonDialog(this, DisplayUtils.getString(this,
                R.string.sc_dialog_subscription_network),
                DisplayUtils.getString(this, R.string.text_dialog_cancel),
                DisplayUtils.getString(this, R.string.sc_button_swipe_page_retry),
                (dialog, which) -> {
                }, (dialog, which) -> loadGiftListIfOnline());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the VIP page opened by openVipPage; a canceled result or missing data
        // leaves the screen as it is.
        if (requestCode == 1
                && resultCode == RESULT_OK
                && data != null) {
            initData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the lists before the base onCreate, so they already exist if that call leads into
        // initViews, which hands goldCoinPackages to the adapter.
        initLists();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed and the field cleared, so the activity holds no dialog after
        // destruction.
        if (loadingDialog != null) {
            DialogHelper.dismissDialog(loadingDialog);
            loadingDialog = null;
        }

        // Unregistering stops purchase results from reaching this destroyed activity.
        GooglePayManager.getInstance().removePurchaseListener(this);
    }

    @Override
    protected void initData() {
        // VIP users get no banner and a 4 dp title bar elevation; other users see the banner with
        // a flat title bar. Elevation is set only on Lollipop and later, where setElevation
        // exists.
        if (UserManager.getInstance().getCurrentUser().isVipUser()) {
            goldBagBanner.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                titleBar.setElevation(DisplayUtils.dp2px(this, 4.0f));
            }
        } else {
            goldBagBanner.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                titleBar.setElevation(0);
            }
        }
        // The balance comes from UserManager's pollTime field, formatted by
        // FormatUtils.formatNumber.
        goldCoinAmount.setText(FormatUtils.formatNumber(UserManager.getInstance().pollTime));
    }

    @Override
    public void onPurchaseResult(boolean isSuccessful, int responseCode, Purchase purchase) {
        // Results that arrive once the activity is finishing are ignored.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A failure offers the retry dialog; a success asks GoldManager to fetch the new coin
        // amount with a null callback.
        if (!isSuccessful) {
            showPurchaseFailDialog();
        } else {
            GoldManager.fetchCoinAmount(null);
        }
    }
}
