/*
 * Shows the VIP purchase screen in one of three modes chosen at launch: redeeming gold coins for
 * VIP when the source is 8, a free-VIP sale when UserManager's isReady flag is set outside that
 * mode, and a normal subscription list otherwise. initViews reads the extras and remote config
 * through isWindowTranslucent, fills the price list with placeholder rows, wires the clicks in
 * resetScreenOrientation and then asks GooglePayManager for subscription details, whose callback
 * rebuilds goodsList with real prices and picks the default item. A confirm click either spends
 * coins through the consumeCoin API in setupWindow or starts a Play subscription purchase, whose
 * outcome arrives in onPurchaseResult. The screen registers with the GooglePayManager and
 * MultiCountdown singletons and removes itself from both in onDestroy. finishWithResult hands the
 * source type and a success flag back to the caller.
 */
package com.cydelor.challenge.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.GooglePayManager;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.model.ConsumeResult;
import com.cydelor.challenge.server.model.VIPGoods;
import com.cydelor.challenge.server.model.VIPSalesBean;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.server.response.SubGoodsResponse;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.MultiCountdown;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.SubscriptionBanners;
import com.cydelor.challenge.util.SubscriptionSync;
import com.cydelor.challenge.widget.SubscribePriceLayout;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 购买弹窗
 */
public class SubscriptionActivity extends BaseActivity implements MultiCountdown.CounterListener, GooglePayManager.PurchaseListener {
    private int fromType; //打开来源 0喜欢，1看谁喜欢我, 2超级喜欢, 3返回上一个, 5筛选性别, 6个人资料, 8金币兑换免费VIP, 9主页
    /**
     * Subscription config entries keyed by subscriptionId; onSkuDetailsLoaded looks each Play
     * product id up here to copy its priority and default flag.
     */
    private HashMap<String, SubGoodsResponse> goodsResponses;
    /**
     * Product ids sent to querySkuDetails, taken from config, from the sales info in free-VIP
     * mode, or from three fixed ids when config is empty. Its size also sets how many placeholder
     * rows normal mode shows.
     */
    private ArrayList<String> subscriptionIds;
    /**
     * Rows bound to priceLayout by position; price clicks index into it, so it must keep the order
     * of the list last handed to setPriceList. Holds placeholders until onSkuDetailsLoaded clears
     * and refills it.
     */
    private List<SubsGoods> goodsList = new ArrayList<>();
    /**
     * Stays null until a gold-coin preselection, a price click or a default Play item sets it;
     * while null the confirm button does nothing beyond tracking.
     */
    private String selectedProductId; //选中的商品Id
    /**
     * Set in isWindowTranslucent from UserManager's isReady and never in gold-coin mode; it hides
     * the price list and intro texts and turns on the countdown listener.
     */
    private boolean freeVipMode; //免费VIP促销弹窗
    private List<BannerModel> bannerList = new ArrayList<>(); //设置banner数据

    /**
     * When false, price clicks leave introContent alone; sources 2 and 3 start with it off so the
     * detailed-rules text set in initViews stays, and source 2 lets the user toggle it.
     */
    private boolean showPaymentNotice = true;
    private SubscribePriceLayout priceLayout;
    /**
     * Coin-priced goods from the extras_goods extra; read only in gold-coin mode, both to build
     * the rows and to find the price checked in setupWindow.
     */
    private List<VIPGoods> vipGoodsList;
    /**
     * Created in initViews; shown during the coin redeem request and dismissed in onAfter,
     * onPurchaseResult and onDestroy.
     */
    private Dialog loadingDialog;
    private TextView introTitle;
    private TextView introContent;
    private TextView vipConfirmButton;
    private TextView discountText;
    private TextView superlikeConfirmButton;
    private TextView cancelButton;
    private TextView salesPrice;

    private SubscriptionBanner banner;

