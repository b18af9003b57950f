/*
 * Holds shared constants and factories for the subscription screens. These are banner type
 * numbers, gift download directories under the app's files directory, activity page URLs chosen by
 * locale, birth-date bounds for a 13-year minimum age, and the fixed list of six subscription
 * banners. The nested classes are static holders. GiftPaths fields stay null until initPaths has
 * been called.
 */
package com.cydelor.challenge.util;

import android.content.Context;

import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.subscription.BannerModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubscriptionBanners {

    /**
     * Public, non-final static ints, so any code can change them at runtime.
     */
    public static class BannerTypes {
        public static int ageOptionA = 3;
        public static int ageOptionB = 8;
        public static int ageOptionC = 10;
        public static int ageOptionD = 11;
    }

    public static class GiftPaths {
        public static String zipPath;
        public static String resourcePath;

        /**
         * Builds paths only and creates no directories. Example: a files directory ".../files"
         * gives ".../files/gift/zip" and ".../files/gift/resource".
         */
        public static void initPaths(Context context) {
            String basePath = context.getFilesDir() + File.separator + "gift";
            zipPath = basePath + File.separator + "zip";
            resourcePath = basePath + File.separator + "resource";
        }
    }

    /**
     * Each getter returns the lite page when ChallengeConfig.isUsEnglish() is true and the default
     * page otherwise. The coins, ring and wink defaults point at "-snap" pages rather than at the
     * same name as the lite page.
     */
    public static class ActivityUrls {

        public static String getCoinsUrl() {
            if (ChallengeConfig.isUsEnglish()) return "http://social.vendor.example/activity/lite/coins/index.html";
            return "http://social.vendor.example/activity/coins-snap/index.html";
        }

        public static String getShakeMoneyUrl() {
            if (ChallengeConfig.isUsEnglish()) return "http://social.vendor.example/activity/lite/shake-money/index.html";
            return "http://social.vendor.example/activity/shake-money/index.html";
        }

        public static String getPostOfficeUrl() {
            if (ChallengeConfig.isUsEnglish()) return "http://social.vendor.example/activity/lite/post-office/index.html";
            return "http://social.vendor.example/activity/post-office/index.html";
        }

        public static String getRankUrl() {
            if (ChallengeConfig.isUsEnglish()) return "http://social.vendor.example/activity/lite/rank/index.html";
            return "http://social.vendor.example/activity/rank/index.html";
        }

        public static String getSwipePartyUrl() {
            if (ChallengeConfig.isUsEnglish()) return "http://social.vendor.example/activity/lite/swipeParty/index.html";
            return "http://social.vendor.example/activity/swipeParty/index.html";
        }

        public static String getSwipeUrl() {
            if (ChallengeConfig.isUsEnglish()) return "http://social.vendor.example/activity/lite/swipe/index.html";
            return "http://social.vendor.example/activity/swipe/index.html";
        }


        public static String getRingUrl() {
            if (ChallengeConfig.isUsEnglish()) return "http://social.vendor.example/activity/lite/ring/index.html";
            return "http://social.vendor.example/activity/ring-snap/index.html";
        }


        public static String getWinkUrl() {
            if (ChallengeConfig.isUsEnglish()) return "http://social.vendor.example/activity/lite/wink/index.html";
            return "http://social.vendor.example/activity/wink-snap/index.html";
        }
    }

    /**
     * The bounds are computed once, when this class is first loaded, and stay fixed for the rest
     * of the process, even across a change of day. birthMonth is Calendar's zero-based month.
     */
    public static class DateLimits{
        public static final int maxBirthYear;
        public static final int birthMonth;
        public static final int birthDay;
        static {
            // Thirteen years are subtracted from the current year. With current year Y and today's
            // month and day, the latest allowed birth date is the same month and day in Y - 13.
            maxBirthYear= Calendar.getInstance().get(Calendar.YEAR)-13;
            birthMonth=Calendar.getInstance().get(Calendar.MONTH);
            birthDay=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }

        /**
         * A fresh Calendar is returned on each call, so callers can change it freely. Only the
         * year, month and day are set, so the current time of day carries over.
         */
        public static Calendar getMaxBirthDate() {
            Calendar maxBirthDate = Calendar.getInstance();
            maxBirthDate.set(maxBirthYear, birthMonth, birthDay);
            return maxBirthDate;
        }


        /**
         * Sets year 1900, month index 0 and day 1 as the lower bound, keeping the current time of
         * day.
         */
        public static Calendar getMinBirthDate() {
            Calendar minBirthDate = Calendar.getInstance();
            minBirthDate.set(1900,0,1);
            return minBirthDate;
        }

    }

    /**
     * Builds a new mutable list on each call, with types 0 to 5 in display order. Each banner
     * pairs a drawable with a title and a description string resource.
     */
    public static List<BannerModel> createBanners() {
        List<BannerModel> banners = new ArrayList<>();

        BannerModel bannerModel = new BannerModel();
        bannerModel.type = 0;
        bannerModel.iconRes = R.drawable.sc_subscriptions_entrance_banner_likes;
        bannerModel.titleRes = R.string.sc_dialog_subscription_unlimited_likes;
        bannerModel.descriptionRes = R.string.sc_dialog_subscription_break_daily_limit_right_swipe;
        banners.add(bannerModel);

        bannerModel = new BannerModel();
        bannerModel.type = 1;
        bannerModel.iconRes = R.drawable.sc_subscriptions_entrance_banner_likeyou;
        bannerModel.titleRes = R.string.sc_dialog_subscription_see_who_like;
        bannerModel.descriptionRes = R.string.sc_dialog_subscription_match_with_them;
        banners.add(bannerModel);

        bannerModel = new BannerModel();
        bannerModel.type = 2;
        bannerModel.iconRes = R.drawable.sc_subscriptions_entrance_banner_superlike;
        bannerModel.titleRes = R.string.sc_dialog_subscription_extra_5_likes;
        bannerModel.descriptionRes = R.string.sc_dialog_subscription_increase_chances;
        banners.add(bannerModel);

        bannerModel = new BannerModel();
        bannerModel.type = 3;
        bannerModel.iconRes = R.drawable.sc_subscriptions_entrance_banner_rewinds;
        bannerModel.titleRes = R.string.sc_dialog_subscription_unlimited_rewinds;
        bannerModel.descriptionRes = R.string.sc_dialog_subscription_go_back;
        banners.add(bannerModel);

        bannerModel = new BannerModel();
        bannerModel.type = 4;
        bannerModel.iconRes = R.drawable.sc_subscriptions_entrance_banner_vip;
        bannerModel.titleRes = R.string.sc_dialog_subscription_vip_membership;
        bannerModel.descriptionRes = R.string.sc_dialog_subscription_name_light;
        banners.add(bannerModel);

        bannerModel = new BannerModel();
        bannerModel.type = 5;
        bannerModel.iconRes = R.drawable.sc_subscriptions_entrance_banner_more;
        bannerModel.titleRes = R.string.sc_dialog_subscription_more_surprises;
        bannerModel.descriptionRes = R.string.sc_dialog_subscription_more_surprises_premium_features;
        banners.add(bannerModel);

        return banners;
    }
}
