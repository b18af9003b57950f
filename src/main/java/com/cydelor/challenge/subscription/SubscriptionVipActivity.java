/*
 * Shows a VIP offer screen that sells either billing-library subscriptions or, when the entry
 * source is 8, goods paid for with coins. initViews drives setup. It first reads intent extras and
 * configuration into fields, then binds views and fills subsGoods with display items. It then
 * wires the click handlers and queries subscription details, whose callback rebuilds subsGoods
 * with parsed prices. A tile or confirm click sets selectedGoodsId and reaches purchaseSelected,
 * which launches a subscription purchase or posts a coin-consume request. A successful purchase or
 * consume ends in finishWithResult(true), which returns the source and the success flag to the
 * caller.
 */
package com.cydelor.challenge.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.GooglePayManager;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.MultiCountdown;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.SubscriptionBanners;
import com.cydelor.challenge.util.SubscriptionSync;
import com.cydelor.challenge.server.model.ConsumeResult;
import com.cydelor.challenge.server.model.VIPGoods;
import com.cydelor.challenge.server.model.VIPSalesBean;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.server.response.SubGoodsResponse;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.DisplayUtils;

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
 * The unchecked suppression covers the cast of the serializable goods extra to List<VIPGoods>. The
 * class listens to MultiCountdown ticks for the sale countdown and to GooglePayManager purchase
 * results. Both are registered during setup and removed in onDestroy.
 */