    /**
     * Redeems the selected coin item for VIP. It first finds the selected item's coin price in
     * vipGoodsList; if pollTime minus that price is below -150 it opens the not-enough-coins
     * dialog instead of calling the server. For example pollTime 100 and price 300 give -200, so
     * the dialog opens; pollTime 200 gives -100 and the request is sent. If no item matches, the
     * request goes out without this check.
     */
    private void setupWindow() {
        final UserBaseInfo baseInfo = UserManager.getInstance().getCurrentUser();
        ChallengeLauncher.trackEventWithParams("social_dialog_redeem_vip_pv", "user_action",
            selectedProductId);
        for(VIPGoods vipGoods : vipGoodsList) {
            if (vipGoods.mGoodsNo.equals(selectedProductId)) {
                if (UserManager.getInstance().pollTime - vipGoods.mPrice < -150) {
                    openCoinExchange();
                    return;
                }
                break;
            }
        }
        // The dialog stays up until onAfter runs for this request.
        loadingDialog.show();
        Locale locale = Locale.getDefault();
        // The signed value covers the path built from the user's uid and is sent along with the
        // uid, the product id and the device language.
        final String signUrl = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/coin/consume", baseInfo.uid));
        ApiFactory.createApiService()
            .consumeCoin(baseInfo.uid, selectedProductId, locale.getLanguage(), baseInfo.uid, signUrl )
            .enqueue(new ApiCallback<BaseResponseModel<ConsumeResult>>() {
                @Override
                protected void onSuccess(BaseResponseModel<ConsumeResult> data) {
                    ConsumeResult consumeResult = data.data;
                    // Statuses 1 and 3 both count as success: the subscription state is re-synced
                    // before closing with a true result. Status 2 sends the user to get coins; any
                    // other status leaves the screen open with no message.
                    if (consumeResult.mStatus == 1 || consumeResult.mStatus == 3) {
                        SubscriptionSync.syncSubscription(SubscriptionActivity.this);
                        finishWithResult(true);
                    } else if (consumeResult.mStatus == 2){
                        openCoinExchange();
                    }
                }

                @Override
                protected void onAfter() {
                    super.onAfter();
                    // After finishWithResult in onSuccess the activity is already finishing, so
                    // the dialog is left to onDestroy.
                    if (isFinishing()) {
                        return;
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                protected void onOtherCode(BaseResponseModel<ConsumeResult> data) {

                }

                @Override
                protected void onFail(int code, String msg) {

                }
            });
    }

    /**
     * Wires the screen's behaviour after initViews has found the views and built goodsList. It
     * moves the banner to the page matching sources 1, 2, 3 or 5 (other sources keep the banner's
     * own start), turns the payment notice off for sources 2 and 3, subscribes to the sales
     * countdown only in free-VIP mode, attaches the click listeners and finally registers for
     * purchase results.
     */
    private void resetScreenOrientation() {
        if (fromType == 2) {
            showPaymentNotice = false;
            banner.setIndex(2);
        } else if (fromType == 1){
            banner.setIndex(1);
        } else if (fromType == 3){
            showPaymentNotice = false;
            banner.setIndex(3);
        } else if (fromType == 5) {
            banner.setIndex(5);
        }
        if (freeVipMode) {
            MultiCountdown.getInstance().addListener(this);
        }
        // 设置点击事件
        priceLayout.setOnItemClickListener(new SubscribePriceLayout.OnPriceClickListener() {
            @Override
            public void onPriceClick(View view, int index) {
                // The index comes from priceLayout and is checked against goodsList because the
                // list is replaced when Play details arrive.
                if (index >= 0 && index < goodsList.size()) {
                    SubsGoods subsGoods = goodsList.get(index);
                    selectedProductId = subsGoods.mProductId;
                    ChallengeLauncher
                        .trackEventWithParams("dialog_subscription_normal_click", "type",
                            selectedProductId);
                    //////////////////// 金币兑换VIP不用走下面内容 /////////
                    if (isGoldCoinMode()) {
                        return;
                    }
                    // Reached only outside gold-coin mode, since coin rows carry no intro texts;
                    // the title always follows the clicked item, the body only while
                    // showPaymentNotice is on.
                    introTitle.setText(subsGoods.mIntroduce);
                    if (showPaymentNotice) {
                        introContent.setText(subsGoods.mIntroduceContent);
                    }
                }
            }
        });
        // 统一点击事件
        vipConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("ok");
                // An empty list only shows a toast; it does not stop the checks below.
                if (CollectionUtils.isEmpty(goodsList)) {
                    showLongToast(R.string.sc_toast_subscription_item_not_available_country);
                }
                // The click goes on only when isFastClick returns false, and ends as soon as
                // checkNetworkAndToast returns true.
                if (selectedProductId != null && !ClickUtils.isFastClick()) {
                    if (ChatUtils.checkNetworkAndToast(SubscriptionActivity.this)) {
                        return;
                    }
                    // Gold-coin mode spends coins through the server; every other mode launches a
                    // Play subscription purchase for the selected id.
                    if (isGoldCoinMode()) {
                        setupWindow();
                    } else {
                        purchaseGoods(selectedProductId);
                    }
                }
            }
        });

        superlikeConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initViews makes this button visible only for sources 2 and 3; tapping it closes
                // with a false result.
                if (fromType == 2) {
                    trackClick("superlike");
                } else if (fromType == 3) {
                    trackClick("rewind");
                }
                finishWithResult(false);
            }
        });

        // Only source 2 lets the user tap the body text to switch between the payment notice and
        // the detailed rules; each switch also sets or clears FLAG_FULLSCREEN on API 19 and above.
        if (fromType == 2) {
            introContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPaymentNotice = !showPaymentNotice;
                    if (showPaymentNotice) {
                        introContent.setText(R.string.sc_dialog_subscription_your_payment_will);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN
                            );
                        }
                    } else {
                        introContent.setText(R.string.sc_dialog_subscription_detailed_rules);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }
                }
            });
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("cancel");
                // Source 1 reports the cancel and returns a false result; other sources go back
                // without calling setResult, so the caller receives the default cancelled result.
                if (fromType == 1) {
                    Map<String, String> datas = new HashMap<>();
                    datas.put("value", "user_cancel");
                    ChallengeLauncher.trackEventWithMap("chat_tips_like_number_pv", datas);
                    finishWithResult(false);
                } else {
                    onBackPressed();
                }
            }
        });
        // Paired with removePurchaseListener in onDestroy.
        GooglePayManager.getInstance().addPurchaseListener(this);
    }

    /**
     * Reads the launch extras and config into fields before any view is touched; initViews calls
     * it first because every later branch depends on fromType, freeVipMode, subscriptionIds and
     * bannerList. fromType defaults to 2 when the extra is missing.
     */
    private void isWindowTranslucent() {
        fromType = getIntent().getIntExtra("extras_from", 2);
        if (!isGoldCoinMode()) {
            freeVipMode = UserManager.getInstance().isReady;
        }
        // extras_user only personalises the superlike and rewind banners; extras_goods is the coin
        // list used in gold-coin mode.
        UserMatchModel likeModel = (UserMatchModel) getIntent().getSerializableExtra("extras_user");
        vipGoodsList =  (List<VIPGoods>) getIntent().getSerializableExtra("extras_goods");
        goodsResponses = new HashMap<>();
        subscriptionIds = new ArrayList<>();

        // Ids are added in config order, so a repeated id appears twice in subscriptionIds while
        // the map keeps the later entry.
        List<SubGoodsResponse> subGoodsList = ChallengeConfig.getSubGoodsList(this);
        if (!CollectionUtils.isEmpty(subGoodsList)) {
            for (SubGoodsResponse config : subGoodsList) {
                goodsResponses.put(config.subscriptionId, config);
                subscriptionIds.add(config.subscriptionId);
            }
        } else {
            // Without config these three ids are queried and goodsResponses stays empty, so no
            // item gets a priority or default flag from config.
            subscriptionIds.add("vip_1_week_no_free");
            subscriptionIds.add("vip_1_month_no_free");
            subscriptionIds.add("vip_6_months");
        }

        VIPSalesBean salesInfo = ChallengeConfig.getVipSalesInfo(this);
        // Free-VIP mode swaps the ids for the sales list only when more than one id was collected;
        // the fallback always gives three, so it can be swapped too. Sales entries also go into
        // goodsResponses, replacing config entries with the same id.
        if (freeVipMode && subscriptionIds.size() > 1 && salesInfo != null && salesInfo.mSubscriptionList != null) {
            subscriptionIds.clear();
            for (SubGoodsResponse config : salesInfo.mSubscriptionList) {
                goodsResponses.put(config.subscriptionId, config);
                subscriptionIds.add(config.subscriptionId);
            }
        }

        bannerList = SubscriptionBanners.createBanners();
        // In free-VIP mode every banner gets white title, countdown and description colours, and
        // its type is set to its position as found by indexOf, so the third banner gets type 2.
        for (BannerModel bannerModel : bannerList) {
            if (freeVipMode) {
                //// 免费VIP页面Banner文案都是白色：标题、倒计时、描述
                int color = R.color.text_color_white;
                bannerModel.titleColorRes = color;
                bannerModel.countdownColorRes = color;
                bannerModel.descriptionColorRes = color;
                bannerModel.type = bannerList.indexOf(bannerModel);
            }
        }
        // get(2) and get(3) expect createBanners to return at least four banners; the indexes
        // match the banner pages chosen for sources 2 and 3 in resetScreenOrientation.
        if (likeModel != null) {
            if (fromType == 2) {
                BannerModel bannerModel = bannerList.get(2);
                bannerModel.avatar = likeModel.headImg;
                bannerModel.userName = getString(R.string.sc_dialog_subscription_out_of_super_likes);
                bannerModel.subsTips = String.format(getString(R.string.sc_dialog_subscription_out_of_superlikes_dont_miss), likeModel.userName);
            } else if(fromType == 3) {
                BannerModel bannerModel = bannerList.get(3);
                bannerModel.avatar = likeModel.headImg;
                bannerModel.userName = getString(R.string.sc_dialog_subscription_out_of_rewinds);
                bannerModel.subsTips = String.format(getString(R.string.sc_dialog_subscription_out_of_rewinds_dont_miss), likeModel.userName);
            }
        }
        // Page views are reported only here, after freeVipMode is known, since sources 6 and 9 use
        // it to pick the event.
        reportPageView();
    }

    /**
     * Source 8 is the only gold-coin case, and freeVipMode is never set while it holds.
     */
    private boolean isGoldCoinMode() {
        return fromType == 8;
    }

    /**
     * Coin goods have no Play product, so gold-coin mode skips the query. A null or empty answer
     * leaves the placeholder rows as they are; otherwise onSkuDetailsLoaded replaces them.
     */
    private void loadSkuDetails() {
        if (isGoldCoinMode()) {
            return;
        }
        GooglePayManager.getInstance().querySkuDetails(
            subscriptionIds,
            "subs",
            new GooglePayManager.SkuDetailsCallback() {
                @Override
                public void onSkuDetails(List<SkuDetails> skuDetails) {
                    if (CollectionUtils.isEmpty(skuDetails)) {
                        return;
                    }
                    onSkuDetailsLoaded(skuDetails);
                }
            });
    }

    @Override
    public void initViews() {
        // Must run first: the title, visibility and goods branches below read fromType,
        // freeVipMode, vipGoodsList and bannerList that it sets.
        isWindowTranslucent();

        ActivityUtils.enableStatusBarTransparent(this);
        TextView titleView = findViewById(R.id.tv_subscribe_title);
        titleView.setText(
            PackageInfo.isCamSelfie(this) ?
            R.string.sc_text_subscription_become_sweet_chat_VIP :
            R.string.sc_text_subscription_become_VIP
        );

        banner = findViewById(R.id.sb_subscribe_banner);
        priceLayout = findViewById(R.id.spl_subscribe_price);

        vipConfirmButton = findViewById(R.id.tv_subscribe_vip_confirm);
        //// top banner area
        View divider = findViewById(R.id.view_subscribe_confirm_divider);
        View bannerContainer = findViewById(R.id.ll_subscribe_top_bg_container);
        View bannerBg = findViewById(R.id.ll_subscribe_top_bg);
        //// top superlike vip Btn area
        superlikeConfirmButton = findViewById(R.id.tv_subscribe_superlike_confirm);
        //// description area
        introTitle = findViewById(R.id.tv_subscribe_intro_title);
        introContent = findViewById(R.id.tv_subscribe_intro_content);
        //// last cancel
        cancelButton = findViewById(R.id.tv_subscribe_cancel);
        //// gold coin redeem VIP
        TextView goldCoinBalance = findViewById(R.id.tv_subscribe_gold_coin_balance);
        //// Price items round
        discountText = findViewById(R.id.tv_subscribe_vip_discount);

        TextView priceSalesTipView = findViewById(R.id.tv_subscribe_price_sales_tip);
        salesPrice = findViewById(R.id.tv_subscribe_price_sales);
        TextView vipSales = findViewById(R.id.tv_subscribe_vip_sales);

        // Sources 2 and 3 show the divider and the second confirm button and start the body with
        // the detailed rules; source 1 relabels cancel; source 0 retitles the first banner.
        if (fromType == 2 || fromType == 3) {
            divider.setVisibility(View.VISIBLE);
            if (fromType == 2) {
                superlikeConfirmButton.setText(R.string.sc_dialog_subscription_get_super_likes);
            } else {
                superlikeConfirmButton.setText(R.string.sc_dialog_subscription_get_rewinds);
            }
            superlikeConfirmButton.setVisibility(View.VISIBLE);
            introContent.setText(R.string.sc_dialog_subscription_detailed_rules);
        } else if (fromType == 1) {
            cancelButton.setText(R.string.sc_dialog_subscription_go_to_swipe);
        } else if (fromType == 0) {
            if (bannerList.size() > 0) {
                BannerModel bannerModel = bannerList.get(0);
                bannerModel.titleRes = R.string.sc_dialog_subscription_out_of_likes;
            }
        }
        // Free-VIP mode shows the sales price and countdown in place of the price list and intro
        // texts; the confirm button reads "--/--" until Play details arrive.
        if (freeVipMode) {
            priceSalesTipView.setVisibility(View.VISIBLE);
            salesPrice.setVisibility(View.VISIBLE);
            vipSales.setVisibility(View.VISIBLE);

            titleView.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            banner.setIndicatorSelect(ContextCompat.getDrawable(this, R.drawable.sc_shape_subscribe_indicator_white));
            banner.setIndicatorUnSelect(ContextCompat.getDrawable(this, R.drawable.sc_shape_subscribe_indicator_white_50));
            banner.setPadding(0, DisplayUtils.dp2px(this, 16), 0, DisplayUtils.dp2px(this, 16));
            priceLayout.setVisibility(View.GONE);
            vipConfirmButton.setText("--/--");

            bannerContainer.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.sc_shape_subscribe_bg_white));
            bannerBg.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.sc_icon_vip_sales_bg));

            introTitle.setVisibility(View.GONE);
            introContent.setVisibility(View.GONE);
        } else if(isGoldCoinMode()) {
            titleView.setText(R.string.sc_text_list_coins_spend_free_vip);
            vipConfirmButton.setText(R.string.sc_dialog_list_coins_spend_redeem);
            vipConfirmButton.setBackgroundResource(R.drawable.sc_shape_gradient_with_corner_24);
            cancelButton.setText(R.string.sc_dialog_list_coins_spend_cancel);
            goldCoinBalance.setVisibility(View.VISIBLE);

            introTitle.setVisibility(View.GONE);
            introContent.setVisibility(View.GONE);
            goldCoinBalance.setText(FormatUtils
                .formatNumber(UserManager.getInstance().pollTime));
        }

        // 金币兑换 VIP
        if (isGoldCoinMode() && vipGoodsList != null) {
            // Each coin item becomes a row priced in coins, with a unit text from its count and
            // period code, e.g. mNum 1 with code M uses the singular month text. Row 1 is
            // preselected, so at least two coin items are needed.
            for (VIPGoods vipGoods : vipGoodsList) {
                SubsGoods goods = new SubsGoods();
                goods.mType = "goldCoin";
                goods.mProductId = vipGoods.mGoodsNo;
                goods.mTotalPeriod = vipGoods.mNum;
                goods.mPeriodCode = vipGoods.mPeriodCode;
                goods.mUnit = getUnitText(goods.mTotalPeriod, goods.mPeriodCode);
                goods.mUnitPrice = String.valueOf(vipGoods.mPrice);
                goods.tag = vipGoods.tag;
                goodsList.add(goods);
            }
            priceLayout.setPriceList(goodsList, 1);
            selectedProductId = goodsList.get(1).mProductId;
        } else if (freeVipMode) {
            // Free-VIP mode starts with one placeholder and shows the countdown's current value
            // before the first tick arrives.
            SubsGoods goods = new SubsGoods();

            goods.mTotalPeriod = 0;
            goods.mUnit = "--";
            goods.mUnitPrice = "--/--";
            goodsList.add(goods);

            selectedProductId = goodsList.get(0).mProductId;
            salesPrice.setText(FormatUtils
                .formatDuration(MultiCountdown.getInstance().getCounter("vip_sales")));
        } else {
            // Normal mode shows one placeholder per queried id and passes -1 as the index, the
            // same value onSkuDetailsLoaded passes when no item is marked default.
            for (int i = 0; i < subscriptionIds.size(); i++) {
                SubsGoods goods = new SubsGoods();
                goods.mTotalPeriod = 0;
                goods.mUnit = "--";
                goods.mUnitPrice = "--/--";
                goodsList.add(goods);
            }
            priceLayout.setPriceList(goodsList, -1);
        }
        banner.setDatas(bannerList);

        // The dialog and views must exist before resetScreenOrientation attaches listeners and
        // before the Play query can call back.
        loadingDialog = DialogHelper.createCustomDialog(this);
        resetScreenOrientation();
        loadSkuDetails();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setLayout() {
        // Plays the dialog enter animation; finish plays the matching exit animation.
        overridePendingTransition(R.anim.anim_dialog_enter, 0);
        setContentView(R.layout.sc_activity_subscription);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the exit animation replaces the default transition on
        // every close path, including finishWithResult and the cancel button.
        overridePendingTransition(0, R.anim.anim_dialog_exit);
    }

    public void purchaseGoods(String productId) {
        // Only starts the Play flow; the outcome comes back through onPurchaseResult.
        GooglePayManager.getInstance().launchPurchase(
            this,
            "subs",
            productId);
    }

    /**
     * Years map to the month text because toTotalPeriod counts a yearly plan as twelve months, so
     * a yearly price spread over 12 reads per month. D returns the literal letter and any other
     * code an empty string.
     */
    private String getShortUnit(String periodCode) {
        if("Y".equals(periodCode)) {
            return getString(R.string.sc_dialog_subscription_mo);
        }
        if ("M".equals(periodCode)) {
            return getString(R.string.sc_dialog_subscription_mo);
        }
        if("W".equals(periodCode)) {
            return getString(R.string.sc_dialog_subscription_wk);
        }
        if ("D".equals(periodCode)) {
            return "D";
        }
        return "";
    }

    /**
     * Chooses singular or plural by count, e.g. 1 with W gives the week text and 3 with W the
     * weeks text. Y always gives the plural months text, matching the month-based total from
     * toTotalPeriod.
     */
    private String getUnitText(int count, String periodCode) {
        if("Y".equals(periodCode)) {
            return getString(R.string.sc_dialog_subscription_months);
        }
        if ("M".equals(periodCode)) {
            return getString(count > 1 ? R.string.sc_dialog_subscription_months : R.string.sc_dialog_subscription_month);
        }
        if("W".equals(periodCode)) {
            return getString(count > 1 ? R.string.sc_text_weeks : R.string.sc_text_week);
        }
        if ("D".equals(periodCode)) {
            return getString(count > 1 ? R.string.sc_text_days : R.string.sc_text_day);
        }
        return "";
    }

    /**
     * Maps the label number from a product description to a badge text: only 1 and 2 have texts,
     * anything else gives an empty string.
     */
    private String getLabelText(int label) {
        if (label == 1) {
            return getString(R.string.sc_dialog_subscription_best_value);
        }
        if (label == 2) {
            return getString(R.string.sc_dialog_subscription_most_popular);
        }
        return "";
    }

    public void finishWithResult(boolean subsResult) {
        // Every call returns RESULT_OK with the source type and success flag, so even a false
        // result here differs from a plain back press, which leaves the default cancelled result.
        // onBackPressed then closes the screen through finish.
        Intent data = new Intent();
        data.putExtra("extras_from", fromType);
        data.putExtra("extras_subs_result", subsResult);
        setResult(Activity.RESULT_OK, data);

        onBackPressed();
    }

    /**
     * periodCode是Y时返回period*12（按月计）
     * periodCode是M、W、D时直接返回period
     * 其他情况返回0
     * */
    private int toTotalPeriod(int period, String periodCode) {
        // The result feeds both the divisor for the per-unit price and the original price text in
        // onSkuDetailsLoaded.
        if("Y".equals(periodCode)) {
            return period * 12;
        }
        if ("M".equals(periodCode)) {
            return period;
        }
        if("W".equals(periodCode)) {
            return period;
        }
        if ("D".equals(periodCode)) {
            return period;
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both managers are shared singletons; removing this activity here ends the registrations
        // made in resetScreenOrientation.
        GooglePayManager.getInstance().removePurchaseListener(this);
        MultiCountdown.getInstance().removeListener(this);

        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before the reference is dropped.
        if (loadingDialog.isShowing()) {
              loadingDialog.dismiss();
        }
        loadingDialog = null;
        banner.unregisterListener();
    }

    @Override
    public void onCounterTick(String name, long value) {
        // Only the vip_sales counter matters; it keeps the sale countdown text current and ends
        // the promotion once the value reaches zero or less.
        if (salesPrice != null && "vip_sales".equals(name)) {
            salesPrice.setText(FormatUtils.formatDuration(value));
            if (value <= 0) {
                onCountdownFinished();
            }
        }
    }

    private void onCountdownFinished() {
        // Refreshes goods from the server, clears isReady so the next opening of this screen is
        // not in free-VIP mode, and closes with a false result.
        final UserBaseInfo baseInfo = UserManager.getInstance().getCurrentUser();
        SubscriptionManager manager = new SubscriptionManager(this);
        manager.fetchGoods(baseInfo.uid);
        UserManager.getInstance().isReady = false;
        finishWithResult(false);
    }

    /**
     * Turns Play subscription details into price rows. Each item's original JSON is parsed into
     * SubsGoods, its ISO 8601 period is split into count and unit, the price is spread over the
     * total period, intro texts and discount come from the trial period and description JSON, and
     * priority and default flag come from the config map. goodsList is cleared first, so the
     * placeholders vanish even if parsing stops early.
     */
    private void onSkuDetailsLoaded(List<SkuDetails> skuDetails) {
        if (!CollectionUtils.isEmpty(skuDetails)) {
            goodsList.clear();

            SubsGoods lastItem = null;
            for (int i = 0; i < skuDetails.size(); i++) {
                SkuDetails skuDetail = skuDetails.get(i);
                SubsGoods goods = JsonUtils.fromJson(skuDetail.getOriginalJson(), SubsGoods.class);
                // A null parse or an empty period returns from the whole method, not just this
                // item, so the rows built so far stay in goodsList and priceLayout is not
                // refreshed.
                if (goods == null) {
                    return;
                }
                if (TextUtils.isEmpty(goods.mSubscriptionPeriod)) {
                    return;
                }
                // 解析period
                Pattern pattern = Pattern.compile("P(\\d+)([YMWD])");
                // Play periods look like P1W, P1M, P6M or P1Y: P6M gives period 6 and code M, P1Y
                // gives 1 and Y. Without a match mPeriod and mPeriodCode keep whatever the JSON
                // parse left.
                Matcher matcher = pattern.matcher(goods.mSubscriptionPeriod);
                if(matcher.find()) {
                    goods.mPeriod = FormatUtils.parseInt(matcher.group(1));
                    goods.mPeriodCode = matcher.group(2);
                    goods.mUnit = getUnitText(goods.mPeriod, goods.mPeriodCode);
                    goods.mUnitShort = getShortUnit(goods.mPeriodCode);
                }
                // 计算总周期数
                goods.mTotalPeriod = toTotalPeriod(goods.mPeriod, goods.mPeriodCode);
                // 计算单位价格
                goods.mSinglePrice = FormatUtils
                    .formatDividedPrice(skuDetail.getPrice(), goods.mTotalPeriod, goods.mPriceCurrencyCode);
                // For P1Y the total is 12, so formatDividedPrice gets the price and 12 and the row
                // shows that result over the month short unit; for P1W the divisor is 1 and the
                // unit is the week text.
                goods.mUnitPrice = String.format("%s/%s", goods.mSinglePrice, goods.mUnitShort);
                //// intro price
                String originPrice = goods.mPrice + "/" + goods.mTotalPeriod + goods.mUnit.toLowerCase();
                // Items with a free trial get the after-trial text built from originPrice, the
                // list price over the total period with the lowercased unit, and their trial
                // period is parsed with the same pattern. Items without a trial get the fixed
                // one-month texts.
                if (!TextUtils.isEmpty(goods.mFreeTrialPeriod)) {
                    matcher = pattern.matcher(goods.mFreeTrialPeriod);
                    if(matcher.find()) {
                        goods.mFreePeriod = FormatUtils.parseInt(matcher.group(1));
                        goods.mFreePeriodCode = matcher.group(2);
                        goods.mFreeUnit = getUnitText(goods.mFreePeriod, goods.mFreePeriodCode);
                    }
                    goods.mIntroduce = String.format(getString(R.string.sc_dialog_subscription_after_trial_cancel_anytime), originPrice);
                    goods.mIntroduceContent = getString(R.string.sc_dialog_subscription_your_payment_will);
                } else {
                    goods.mIntroduce = getString(R.string.sc_dialog_subscription_1_month_cancel_anytime);
                    goods.mIntroduceContent = getString(R.string.sc_dialog_subscription_1_month_your_payment_will);
                }
                //// 解析商品描述中的折扣和标签
                try {
                    // The description is parsed as JSON holding mDiscount and mLabel; any
                    // exception while parsing or reading it is printed and the item keeps its
                    // earlier mSave and mSaleLabel.
                    SubsDescription desObj = JsonUtils.fromJson(goods.mDescription, SubsDescription.class);
                    if (desObj.mDiscount != 0) {

                        //西班牙语、葡萄牙语单独处理
                        String langauge = Locale.getDefault().getLanguage().toLowerCase();
                        // Spanish and Portuguese show the negated discount in larger text, e.g. 30
                        // becomes "-30"; other languages show 30 with a second line from the off
                        // string.
                        if ("es".equals(langauge) || "pt".equals(langauge)) {
                            //设置百分比
                            goods.mSave = String.format(getString(R.string.sc_dialog_subscription_activity_continue_xx), String.valueOf(-desObj.mDiscount));
                            discountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        } else {
                            discountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            goods.mSave = String.format(getString(R.string.sc_dialog_subscription_activity_continue_xx), String.valueOf(desObj.mDiscount))
                                    + "\n" + getString(R.string.sc_dialog_subscription_activity_continue_off);
                        }
                    }
                    // discountText is a single view, so each item that reaches this line
                    // overwrites it and the last one wins.
                    discountText.setText(goods.mSave);
                    goods.mSaleLabel = getLabelText(desObj.mLabel);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                //// 最后设置是否选中
                SubGoodsResponse subGoodsResponse = goodsResponses.get(goods.mProductId);
                // Products missing from goodsResponses keep whatever priority and selection the
                // JSON parse gave them.
                if (subGoodsResponse != null) {
                    goods.mPriority = subGoodsResponse.priority;
                    goods.mIsSelected = subGoodsResponse.isDefault == 1;
                }
                // If several items are marked default, the last one in Play's order wins both the
                // selection and the intro texts.
                if (goods.mIsSelected) {
                    lastItem = goods;
                    this.selectedProductId = lastItem.mProductId;
                    introTitle.setText(lastItem.mIntroduce);
                    introContent.setText(lastItem.mIntroduceContent);
                }
                goodsList.add(goods);
            }

            // Free-VIP mode puts only the first item's price on the confirm button, e.g. price P,
            // total 12 and unit text U give "P/12" followed by U in upper case; the hidden
            // priceLayout is not refreshed.
            if (freeVipMode) {
                //// 刷新显示价格
                salesPrice.setText(FormatUtils
                    .formatDuration(MultiCountdown.getInstance().getCounter("vip_sales")));
                String itemInfo = goodsList.get(0).mPrice + "/" + goodsList.get(0).mTotalPeriod + goodsList.get(0).mUnit.toUpperCase();
                vipConfirmButton.setText(itemInfo);
                discountText.setVisibility(View.VISIBLE);
            } else if (!CollectionUtils.isEmpty(goodsList)) {
                /*
                 * 按优先级从高到低排序，并选中默认商品
                 */
                Collections.sort(goodsList, new Comparator<SubsGoods>() {
                    @Override
                    public int compare(SubsGoods o1, SubsGoods o2) {
                        if (o1 == null || o2 == null) {
                            return 0;
                        }
                        // Subtracting sorts by descending priority, e.g. 3, 1, 2 become 3, 2, 1;
                        // equal priorities keep Play's order because Collections.sort is stable.
                        return o2.mPriority - o1.mPriority;
                    }
                });
                // indexOf finds the default item's position after sorting; with no default
                // lastItem is null and the index is -1.
                priceLayout.setPriceList(goodsList, goodsList.indexOf(lastItem));
            }
        }
    }

    @Override
    public void onPurchaseResult(boolean success, int code, Purchase purchase) {
        // Results for a screen that is already finishing are ignored. Success shows a toast and
        // closes with a true result; failure only shows an error toast and keeps the screen open.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (success) {
            showLongToast(R.string.sc_dialog_subscription_purchase_done);
            finishWithResult(true);
        } else {
            showLongToast(R.string.sc_dialog_subscription_sorry_error);
        }
    }

    /**
     * Sends one page-view event chosen by source; sources 6 and 9 use the promotion event in
     * free-VIP mode, source 9 sends nothing outside it, and source 8 or any unlisted value sends
     * nothing.
     */
    private void reportPageView() {
        if (fromType == 1) {
            ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_pv", "from", "who_like_me");
        } else if (fromType == 6) {
            if (freeVipMode) {
                ChallengeLauncher.trackEventWithParams("social_dialog_free_vip_promotion_pv", "from", "profile");
            } else {
                ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_pv", "from", "profile");
            }
        } else if (fromType == 0) {
            ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_pv", "from", "like");
        } else if (fromType == 2) {
            ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_pv", "from", "superlike");
        } else if (fromType == 3) {
            ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_pv", "from", "rewind");
        } else if (fromType == 5) {
            ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_pv", "from", "filter_gender");
        } else if (fromType == 9) {
            if (freeVipMode) {
                ChallengeLauncher.trackEventWithParams("social_dialog_free_vip_promotion_pv", "from", "main_page");
            }
        }
    }

    private void openCoinExchange() {
        // Shared by the balance check and the status 2 answer in setupWindow.
        DialogHelper.showNotEnoughCoinsDialog(this, "subscription_exchange");
    }

    private void trackClick(String click) {
        // Uses the same source names as reportPageView; sources without a name, such as 8, send
        // only the click key. The event name follows free-VIP mode rather than the source.
        Map<String, String> map = new HashMap<>();
        if (fromType == 1) {
            map.put("from", "who_like_me");
        } else if (fromType == 6) {
            map.put("from", "profile");
        } else if (fromType == 0) {
            map.put("from", "like");
        } else if (fromType == 2) {
            map.put("from", "superlike");
        } else if (fromType == 3) {
            map.put("from", "rewind");
        } else if (fromType == 5) {
            map.put("from", "filter_gender");
        } else if (fromType == 9) {
            map.put("from", "main_page");
        }
        map.put("click", click);

        if (freeVipMode && !isGoldCoinMode()) {
            ChallengeLauncher.trackEventWithMap("social_dialog_free_vip_promotion_click", map);
        } else {
            ChallengeLauncher.trackEventWithMap("dialog_subscription_normal_click", map);
        }
    }
}
