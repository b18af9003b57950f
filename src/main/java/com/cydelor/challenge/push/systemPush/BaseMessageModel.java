/*
 * Serializable base for pushed system messages, carrying a description, an image URL and a list of
 * page targets as string maps. The JUMP_PAGE_ constants are the page keys that jumpToPage accepts.
 * jumpToPage turns one key into a call on ChallengeNavigator or ChallengeLauncher for the given
 * activity.
 */
package com.cydelor.challenge.push.systemPush;

import android.app.Activity;
import android.content.Context;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.util.PackageInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BaseMessageModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 推送到跳转的页面  */
    public List<Map<String,String>> toPage;

    /** 推送标题 */
    public String desc;
    /** 推送图片 */
    public String imgUrl;

    public static final String JUMP_PAGE_PLAYLAND = "play_land";//playland主页
    public static final String JUMP_PAGE_CAMERA = "camera";//照相机
    public static final String JUMP_PAGE_MONEY_TREE = "money_tree";//摇钱树
    public static final String JUMP_PAGE_FACE_PK = "face_pk";//playland face pk
    public static final String JUMP_PAGE_POST_OFFICE = "post_office";//post_office
    public static final String JUMP_PAGE_TASK_CENTER = "task_center";//taskcenter
    public static final String JUMP_PAGE_DNA_TEST = "DNA_test";//DNATest
    public static final String JUMP_PAGE_SWIPE = "swipe";//swipe
    public static final String JUMP_PAGE_FRIEND_LIST = "friend_list";//好友列表
    public static final String JUMP_PAGE_LIKE_LIST = "like_list";//like列表
    public static final String JUMP_PAGE_USER_CENTER = "user_center";//用户中心
    public static final String JUMP_PAGE_FEEDBACK = "feedback";//feedback
    public static final String JUMP_PAGE_SUB_VIP = "sub_VIP";//sub vip
    public static final String JUMP_PAGE_BUY_COINS = "buy_coins";//购买金币
    public static final String JUMP_PAGE_HELP = "help";//help
    public static final String JUMP_PAGE_CHARM_RANK = "charm_rank";//魅力榜
    public static final String JUMP_PAGE_RICH_RANK = "rich_rank";//富豪榜
    public static final String JUMP_PAGE_STICKERS_INDIA = "stickers_party_india";//stickers party india
    public static final String JUMP_PAGE_STICKERS_NORMAL = "stickers_party_normal";//stickers party normal
    public static final String JUMP_PAGE_RING = "play_land_ring";//playland ring
    public static final String JUMP_PAGE_WINK = "play_land_wink";//playland wink

    /**
     * type must not be null, since a switch on a null String throws NullPointerException. Keys are
     * case-sensitive ("DNA_test", "sub_VIP"), and any key not listed, such as "Camera", falls back
     * to the playland home.
     */
    public static void jumpToPage(Activity activity, String type) {
        switch (type) {
            case JUMP_PAGE_PLAYLAND:
                ChallengeNavigator.openPlayland(activity);
                break;
            case JUMP_PAGE_CAMERA:
                // The camera opens only in the SnapLite app; elsewhere this key does nothing,
                // unlike face_pk and DNA_test, which fall back to playland.
                if(PackageInfo.isSnapLiteApp()){
                    ChallengeLauncher.openCamera(activity, -1);
                }
                break;
            case JUMP_PAGE_MONEY_TREE:
                ChallengeNavigator.openMoneyTree(activity);
                break;
            case JUMP_PAGE_FACE_PK:
                if(PackageInfo.isSnapLiteApp()) {
                    ChallengeNavigator.openSelfieContest(activity);
                } else {
                    ChallengeNavigator.openPlayland(activity);
                }
                break;
            case JUMP_PAGE_POST_OFFICE:
                ChallengeLauncher.openPostOffice(activity);
                break;
            case JUMP_PAGE_TASK_CENTER:
                // The task_center key opens the system message screen.
                ChallengeLauncher.openSystemMessages(activity);
                break;
            case JUMP_PAGE_DNA_TEST:
                if(PackageInfo.isSnapLiteApp()) {
                    ChallengeNavigator.openDnaTesting(activity);
                } else {
                    ChallengeNavigator.openPlayland(activity);
                }
                break;
            case JUMP_PAGE_SWIPE:
                // The swipe key opens the default home page.
                ChallengeNavigator.openHomePageDefault(activity);
                break;
            case JUMP_PAGE_FRIEND_LIST:
                ChallengeNavigator.openChatList(activity);
                break;
            case JUMP_PAGE_LIKE_LIST:
                // These launcher calls take a Context, so the activity is passed through a cast.
                ChallengeLauncher.openLikesList((Context) activity);
                break;
            case JUMP_PAGE_USER_CENTER:
                ChallengeNavigator.openMenu(activity, 6);
                break;
            case JUMP_PAGE_FEEDBACK:
                ChallengeLauncher.openFeedback((Context) activity);
                break;
            case JUMP_PAGE_SUB_VIP:
                ChallengeLauncher.openSubscriptionVip((Context) activity);
                break;
            case JUMP_PAGE_BUY_COINS:
                ChallengeLauncher.openGoldCoinPackage(activity);
                break;
            case JUMP_PAGE_HELP:
                ChallengeLauncher.openHelp(activity);
                break;
            case JUMP_PAGE_CHARM_RANK:
                // The two rank keys share openRank and differ only in the second argument: 0 for
                // charm_rank, 1 for rich_rank.
                ChallengeLauncher.openRank(activity, 0);

                break;
            case JUMP_PAGE_RICH_RANK:
                ChallengeLauncher.openRank(activity, 1);
                break;
            case JUMP_PAGE_STICKERS_INDIA:
                ChallengeNavigator.openStickerBollywood(activity);
                break;
            case JUMP_PAGE_STICKERS_NORMAL:
                ChallengeNavigator.openStickerCrown(activity);
                break;
            case JUMP_PAGE_RING:
                // Ring and wink share openPlaylandRequest with the same last argument, 2; the
                // first argument is 2 for ring and 1 for wink.
                ChallengeNavigator.openPlaylandRequest(activity, 2, 2);
                break;
            case JUMP_PAGE_WINK:
                ChallengeNavigator.openPlaylandRequest(activity, 1, 2);
                break;
            default:
                ChallengeNavigator.openPlayland(activity);
                break;
        }
    }
}