@SuppressWarnings("unchecked")
public class SubscriptionVipActivity extends BaseActivity<BaseActivityInfo>
        implements MultiCountdown.CounterListener, GooglePayManager.PurchaseListener {

    /**
     * Entry source from the extras_from intent extra, defaulting to 2. It selects the banner
     * index, texts and tracking values, and the value 8 turns on coin mode.
     */
    private int from;
    private TextView sixMonthPrice, oneMonthTitle, oneMonthPrice, cancelButton, introTitle, introContent, discountText, priceSales, discountTag;
    /**
     * Set from UserManager.isReady on entry, and only outside coin mode. When true, the layout
     * switches to the sale variant with a countdown and a single confirm price.
     */
    private boolean freeVip;

    private SubscriptionBanner banner;
    private FrameLayout confirmLayout;
    private RelativeLayout oneMonthLayout;
    private RelativeLayout sixMonthLayout;
    private TextView confirmButton;
    /**
     * Starts true and is set false for sources 2 and 3. For source 2, each tap on the intro text
     * flips it and swaps that text and the fullscreen flag.
     */
    private boolean paymentNoteShown = true;
    /**
     * Product id used by the next purchase or coin consume. It stays null until a coin item, a
     * default item or a tile with a product id is chosen, and purchaseSelected stops while it is
     * null.
     */
    private String selectedGoodsId;
    private Dialog loadingDialog;
    /**
     * Server-configured subscription entries keyed by subscription id. applySkuDetails reads
     * priority and isDefault from here by product id.
     */
    private HashMap<String, SubGoodsResponse> goodsResponses;
    /**
     * Ids passed to the details query, in config order, or the three built-in ids when no config
     * is stored.
     */
    private ArrayList<String> subscriptionIds;
    /**
     * Items the views read by index: index 1 feeds the one-month tile, index 2 the six-month tile
     * and index 0 the free-VIP confirm price.
     */
    private List<SubsGoods> subsGoods = new ArrayList<>();
    /**
     * Goods from the extras_goods extra; only the coin-mode paths read them.
     */
    private List<VIPGoods> vipGoods;
    private List<BannerModel> banners = new ArrayList<>();

    /**
     * Spends coins on the selected goods instead of opening the billing flow, and is reached only
     * from purchaseSelected in coin mode. It checks the balance against the goods price, then
     * posts a signed consume request and acts on the returned status.
     */
    private void setupWindow() {
        UserBaseInfo currentUserInfo = UserManager.getInstance().getCurrentUser();

        ChallengeLauncher.trackEventWithParams("social_dialog_redeem_vip_pv", "user_action", selectedGoodsId);
        // If selectedGoodsId matches none of vipGoods, the loop ends without the balance check and
        // the request is still sent.
        for (VIPGoods goods : vipGoods) {
            if (goods.mGoodsNo.equals(selectedGoodsId)) {
                // Example: a pollTime of 100 and a price of 300 give -200, below -150, so the
                // exchange dialog opens. A pollTime of 200 gives -100, and the request proceeds.
                if (UserManager.getInstance().pollTime - goods.mPrice < -150) {
                    openExchange();
                    return;
                }
                break;
            }
        }

        // Dismissed in onAfter below unless the activity is already finishing, in which case
        // onDestroy dismisses it.
        loadingDialog.show();

        // The hash comes from UserManager.signUrl over the same path the request targets, with the
        // user's uid filled in. The language is taken from the device locale.
        String path = String.format(Locale.ENGLISH, "/user/%s/coin/consume", currentUserInfo.uid);
        final String hash = UserManager.signUrl(path);
        String language = Locale.getDefault().getLanguage();
        String platform_uid = currentUserInfo.uid;

        // The uid is sent twice, once as the path user and once as platform_uid.
        ApiFactory.createApiService()
                .consumeCoin(currentUserInfo.uid,
                        selectedGoodsId,
                        language,
                        platform_uid,
                        hash)
                .enqueue(new ApiCallback<BaseResponseModel<ConsumeResult>>() {
                    @Override
                    protected void onAfter() {
                        super.onAfter();
                        if (!isFinishing()) {
                            if (loadingDialog.isShowing()) {
                                SubscriptionVipActivity.this.loadingDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    protected void onFail(int errorCode, String errorMessage) {
                    }

                    @Override
                    protected void onSuccess(BaseResponseModel<ConsumeResult> model) {
                        ConsumeResult result = model.data;

                        // Status 1 or 3 syncs the subscription state and closes the screen with a
                        // true result. Status 2 opens the exchange dialog, and any other status
                        // changes nothing here.
                        if (result.mStatus == 1 || result.mStatus == 3) {
                            SubscriptionSync.syncSubscription(SubscriptionVipActivity.this);
                            finishWithResult(true);
                        } else if (result.mStatus == 2) {
                            openExchange();
                        }
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<ConsumeResult> model) {
                    }
                });
    }

    /**
     * Steps run in a fixed order. isWindowTranslucent runs first because the fields it sets drive
     * every branch below. The loading dialog is created before resetScreenOrientation attaches the
     * clicks that can reach setupWindow. The details query runs last, once every view it updates
     * is bound.
     */
    @Override
    public void initViews() {
        isWindowTranslucent();

        ActivityUtils.enableStatusBarTransparent(this);
        TextView title = findViewById(R.id.tv_subscribe_title);
        title.setText(PackageInfo.isCamSelfie(this)? R.string.sc_text_subscription_become_sweet_chat_VIP: R.string.sc_text_subscription_become_VIP);
        banner = findViewById(R.id.sb_subscribe_banner);
        confirmButton = findViewById(R.id.tv_subscribe_vip_confirm);
        discountTag = findViewById(R.id.tv_discount_tag);
        View subBgContainer = findViewById(R.id.ll_subscribe_top_bg_container);
        View subBg = findViewById(R.id.ll_subscribe_top_bg);
        sixMonthPrice = findViewById(R.id.tv_six_months_and_price);
        oneMonthTitle = findViewById(R.id.tv_one_month);
        oneMonthPrice = findViewById(R.id.tv_one_month_price);
        sixMonthLayout = findViewById(R.id.rl_six_month_vip);
        oneMonthLayout = findViewById(R.id.rl_one_month_vip);
        introTitle = findViewById(R.id.tv_subscribe_intro_title);
        introContent = findViewById(R.id.tv_subscribe_intro_content);
        cancelButton = findViewById(R.id.tv_subscribe_cancel);
        discountText = findViewById(R.id.tv_subscribe_vip_discount);
        TextView coinBalanceText = findViewById(R.id.tv_subscribe_gold_coin_balance);
        TextView priceSaleTip = findViewById(R.id.tv_subscribe_price_sales_tip);
        priceSales = findViewById(R.id.tv_subscribe_price_sales);
        confirmLayout = findViewById(R.id.fl_confirm);
        TextView vipSale = findViewById(R.id.tv_subscribe_vip_sales);

        // 设置文字
        if (from == 1) {
            cancelButton.setText(R.string.sc_dialog_subscription_go_to_swipe);
        } else if (from == 0 && banners.size() > 0) {
            banners.get(0).titleRes = R.string.sc_dialog_subscription_out_of_likes;
        }

        // Free-VIP hides both tiles and the intro texts, shows the sale countdown views, and
        // restyles the title, indicators and backgrounds in white. Coin mode instead swaps the
        // title and cancel texts and shows the balance.
        confirmLayout.setVisibility(freeVip ? View.VISIBLE : View.GONE);
        if (freeVip) {
            sixMonthLayout.setVisibility(View.GONE);
            oneMonthLayout.setVisibility(View.GONE);
            priceSaleTip.setVisibility(View.VISIBLE);
            priceSales.setVisibility(View.VISIBLE);
            vipSale.setVisibility(View.VISIBLE);
            title.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            banner.setIndicatorSelect(ContextCompat.getDrawable(this, R.drawable.sc_shape_subscribe_indicator_white));
            banner.setIndicatorUnSelect(ContextCompat.getDrawable(this, R.drawable.sc_shape_subscribe_indicator_white_50));
            banner.setPadding(0, DisplayUtils.dp2px(this, 16), 0, DisplayUtils.dp2px(this, 16));
            subBgContainer.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.sc_shape_subscribe_bg_white));
            subBg.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.sc_icon_vip_sales_bg));
            introTitle.setVisibility(View.GONE);
            introContent.setVisibility(View.GONE);
        } else if (isCoinMode()) {
            title.setText(R.string.sc_text_list_coins_spend_free_vip);
            cancelButton.setText(R.string.sc_dialog_list_coins_spend_cancel);
            coinBalanceText.setVisibility(View.VISIBLE);
            introTitle.setVisibility(View.GONE);
            introContent.setVisibility(View.GONE);
            // The balance shown is UserManager.pollTime, the same value setupWindow compares
            // against goods prices.
            coinBalanceText.setText(FormatUtils.formatNumber(UserManager.getInstance().pollTime));
        }

        // 设置数据
        if (isCoinMode() && vipGoods != null) {
            for (VIPGoods goods : vipGoods) {
                SubsGoods subsGoods = new SubsGoods();
                subsGoods.mType = "goldCoin";
                subsGoods.mProductId = goods.mGoodsNo;
                subsGoods.mTotalPeriod = goods.mNum;
                subsGoods.mPeriodCode = goods.mPeriodCode;
                subsGoods.mUnit = getUnitText(subsGoods.mTotalPeriod, subsGoods.mPeriodCode);
                subsGoods.mUnitPrice = String.valueOf(goods.mPrice);
                subsGoods.tag = goods.tag;
                this.subsGoods.add(subsGoods);
            }
            selectedGoodsId = this.subsGoods.get(1).mProductId;
        } else if (freeVip) {
            SubsGoods subsGoods = new SubsGoods();
            subsGoods.mTotalPeriod = 0;
            subsGoods.mUnit = "--";
            subsGoods.mUnitPrice = "--/--";
            this.subsGoods.add(subsGoods);
            selectedGoodsId = this.subsGoods.get(0).mProductId;

            priceSales.setText(FormatUtils.formatDuration(MultiCountdown.getInstance().getCounter("vip_sales")));
        } else {
            for (int i = 0, size = subscriptionIds.size(); i < size; i++) {
                SubsGoods subsGoods = new SubsGoods();
                subsGoods.mTotalPeriod = 0;
                subsGoods.mUnit = "--";
                subsGoods.mUnitPrice = "--/--";
                this.subsGoods.add(subsGoods);
            }
        }

        banner.setDatas(banners);
        loadingDialog = DialogHelper.createCustomDialog(this);
        resetScreenOrientation();

        querySkuDetails();
    }

    /**
     * Loads everything the views depend on: entry source, free-VIP flag, coin goods, subscription
     * ids with their config, and banner models. It then reports the page view.
     */
    private void isWindowTranslucent() {
        from = getIntent().getIntExtra("extras_from", 2);

        // In coin mode freeVip keeps its false default, so the free-VIP and coin branches do not
        // mix.
        if (!isCoinMode()) {
            freeVip = UserManager.getInstance().isReady;
        }

        UserMatchModel user = (UserMatchModel) getIntent().getSerializableExtra("extras_user");
        vipGoods = (List<VIPGoods>) getIntent().getSerializableExtra("extras_goods");
        goodsResponses = new HashMap<>();
        subscriptionIds = new ArrayList<>();

        // Config entries supply both the query ids, in stored order, and the priority and default
        // values merged later by product id. With no config, three fixed ids are queried and
        // applySkuDetails finds no config entry for them.
        List<SubGoodsResponse> subGoodsResponses = ChallengeConfig.getSubGoodsList(this);
        if (!CollectionUtils.isEmpty(subGoodsResponses)) {
            for (SubGoodsResponse goodsResponse : subGoodsResponses) {
                goodsResponses.put(goodsResponse.subscriptionId, goodsResponse);
                subscriptionIds.add(goodsResponse.subscriptionId);
            }
        } else {
            subscriptionIds.add("vip_1_week_no_free");
            subscriptionIds.add("vip_1_month_no_free");
            subscriptionIds.add("vip_6_months");
        }

        VIPSalesBean vipSalesInfo = ChallengeConfig.getVipSalesInfo(this);
        // In free-VIP, with more than one id and a sale list present, the sale list replaces the
        // query ids. Its entries are put into goodsResponses and override config entries with the
        // same id.
        if (freeVip && subscriptionIds.size() > 1 && vipSalesInfo != null && vipSalesInfo.mSubscriptionList != null) {
            subscriptionIds.clear();
            for (SubGoodsResponse response : vipSalesInfo.mSubscriptionList) {
                goodsResponses.put(response.subscriptionId, response);
                subscriptionIds.add(response.subscriptionId);
            }
        }

        // In free-VIP each banner gets white colors and its list index as its type; the third
        // banner, for example, gets type 2.
        banners = SubscriptionBanners.createBanners();
        for (BannerModel bannerModel : banners) {
            if (freeVip) {
                bannerModel.titleColorRes = R.color.text_color_white;
                bannerModel.countdownColorRes = R.color.text_color_white;
                bannerModel.descriptionColorRes = R.color.text_color_white;
                bannerModel.type = banners.indexOf(bannerModel);
            }
        }

        // Sources 2 and 3 fill the banner at that same index with the passed user's avatar and
        // name. Because indexes 2 and 3 are used directly, createBanners must return at least four
        // models for these sources.
        if (user != null) {
            if (from == 2) {
                BannerModel model = banners.get(2);
                model.avatar = user.headImg;
                model.userName = getString(R.string.sc_dialog_subscription_out_of_super_likes);
                model.subsTips = String.format(getString(R.string.sc_dialog_subscription_out_of_superlikes_dont_miss), user.userName);
            } else if (from == 3) {
                BannerModel model = banners.get(3);
                model.avatar = user.headImg;
                model.userName = getString(R.string.sc_dialog_subscription_out_of_rewinds);
                model.subsTips = String.format(getString(R.string.sc_dialog_subscription_out_of_rewinds_dont_miss), user.userName);
            }
        }

        trackEntry();
    }

    @Override
    protected void initData() {
    }

    /**
     * 是否为金币购买会员模式
     */
    private boolean isCoinMode() {
        return this.from == 8;
    }

    /**
     * Skipped in coin mode, where prices come from vipGoods. Only a non-empty result reaches
     * applySkuDetails, so after an empty result the '--' items remain.
     */
    private void querySkuDetails() {
        if (isCoinMode()) {
            return;
        }

        GooglePayManager.getInstance().querySkuDetails(subscriptionIds, BillingClient.SkuType.SUBS, new GooglePayManager.SkuDetailsCallback() {
            @Override
            public void onSkuDetails(List<SkuDetails> skuDetailsList) {
                if ((!CollectionUtils.isEmpty(skuDetailsList))) {
                    applySkuDetails(skuDetailsList);
                }
            }
        });
    }

    /**
     * Replaces subsGoods with items parsed from each detail's original JSON and derives their
     * period, unit and price texts. It merges priority and default flags from goodsResponses, then
     * binds prices to the views. Free-VIP shows item 0 on the confirm button. Otherwise the list
     * is sorted by priority and items 1 and 2 go to the tiles.
     */
    private void applySkuDetails(List<SkuDetails> skuDetailsList) {
        if (CollectionUtils.isEmpty(skuDetailsList)) {
            return;
        }

        // The list is cleared before parsing. An item that fails to parse or has no subscription
        // period ends the method, keeping only earlier items and skipping the view binding.
        subsGoods.clear();
        for (int i = 0, size = skuDetailsList.size(); i < size; i++) {
            SkuDetails skuDetails = skuDetailsList.get(i);
            SubsGoods subsGoodsItem = JsonUtils.fromJson(skuDetails.getOriginalJson(), SubsGoods.class);
            if (subsGoodsItem == null) {
                return;
            }
            if (TextUtils.isEmpty(subsGoodsItem.mSubscriptionPeriod)) {
                return;
            }
            // The period is matched as an ISO 8601 duration: 'P6M' gives mPeriod 6 and code M, and
            // 'P1Y' gives 1 and Y. A string with no match leaves the period, code and unit fields
            // unset here.
            Pattern patternLine = Pattern.compile("P(\\d+)([YMWD])");
            String line = subsGoodsItem.mSubscriptionPeriod;
            Matcher matcherLine = patternLine.matcher(line);
            if (matcherLine.find()) {
                subsGoodsItem.mPeriod = FormatUtils.parseInt(matcherLine.group(1));
                subsGoodsItem.mPeriodCode = matcherLine.group(2);
                subsGoodsItem.mUnit = getUnitText(subsGoodsItem.mPeriod, subsGoodsItem.mPeriodCode);
                subsGoodsItem.mUnitShort = getUnitShort(subsGoodsItem.mPeriodCode);
            }

            // mTotalPeriod is 12 times the period for years and the period itself otherwise, so
            // 'P1Y' gives 12 and 'P1W' gives 1. It goes with the raw price and currency code to
            // formatDividedPrice, and the unit price is that result, a '/' and the short unit.
            subsGoodsItem.mTotalPeriod = totalMonths(subsGoodsItem.mPeriod, subsGoodsItem.mPeriodCode);
            subsGoodsItem.mSinglePrice = FormatUtils.formatDividedPrice(skuDetails.getPrice(), subsGoodsItem.mTotalPeriod, subsGoodsItem.mPriceCurrencyCode);
            subsGoodsItem.mUnitPrice = String.format("%s/%s", subsGoodsItem.mSinglePrice, subsGoodsItem.mUnitShort);

            // Joins the price, total period and lower-cased unit; for example, '$4.99', 1 and
            // 'Month' give '$4.99/1month'.
            String priceInfo = subsGoodsItem.mPrice + "/" + subsGoodsItem.mTotalPeriod + subsGoodsItem.mUnit.toLowerCase();
            // With a free trial, the trial period is parsed the same way and the intro texts use
            // the trial wording with priceInfo inserted. Without one, the fixed one-month wording
            // is used.
            if (!TextUtils.isEmpty(subsGoodsItem.mFreeTrialPeriod)) {
                String freeTrialLine = subsGoodsItem.mFreeTrialPeriod;
                Matcher freeTrialMatcher = patternLine.matcher(freeTrialLine);
                if (freeTrialMatcher.find()) {
                    subsGoodsItem.mFreePeriod = FormatUtils.parseInt(freeTrialMatcher.group(1));
                    subsGoodsItem.mFreePeriodCode = freeTrialMatcher.group(2);
                    subsGoodsItem.mFreeUnit = getUnitText(subsGoodsItem.mFreePeriod, subsGoodsItem.mFreePeriodCode);
                }
                subsGoodsItem.mIntroduce = String.format(getString(R.string.sc_dialog_subscription_after_trial_cancel_anytime), priceInfo);
                subsGoodsItem.mIntroduceContent = getString(R.string.sc_dialog_subscription_your_payment_will);
            } else {
                subsGoodsItem.mIntroduce = getString(R.string.sc_dialog_subscription_1_month_cancel_anytime);
                subsGoodsItem.mIntroduceContent = getString(R.string.sc_dialog_subscription_1_month_your_payment_will);
            }
            // The description field holds JSON with a discount and a label. A non-zero discount
            // becomes the save text. Spanish and Portuguese locales get the negated number in
            // larger text, so 30 becomes '-30'. Other locales get '30' followed by the 'off'
            // string. Any exception is printed, and the item is still added without these values.
            try {
                SubsDescription subsDescription = JsonUtils.fromJson(subsGoodsItem.mDescription, SubsDescription.class);
                if (subsDescription.mDiscount != 0) {
                    String languageCode = Locale.getDefault().getLanguage().toLowerCase();
                    if ("es".equals(languageCode) || "pt".equals(languageCode)) {
                        subsGoodsItem.mSave = String.format(getString(R.string.sc_dialog_subscription_activity_continue_xx), String.valueOf(-subsDescription.mDiscount));
                        discountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    } else {
                        discountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        subsGoodsItem.mSave = String.format(getString(R.string.sc_dialog_subscription_activity_continue_xx), String.valueOf(subsDescription.mDiscount)) + " " + getString(R.string.sc_dialog_subscription_activity_continue_off);
                    }
                }
                // Both discount views are overwritten for each item, so the last item's save text
                // stays on screen.
                discountText.setText(subsGoodsItem.mSave);
                discountTag.setText(subsGoodsItem.mSave);
                subsGoodsItem.mSaleLabel = getSaleLabel(subsDescription.mLabel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Config is matched by product id. If several items are marked default, the last one
            // in result order sets selectedGoodsId and the intro texts.
            SubGoodsResponse subGoodsResponse = goodsResponses.get(subsGoodsItem.mProductId);
            if (subGoodsResponse != null) {
                subsGoodsItem.mPriority = subGoodsResponse.priority;
                subsGoodsItem.mIsSelected = subGoodsResponse.isDefault == 1;
            }

            if (subsGoodsItem.mIsSelected) {
                selectedGoodsId = subsGoodsItem.mProductId;
                introTitle.setText(subsGoodsItem.mIntroduce);
                introContent.setText(subsGoodsItem.mIntroduceContent);
            }
            subsGoods.add(subsGoodsItem);
        }

        // Free-VIP takes item 0 in the order the query returned, unsorted, and shows its price
        // with the upper-cased unit on the confirm button.
        if (freeVip) {
            priceSales.setText(FormatUtils.formatDuration(MultiCountdown.getInstance().getCounter("vip_sales")));
            final String priceInfo = subsGoods.get(0).mPrice + "/" + subsGoods.get(0).mTotalPeriod + subsGoods.get(0).mUnit.toUpperCase();
            confirmButton.setText(priceInfo);
            discountText.setVisibility(View.VISIBLE);
        } else {
            if (CollectionUtils.isEmpty(subsGoods)) {
                return;
            }
            // Sorts by descending priority, so priorities 1, 3 and 2 end up as 3, 2, 1. Null items
            // compare as equal.
            Collections.sort(subsGoods, new Comparator<SubsGoods>() {
                @Override
                public int compare(SubsGoods o1, SubsGoods o2) {
                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    return o2.mPriority - o1.mPriority;
                }
            });
            // Index 1 fills the one-month tile and index 2 the six-month tile, whatever their
            // actual periods, and the months string is appended to both.
            if (subsGoods.size() > 1) {
                oneMonthTitle.setText(String.valueOf(subsGoods.get(1).mPeriod) + " " + getString(R.string.sc_dialog_subscription_months));
                oneMonthPrice.setText(subsGoods.get(1).mPrice);
            }
            if (subsGoods.size() > 2) {
                sixMonthPrice.setText(subsGoods.get(2).mPeriod + " " + getString(R.string.sc_dialog_subscription_months) + " " + subsGoods.get(2).mPrice);
            }
        }
    }

    /**
     * 年换算为月，其余单位保持原数量
     */
    private int totalMonths(int period, String code) {
        // Unknown or null codes return 0; for example, (2, Y) gives 24 and (3, W) gives 3.
        if ("Y".equals(code)) {
            return period * 12;
        } else if ("M".equals(code)) {
            return period;
        } else if ("W".equals(code)) {
            return period;
        } else if ("D".equals(code)) {
            return period;
        }
        return 0;
    }

    /**
     * Returns the long unit string. Years always use the months string. Months, weeks and days use
     * the singular for a period of 1 or less and the plural above 1, and unknown codes give an
     * empty string.
     */
    private String getUnitText(int period, String code) {
        if ("Y".equals(code)) {
            return getString(R.string.sc_dialog_subscription_months);
        } else if ("M".equals(code)) {
            return period > 1 ? getString(R.string.sc_dialog_subscription_months) : getString(R.string.sc_dialog_subscription_month);
        } else if ("W".equals(code)) {
            return period > 1 ? getString(R.string.sc_text_weeks) : getString(R.string.sc_text_week);
        } else if ("D".equals(code)) {
            return period > 1 ? getString(R.string.sc_text_days) : getString(R.string.sc_text_day);
        }
        return "";
    }

    /**
     * Returns the short unit placed after the '/' in unit prices. Years and months share the mo
     * string, weeks use wk, days use the literal 'D', and anything else gives an empty string.
     */
    private String getUnitShort(String code) {
        if ("Y".equals(code)) {
            return getString(R.string.sc_dialog_subscription_mo);
        } else if ("M".equals(code)) {
            return getString(R.string.sc_dialog_subscription_mo);
        } else if ("W".equals(code)) {
            return getString(R.string.sc_dialog_subscription_wk);
        } else if ("D".equals(code)) {
            return "D";
        }
        return "";
    }

    /**
     * Maps the description label to its badge text; values other than 1 and 2 give an empty
     * string.
     */
    private String getSaleLabel(int label) {
        switch (label) {
            case 1:// best_value;
                return getString(R.string.sc_dialog_subscription_best_value);
            case 2:// most_popular;
                return getString(R.string.sc_dialog_subscription_most_popular);
            default:
                break;
        }
        return "";
    }

    /**
     * 按入口来源上报页面展示
     */
    private void trackEntry() {
        // Source 6 reports the promotion event in free-VIP and the normal event otherwise. Source
        // 9 reports only in free-VIP, and sources outside the listed ones, 8 included, report
        // nothing.
        if (from == 1) {
            ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_pv", "from", "who_like_me");
        } else if (from == 6) {
            if (freeVip) {
                ChallengeLauncher.trackEventWithParams("social_dialog_free_vip_promotion_pv", "from", "profile");
            } else {
                ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_pv", "from", "profile");
            }
        } else if (from == 0) {
            ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_pv", "from", "like");
        } else if (from == 2) {
            ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_pv", "from", "superlike");
        } else if (from == 3) {
            ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_pv", "from", "rewind");
        } else if (from == 5) {
            ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_pv", "from", "filter_gender");
        } else if (from == 9) {
            if (freeVip) {
                ChallengeLauncher.trackEventWithParams("social_dialog_free_vip_promotion_pv", "from", "main_page");
            }
        }
    }

    /**
     * Uses the same source names as trackEntry and sends no from value for other sources. The
     * promotion click event is chosen only for free-VIP outside coin mode.
     */
    private void trackClick(String clickValue) {
        Map<String, String> params = new HashMap<>();
        if (from == 1) {
            params.put("from", "who_like_me");
        } else if (from == 6) {
            params.put("from", "profile");
        } else if (from == 0) {
            params.put("from", "like");
        } else if (from == 2) {
            params.put("from", "superlike");
        } else if (from == 3) {
            params.put("from", "rewind");
        } else if (from == 5) {
            params.put("from", "filter_gender");
        } else if (from == 9) {
            params.put("from", "main_page");
        }

        params.put("click", clickValue);

        if (freeVip && !isCoinMode()) {
            ChallengeLauncher.trackEventWithMap("social_dialog_free_vip_promotion_click", params);
        } else {
            ChallengeLauncher.trackEventWithMap("dialog_subscription_normal_click", params);
        }
    }

    /**
     * Opens the not-enough-coins dialog tagged subscription_exchange. It is used by the balance
     * check in setupWindow and by consume status 2.
     */
    private void openExchange() {
        DialogHelper.showNotEnoughCoinsDialog(SubscriptionVipActivity.this,
                "subscription_exchange");
    }

    /**
     * Completes setup once the views and items exist. It positions the banner by source, registers
     * for sale countdown ticks in free-VIP, attaches every click handler and registers for
     * purchase results.
     */
    private void resetScreenOrientation() {
        if (from == 2) {
            paymentNoteShown = false;
            banner.setIndex(2);
        } else if (from == 1) {
            banner.setIndex(1);
        } else if (from == 3) {
            paymentNoteShown = false;
            banner.setIndex(3);
        } else if (from == 5) {
            banner.setIndex(5);
        }

        if (freeVip) {
            MultiCountdown.getInstance().addListener(this);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseSelected();
            }
        });

        // The tiles map to list indexes 1 and 2 and need that many items. In coin mode a tap only
        // selects the goods; otherwise it starts the purchase at once.
        oneMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subsGoods.size() < 2) {
                    return;
                }
                SubsGoods firstGoodsTemp = subsGoods.get(1);
                selectedGoodsId = firstGoodsTemp.mProductId;
                ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_click", "type", selectedGoodsId);
                if (isCoinMode()) {
                    return;
                }
                purchaseSelected();
            }
        });

        sixMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subsGoods.size() < 3) {
                    return;
                }
                SubsGoods firstGoodsTemp = subsGoods.get(2);
                selectedGoodsId = firstGoodsTemp.mProductId;
                ChallengeLauncher.trackEventWithParams("dialog_subscription_normal_click", "type", selectedGoodsId);
                if (isCoinMode()) {
                    return;
                }
                purchaseSelected();
            }
        });

        // Only source 2 makes the intro text a toggle. Each tap flips paymentNoteShown: true shows
        // the payment text and sets fullscreen, false shows the rules text and clears it. Since
        // the flag starts false for source 2, the first tap shows the payment text.
        if (from == 2) {
            introContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paymentNoteShown = !paymentNoteShown;
                    if (paymentNoteShown) {
                        introContent.setText(R.string.sc_dialog_subscription_your_payment_will);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            SubscriptionVipActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    } else {
                        introContent.setText(R.string.sc_dialog_subscription_detailed_rules);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            SubscriptionVipActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }

                }
            });
        }
        // Source 1 reports a cancel event and returns a false result to the caller. Other sources
        // go back without setting a result here.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("cancel");
                if (from == 1) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("value", "user_cancel");
                    ChallengeLauncher.trackEventWithMap("chat_tips_like_number_pv", params);
                    finishWithResult(false);
                } else {
                    onBackPressed();
                }
            }
        });

        // Paired with removePurchaseListener in onDestroy.
        GooglePayManager.getInstance().addPurchaseListener(this);
    }

    @Override
    protected void setLayout() {
        // The enter animation is set here and the exit animation in finish, so the screen opens
        // and closes with the dialog animations.
        overridePendingTransition(R.anim.anim_dialog_enter, 0);
        setContentView(R.layout.activity_subscription_vip);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.anim_dialog_exit);
    }

    /**
     * Sets RESULT_OK for both outcomes, so callers read success from extras_subs_result rather
     * than from the result code. The screen closes through onBackPressed.
     */
    public void finishWithResult(boolean result) {
        Intent intent = new Intent();
        intent.putExtra("extras_from", from);
        intent.putExtra("extras_subs_result", result);
        setResult(Activity.RESULT_OK, intent);

        onBackPressed();
    }

    /**
     * Launches the billing flow for a subscription product; the outcome arrives in
     * onPurchaseResult.
     */
    public void startPurchase(String productId) {
        GooglePayManager.getInstance().launchPurchase(this, BillingClient.SkuType.SUBS, productId);
    }

    /**
     * The empty-list toast only warns and does not stop the method. A null id, a fast repeat click
     * or a true result from checkNetworkAndToast each stop it before any request. Coin mode then
     * spends coins, and other modes launch the billing flow.
     */
    private void purchaseSelected() {
        trackClick("ok");

        if (CollectionUtils.isEmpty(subsGoods)) {
            showLongToast(R.string.sc_toast_subscription_item_not_available_country);
        }

        if (selectedGoodsId == null) {
            return;
        }
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (ChatUtils.checkNetworkAndToast(this)) {
            return;
        }
        if (isCoinMode()) {
            setupWindow();
        } else {
            startPurchase(selectedGoodsId);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Removes both listeners and dismisses the loading dialog if it is still showing; the
     * countdown listener is removed even when it was not added.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        GooglePayManager.getInstance().removePurchaseListener(this);
        MultiCountdown.getInstance().removeListener(this);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        banner.unregisterListener();
    }

    /**
     * Only the vip_sales counter updates the countdown text, and a value of zero or below ends the
     * offer.
     */
    @Override
    public void onCounterTick(String type, long millisUntilFinish) {
        if (priceSales != null && "vip_sales".equals(type)) {
            priceSales.setText(FormatUtils.formatDuration(millisUntilFinish));

            if (millisUntilFinish <= 0) {
                onSubscriptionExpired();
            }
        }
    }

    /**
     * Fetches the goods again for the current user and clears isReady, so a later opening reads
     * freeVip as false unless isReady is set again. The screen then closes with a false result.
     */
    private void onSubscriptionExpired() {
        UserBaseInfo currentUserInfo = UserManager.getInstance().getCurrentUser();
        new SubscriptionManager(this).fetchGoods(currentUserInfo.uid);
        UserManager.getInstance().isReady = false;
        finishWithResult(false);
    }

    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    /**
     * Ignored once finishing. The tracked value is the purchase's first product, or empty when no
     * purchase is passed, and it is sent for failures too. Success shows a toast and closes with a
     * true result. Failure shows a toast and keeps the screen open.
     */
    @Override
    public void onPurchaseResult(boolean success, int responseCode, Purchase purchase) {
        if (isFinishing()) {
            return;
        }

        ChallengeLauncher.trackEventWithParams("dialog_subscription_success", "value", purchase == null ? "" : purchase.getProducts().get(0));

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
}
