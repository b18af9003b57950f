/*
 * Holds the signed-in user and an in-memory map of friends keyed by uid, and keeps both in step
 * with SharedPreferences, the local friend database and the server. init must run first: it sets
 * the application context, loads the saved user and registers a push listener. refreshAll then
 * loads friends from the database and starts a sync round that pages both friend groups and
 * fetches the system user into a pending list. Once all three have arrived, tryFinishFriendSync
 * converts that list, replaces the map, rewrites the database and hands the normal-friend list to
 * any waiting callback. Other methods read the map for lists and unread counts, sign request paths
 * with the user's token, keep like and match counters in preferences, and run a visitor login
 * through checkLogin.
 */
package com.cydelor.challenge.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.database.FriendDataBaseUtil;
import com.cydelor.challenge.database.LatestMessageHistoryUtil;
import com.cydelor.challenge.database.MessageHistoryUtil;
import com.cydelor.challenge.database.UserEventTable;
import com.cydelor.challenge.login.LoginPresenter;
import com.cydelor.challenge.messaging.MqttManager;
import com.cydelor.challenge.push.callback.MessageHelper;
import com.cydelor.challenge.push.callback.MessageStatusListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.PushMessageHandler;
import com.cydelor.challenge.push.systemPush.PushTopicManager;
import com.cydelor.challenge.server.model.ChallengeInitResult;
import com.cydelor.challenge.server.model.FriendListResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserInListModel;
import com.cydelor.challenge.user.UserProfileInfo;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.vote.GameStatusResponse;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.network.TokenSigner;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.LoginFacade;
import com.cydelor.login.LoginManager;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.thirdLogin.ThirdLoginListener;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

public class UserManager {
    /**
     * The static initializer calls getInstance, which finds this field still null and builds the
     * instance, so the singleton exists as soon as the class is loaded.
     */
    private static volatile UserManager sInstance = getInstance();

    private List<UserChangeListener> userChangeListeners;
    private String sessionKey;
    private UserBaseInfo currentUser;
    private Context context;
    private boolean normalGroupDone;
    private boolean datingGroupDone;
    private boolean systemUserLoaded;
    /**
     * At most one caller waiting for the first full friend sync; a second waiting call to
     * fetchFriendsWithCallback replaces the first, and tryFinishFriendSync calls it once and
     * clears it.
     */
    private UserListCallback pendingCallback;

    private List<CountChangeListener> countListeners;

    /**
     * Server models gathered across every page of both friend groups plus the system user during a
     * sync round; tryFinishFriendSync converts them all at once and then empties the list.
     */
    private List<UserInListModel> pendingUserList;

    /**
     * True from refreshAll until a merge finishes or a group request fails;
     * fetchFriendsWithCallback parks its callback only while this is set.
     */
    private boolean isLoadingFriends;

    public ChallengeInitResult defaultInitResult = new ChallengeInitResult();

    public long lastFriendSyncTime;

    public int rewindNum;
    public int likeNum;
    public int superLikeNum;
    public int dislikeNum;
    public int matchedNum;

    public long lastRefreshTime;

    public String sessionId;
    public long pollTime;
    public int cancelNum;
    public String sessionName;
    public boolean isReady;

    private UserProfileInfo userProfile;

    /**
     * -1 means not read yet; getCachedLikeCount then loads the stored value once and later calls
     * return the cached number.
     */
    private int cachedLikeCount = -1;
    private int cachedRewindCount = -1;

    public int refreshIntervalSeconds = 60;
    public int retryLimit = 20;
    public int maxCacheSize = 50;

    /**
     * Uid whose friends refreshAll last loaded; refreshAll skips when it still matches the current
     * user, and logout resets it so the next refreshAll runs again.
     */
    private String lastLoadedUid = "";

    /**
     * updateFriendState and getFriendWithCallback pass null for an empty or "0" uid, a friendState
     * of -1, or a failed request; fetchFriendsWithCallback may pass an empty list.
     */
    public interface UserListCallback {
        void onListLoaded(List<MatchUser> userList);
    }

    /**
     * Empty implementations of both callbacks, so a listener can override only the one it needs.
     */
    public static class UserChangeAdapter implements UserChangeListener{

        @Override
        public void onUserUpdated(UserBaseInfo userInfo) {

        }

        @Override
        public void onUserSwitched(UserBaseInfo newUser) {

        }
    }

    public interface UserChangeListener{
        void onUserUpdated(UserBaseInfo userInfo);

        void onUserSwitched(UserBaseInfo newUser);
    }

    /**
     * Does nothing when the friends of the current uid were already loaded. Otherwise it marks
     * loading and, after a 500 ms delay, reloads local friends, rebuilds the daily limits and
     * starts a server sync.
     */
    public void refreshAll(boolean isChange) {
        if (currentUser != null && lastLoadedUid.equals(currentUser.uid)) {
            return;
        }
        isLoadingFriends = true;

        DisplayUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user or context may have gone (for example after logout) during the delay,
                // so the work is dropped then.
                if (currentUser == null || context == null) {
                    return;
                }
                LogUtils.startTimer("UserManager");
                sInstance.loadLocalFriends();

                // Today's date string and fresh limits from ChallengeConfig replace whatever
                // defaultInitResult held, including anything loadInitResult read from preferences.
                sessionKey = ChatUtils.getTodayDateString();

                defaultInitResult = new ChallengeInitResult();
                defaultInitResult.superLikeNum = ChallengeConfig.getSuperLikeLimit(context);
                defaultInitResult.likeNum = ChallengeConfig.getLikeLimit(context);
                defaultInitResult.cancelNum = ChallengeConfig.getCancelLimit(context);

                startSync(isChange);

                // Set only after the sync has been started, so an early return above leaves the
                // next refreshAll free to try again.
                lastLoadedUid = currentUser.uid;

                LogUtils.endTimer("UserManager");
            }
        }, 500);
    }

    /**
     * getNormalFriends builds a new list each call, so removing the system user here leaves
     * friendMap untouched. Only the first entry whose uid is "systemUser" is removed.
     */
    public List<MatchUser> getFriendsExcludingSystem() {
        List<MatchUser> friendList = getNormalFriends();
        int systemIndex = -1;
        for (int i = 0, length = friendList.size(); i < length; i++) {
            if (friendList.get(i).uid.equals("systemUser")) {
                systemIndex = i;
                break;
            }
        }

        if (systemIndex > -1) {
            friendList.remove(systemIndex);
        }
        return friendList;
    }

    /**
     * 标记消息已读
     */
    public void markRead(String uid, boolean isUnread){
        // Only friends already in the map that have a recent message are touched. isUnread true
        // sets isRead to 0, false sets it to 1.
        if (getInstance().getFriend(uid) == null || getInstance().getFriend(uid).recentMsg == null){
            return;
        }
        getInstance().getFriend(uid).recentMsg.isRead = (isUnread? 0 : 1);
        // An isNew of 0 is replaced by the friend's createTime, so a friend marked this way gets a
        // non-zero isNew.
        if (getInstance().getFriend(uid).isNew == 0){
            getInstance().getFriend(uid).isNew = getInstance().getFriend(uid).createTime;
        }
    }

    /**
     * Asks the server for the activity status between the current user and fromUid, using a v1
     * signature, and writes the expiry and friend type back onto the cached friend. Failures and
     * other codes change nothing.
     */
    private void refreshGameStatus(final String fromUid) {
        if (getInstance().getFriend(fromUid) == null || getInstance().getCurrentUser() == null) {
            return;
        }
        String signUrl = buildSignedUrl(String.format(Locale.ENGLISH, "/square/%s/activity/%s/status", getInstance().getCurrentUser().uid, fromUid), "v1");
        ApiFactory.createApiService().getActivityStatus(getInstance().getCurrentUser().uid, fromUid, getInstance().getCurrentUser().uid, signUrl).enqueue(new ApiCallback<BaseResponseModel<GameStatusResponse>>() {
            @Override
            protected void onSuccess(BaseResponseModel<GameStatusResponse> model) {
                MatchUser list = UserManager.getInstance().getFriend(fromUid);
                if (list == null) {
                    return;
                }
                // The server sends a remaining duration in seconds that is added to network time
                // in seconds: with a time of 1,000,000 and expireTime 600 the friend expires at
                // 1,000,600.
                if (model.data.expireTime > 0) {
                    final long currentTimeMillis = NetworkTime.currentTimeMillis() / 1000;
                    list.expireTime = currentTimeMillis + model.data.expireTime;
                    list.friendType = model.data.friendType;
                } else {
                    // With no time left, a live dating friend gets status 2 and the expiry becomes
                    // 0.
                    if (list.isDatingLiveUser()) {
                        list.status = 2;
                    }
                    list.expireTime = 0;
                }
                // Both branches leave expireTime at zero or above, so this updateFriend does not
                // trigger another refreshGameStatus, which it only does for a negative expireTime.
                UserManager.getInstance().updateFriend(list);
            }

            @Override
            protected void onOtherCode(BaseResponseModel<GameStatusResponse> model) {

            }

            @Override
            protected void onFail(int code, String error) {

            }
        });

    }

    public Context getContext() {
        return context;
    }

    /**
     * An age of 0 counts as unknown and is not treated as under the limit.
     */
    public boolean isUnderage() {
        if (currentUser == null) {
            return false;
        }
        return currentUser.age > 0 && currentUser.age < UserBaseInfo.MIN_AGE_TO_USE;
    }

    public void onLogin(LoginResultModel resultModel) {
        if(resultModel == null){
            return;
        }
        onUserSwitched(UserBaseInfo.copyFromLoginResult(resultModel));
    }

    /**
     * A different uid (or no current user) stores newUser itself, fires onUserSwitched, refreshes
     * push topics and saves. The same uid stores a clone, saves, then fires onUserUpdated. A null
     * user is ignored.
     */
    public void onUserSwitched(UserBaseInfo newUser){
        if (newUser == null) {
            return;
        }
        if (currentUser == null || !newUser.uid.equals(currentUser.uid)) {
            currentUser = newUser;
            if (!CollectionUtils.isEmpty(userChangeListeners)) {
                for (UserChangeListener listener : userChangeListeners) {
                    listener.onUserSwitched(currentUser);
                }
            }
            // Push topics are refreshed only when the uid changes, not on an update of the same
            // user.
            PushTopicManager.refreshTopic(context);
            saveUserInfo();
        } else {
            currentUser = newUser.clone();
            saveUserInfo();
            if (!CollectionUtils.isEmpty(userChangeListeners)) {
                for (UserChangeListener listener : userChangeListeners) {
                    listener.onUserUpdated(currentUser);
                }
            }
        }
    }

    /**
     * Does not notify listeners: it answers whether a user is signed in, userInfo has a male or
     * female gender and passes the 13-year birthday check in isAdult.
     */
    public boolean onUserUpdated(UserBaseInfo userInfo) {
        return isLoggedInWithGender(userInfo) && isAdult(userInfo);
    }

    /**
     * Lazily reloads the saved user from preferences when none is held, which needs init to have
     * set the context first.
     */
    public UserBaseInfo getCurrentUser() {
        if (currentUser == null && context != null) {
            currentUser = loadUserInfo(context);
        }
        return currentUser;
    }

    /**
     * The list is created on first use and a listener already present is not added twice.
     */
    public void addUserChangeListener(UserChangeListener listener) {
        if (userChangeListeners == null) {
            userChangeListeners = new ArrayList<>();
        }
        if (!userChangeListeners.contains(listener)) {
            userChangeListeners.add(listener);
        }

    }

    public void removeUserChangeListener(UserChangeListener listener) {
        if (userChangeListeners == null || !userChangeListeners.contains(listener)) {
            return;
        }
        userChangeListeners.remove(listener);
    }

    /**
     * Posts the work through DisplayUtils, then removes every friend whose friendState equals
     * group from the map, along with its database row, message list times and message history.
     */
    public void clearGroup(final int group) {
        LogUtils.logDebug("SyncFriendList", "======clear group :" + group + "============");
        DisplayUtils.post(new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<String, MatchUser>> iterator = friendMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    try {
                        Map.Entry<String, MatchUser> next = iterator.next();
                        if (next.getValue().friendState == group) {
                            iterator.remove();
                            FriendDataBaseUtil.removeFriend(currentUser.uid, next.getKey());
                            ChallengeConfig.clearMessageListTimes(context, currentUser.uid, next.getKey());
                            MessageHistoryUtil.removeMessageHistory(currentUser.uid, next.getKey());
                        }
                    } catch (ConcurrentModificationException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Disconnects messaging, opens settings, sets the friend sync time to -1, clears the login,
     * and drops the in-memory friends and user.
     */
    public void logout(Activity activity) {
        MqttManager.getInstance().disconnect();
        ChallengeLauncher.openSettings(activity);
        ChallengeConfig.setTimeForSyncFriends(activity, -1);
        LoginFacade.clearLogin(activity);
        friendMap.clear();
        currentUser = null;
        // Cleared so that refreshAll for the next user, even one with the same uid, runs the full
        // load again.
        lastLoadedUid = "";
    }

    public UserInfoFromThirdPart getThirdPartyInfo(Context context) {
        return LoginManager.getSavedThirdPartInfo(context);
    }

    /**
     * unread is countUnreadAlive and dating is countNewDatingMessages, both worked out in
     * notifyCountListeners.
     */
    public interface CountChangeListener {
        void onCountsChanged(int unread, int dating);
    }

    public void addCountListener(CountChangeListener listener) {
        if (countListeners == null) {
            countListeners = new ArrayList<>();
        }
        if (!countListeners.contains(listener)) {
            countListeners.add(listener);
        }
    }

    public void removeCountListener(CountChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (!CollectionUtils.isEmpty(countListeners) && countListeners.contains(listener)) {
            countListeners.remove(listener);
        }
    }

    /**
     * Requests the first page of group 2 from time 0 and only records whether that page holds any
     * friends. It dereferences the current user without a null check, so a user must be signed in.
     */
    public void refreshFriendGroup() {
        String signUrl = signUrl(String.format(Locale.ENGLISH, "/friends/%s/group", getInstance().getCurrentUser().uid));
        final String uid = getInstance().getCurrentUser().uid;
        ApiFactory.createApiService().getFriendGroup(uid, 0, 2, 0L, uid, signUrl)
                .enqueue(new ApiCallback<BaseResponseModel<FriendListResult>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<FriendListResult> model) {
                        // An empty or missing friendsList stores false and any entry stores true;
                        // later pages are not requested.
                        ChallengeConfig.setHasOldFriend(context, (!CollectionUtils.isEmpty(model.data.friendsList)));
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<FriendListResult> model) {

                    }

                    @Override
                    protected void onFail(int code, String error) {

                    }
                });
    }


    /**
     * True when name or head image is empty or gender or age is missing; false with no user.
     */
    private boolean hasIncompleteProfile() {

        if (currentUser == null) {
            return false;
        }
        return StringUtils.isEmpty(currentUser.userName) || StringUtils.isEmpty(currentUser.headImg) || isGenderOrAgeMissing(currentUser);
    }

    /**
     * A gender other than male or female, or an age of 0, counts as missing; a null user answers
     * false.
     */
    public static boolean isGenderOrAgeMissing(UserBaseInfo user) {
        if (user == null) {
            return false;
        }
        return (user.gender != UserBaseInfo.SEX_TYPE_MALE && user.gender != UserBaseInfo.SEX_TYPE_FAMALE) || user.age == 0;
    }

    public boolean hasFirstImage() {
        return currentUser != null && !StringUtils.isEmpty(currentUser.firstImage);
    }

    /**
     * Needs a signed-in user, whatever user is passed. The birthday must be set and at or before a
     * cutoff 13 years back, or fall on the same calendar day as the cutoff.
     */
    private boolean isAdult(UserBaseInfo user) {


        boolean isAdult = false;
        // 410227200000 ms is 4748 days, that is 13 years of 365 days plus 3 leap days.
        long currentTimeMillis = NetworkTime.currentTimeMillis() - 410227200000L; //13年
        if (isLoggedIn()) {
            // Long.MIN_VALUE marks an unset birthday and always fails; the same-day check lets a
            // birthday later on the cutoff day pass.
            isAdult = (user.birthTime != Long.MIN_VALUE && (user.birthTime <= currentTimeMillis))
                    || ActivityUtils.isSameDay(currentTimeMillis, user.birthTime);
        }
        return isAdult;
    }

    /**
     * Empty when either the first image or the user name is missing; null answers false.
     */
    public static boolean isProfileEmpty(UserBaseInfo user) {
        if (user == null) {
            return false;
        }
        return StringUtils.isEmpty(user.firstImage) || StringUtils.isEmpty(user.userName);
    }

    /**
     * Incomplete when any of these holds: no head image, a gender other than male or female, no
     * name, no birthday, or a birthday after the 13-year cutoff. Null answers false.
     */
    public static boolean isProfileIncomplete(UserBaseInfo user) {

        if (user == null) {
            return false;
        }
        long currentTimeMillis = NetworkTime.currentTimeMillis() - 410227200000L; //13年
        return StringUtils.isEmpty(user.headImg) || !(user.gender == UserBaseInfo.SEX_TYPE_MALE || user.gender == UserBaseInfo.SEX_TYPE_FAMALE) ||
                StringUtils.isEmpty(user.userName) || user.birthTime == Long.MIN_VALUE || user.birthTime > currentTimeMillis;

    }

    /**
     * Requires a signed-in user and a male or female gender on the given user.
     */
    private boolean isLoggedInWithGender(UserBaseInfo user) {
        return isLoggedIn() && (user.gender == UserBaseInfo.SEX_TYPE_FAMALE || user.gender == UserBaseInfo.SEX_TYPE_MALE);
    }

    /**
     * Returns true only when a current user and context exist and that user's profile is
     * incomplete by isProfileIncomplete.
     */
    public boolean isLoggedInAndValid(Context context) {
        UserBaseInfo currentUser = this.currentUser;
        if (currentUser == null || context == null) {
            return false;
        }
        return isProfileIncomplete(currentUser);
    }

    public boolean checkProfileIncomplete() {
        return isProfileIncomplete(currentUser);
    }

    /**
     * This method and the short ones after it forward to other members unchanged and add no checks
     * of their own.
     */
    public UserBaseInfo getMyAccount() {
        return getCurrentUser();
    }

    public Context getAppContext() {
        return getContext();
    }

    public UserProfileInfo getUserInfoDetail() {
        return getUserProfile();
    }

    public UserBaseInfo getUser() {
        return getCurrentUser();
    }

    public MatchUser getUser(String uid) {
        return getFriend(uid);
    }

    public void saveUser(MatchUser user) {
        updateFriend(user);
    }

    public void addMatchUser(MatchUser user) {
        updateFriend(user);
    }

    public void removeUser(String uid) {
        removeFriend(uid);
    }

    public static String buildUrl(String path) {
        return signUrl(path);
    }

    public static String getSignature(String path) {
        return signUrl(path);
    }

    public List<MatchUser> toMatchUsers(List<UserInListModel> users) {
        return convertToMatchUsers(users);
    }

    public void updateLoginInfo(LoginResultModel resultModel) {
        onLogin(resultModel);
    }

    public void saveTotalCounts(int totalLiked, int totalMatched, int totalSuperLike, int totalRewind) {
        saveTotalNumbers(totalLiked, totalMatched, totalSuperLike, totalRewind);
    }

    public void updateDailyCounts(int likeIncrement, int dislikeIncrement, int matchedIncrement) {
        addLikeNumbers(likeIncrement, dislikeIncrement, matchedIncrement);
    }

    /** A new server day restarts the daily counters that addLikeNumbers adds to. */
    public void updateOpenDate(long serverTime) {
        // open_date defaults to "0" when never saved; Long.parseLong throws on any non-numeric
        // stored value.
        long lastOpen = Long.parseLong(LoginManager.getSavedString(context, "open_date", "0"));
        if (!ActivityUtils.isSameDay(lastOpen, serverTime)) {
            LoginManager.saveStringPref(context, "like_num_last_date", "0");
            LoginManager.saveStringPref(context, "dislike_num_last_date", "0");
            LoginManager.saveStringPref(context, "matched_num_last_date", "0");
        }
        LoginManager.saveStringPref(context, "open_date", String.valueOf(serverTime));
    }

    public boolean hasValidGender() {
        return isGenderKnown();
    }

    public boolean hasValidBirthday() {
        return isAgeVerified();
    }

    public boolean hasHeadImage() {
        return currentUser != null && !StringUtils.isEmpty(currentUser.headImg);
    }

    private boolean headImageIllegal;

    public boolean isHeadImageIllegal() {
        return headImageIllegal;
    }

    public void setHeadImageIllegal(boolean illegal) {
        headImageIllegal = illegal;
    }

    public boolean isVip() {
        return currentUser != null && currentUser.isVipUser();
    }

    public boolean isGuidanceEnabled() {
        return currentUser != null && currentUser.ifNewUser;
    }

    public boolean needsProfileSetup(Context context) {
        return isLoggedInAndValid(context);
    }

    /**
     * Replaces the held user only when preferences still hold one, so a missing entry keeps the
     * current object.
     */
    public void refreshUserInfo() {
        UserBaseInfo saved = loadUserInfo(context);
        if (saved != null) {
            currentUser = saved;
        }
    }

    private UserBaseInfo userInfoCopy;

    /** An editable copy of the current user, kept until clearUserInfoCopy; null without a user. */
    public UserBaseInfo getUserInfoCopy() {
        if (userInfoCopy == null && currentUser != null) {
            userInfoCopy = currentUser.clone();
        }
        return userInfoCopy;
    }

    /**
     * The next getUserInfoCopy then clones the current user afresh.
     */
    public void clearUserInfoCopy() {
        userInfoCopy = null;
    }

    public MatchUser getMatchUser(String uid) {
        return getFriend(uid);
    }

    public boolean hasUserInState(int state) {
        return hasFriendInGroup(state);
    }

    public boolean hasUnreadInState(int state) {
        return hasNewMessageInGroup(state);
    }

    /** The profile being edited (getUserInfoCopy) has a gender and a birthday 13 years back at least. */
    public boolean isProfileComplete() {
        UserBaseInfo user = getUserInfoCopy();
        return isLoggedInWithGender(user) && isAdult(user);
    }

    public static String signUrlV1(String path) {
        return signUrl(path);
    }

    public boolean isEligibleUser() {
        return currentUser != null && currentUser.isVipOrFemale();
    }

    /** 0 or 1 by the last digit of the current uid, which splits users into two groups. */
    public int getUidParity() {
        if (currentUser == null || StringUtils.isEmpty(currentUser.uid)) {
            return 0;
        }
        // The last character's numeric value is masked with 1: uid "1007" gives 7 & 1 = 1. A
        // letter counts by Character.getNumericValue, so "b" gives 11 and so 1.
        return Character.getNumericValue(currentUser.uid.charAt(currentUser.uid.length() - 1)) & 1;
    }

    /**
     * True when the system user is in the map and its recent message is new.
     */
    public boolean hasUnreadNotification() {
        MatchUser systemUser = getFriend("systemUser");
        return systemUser != null && systemUser.recentMsg != null && systemUser.recentMsg.isNewMessage();
    }

    public void saveRecentMessage(String uid, FireBaseMessage message) {
        setRecentMessage(uid, message);
    }

    public List<MatchUser> getFriendList() {
        return getNormalFriends();
    }

    public List<MatchUser> getStrangerList() {
        return getDatingFriends();
    }

    public List<MatchUser> loadFriendList(int flag, int groupType, UserListCallback callback) {
        return fetchFriendGroup(flag, groupType, callback);
    }

    public void queryMatchUser(String uid, UserListCallback callback) {
        fetchFriendStatus(uid, callback);
    }

    public boolean isGenderKnown() {
        return isLoggedInWithGender(currentUser);
    }

    public boolean isAgeVerified() {
        return isAdult(currentUser);
    }

    private UserManager() {
        pendingUserList = new ArrayList<>();
    }

    /**
     * Double-checked locking on the volatile field; since the static initializer already builds
     * the instance, the lock branch runs only if the field is null.
     */
    public static UserManager getInstance() {

        if (sInstance == null) {
            synchronized (UserManager.class) {
                if (sInstance == null) {
                    sInstance = new UserManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Accepts the literal "systemUser" or, once the system user is cached, its numeric id written
     * as a string.
     */
    public static boolean isSystemUserId(String uid) {
        boolean isSysUser = "systemUser".equals(uid);
        if (!isSysUser) {
            MatchUser user = getInstance().getFriend("systemUser");
            isSysUser = (user != null && String.valueOf(user.id).equals(uid));
        }
        return isSysUser;
    }

    /**
     * Turns "systemUser" into the system user's numeric id, or null when it isn't cached; any
     * other uid is returned unchanged.
     */
    public static String resolveSystemUserId(String uid) {
        if ("systemUser".equals(uid)) {
            MatchUser user = getInstance().getFriend("systemUser");
            uid = user == null ? null : String.valueOf(user.id);
        }
        return uid;
    }

    /**
     * Reads the stored count on first use and caches it; setLikeCount keeps the cache and store in
     * step.
     */
    public int getCachedLikeCount() {
        if (cachedLikeCount == -1) {
            cachedLikeCount = ChallengeConfig.getPushLikedCount(context);
        }
        return cachedLikeCount;
    }

    public static boolean isLoggedIn() {

        return getInstance().getCurrentUser() != null;
    }

    /**
     * Prefers a positive age field, else derives a value from birthTime with
     * ActivityUtils.daysSinceMillis, else returns -1; -1 also means no user.
     */
    public int getUserAge() {
        if (getCurrentUser() == null) {
            return -1;
        }
        if (getCurrentUser().age > 0) {
            return getCurrentUser().age;
        }
        if (getCurrentUser().birthTime > 0) {
            return ActivityUtils.daysSinceMillis(currentUser.birthTime);
        }
        return -1;
    }

    /**
     * Clears the three sync flags so tryFinishFriendSync waits for a full new round of both groups
     * and the system user.
     */
    public void startSync(boolean isChange) {
        LogUtils.logDebug("SyncFriendList", "======request from server == all=======");
        normalGroupDone = false;
        datingGroupDone = false;
        systemUserLoaded = false;

        // Each call fetches group 0 then group 1 from time 0, paging on until the server reports
        // flag 0.
        requestFriendGroup(0, 0, 0);
        requestFriendGroup(0, 1, 0);
        if (isChange) {
            refreshFriendGroup();
        }
        // Priority -1 is passed through unchanged to the last-message request.
        requestLastMessages(-1);
    }

    /**
     * Fetches the system user in the device language, fixes its uid, state, pin and status, stores
     * it and marks it loaded for the sync round. Failures only log, so systemUserLoaded stays
     * false and the round does not merge.
     */
    public void requestSystemUser() {
        if (getInstance().getCurrentUser() == null) {
            return;
        }
        Locale locale = getContext().getResources().getConfiguration().locale;
        String signUrl = signUrl(String.format(Locale.ENGLISH, "/user/%s/sys/%s", getInstance().getCurrentUser().uid, locale.getLanguage()));
        ApiFactory.createApiService().getSystemUser(getInstance().getCurrentUser().uid, locale.getLanguage(), getInstance().getCurrentUser().uid, signUrl).enqueue(new ApiCallback<BaseResponseModel<UserInListModel>>() {
            @Override
            protected void onSuccess(BaseResponseModel<UserInListModel> model) {
                LogUtils.logDebug("SyncSysUser", String.valueOf(model.data));
                if (model.data != null) {
                    UserInListModel userInListModel = model.data;
                    // The fixed uid "systemUser" is how getFriend, isSystemUserId and the list
                    // filters find this entry.
                    userInListModel.uid = "systemUser";
                    userInListModel.friendState = 0;
                    userInListModel.isTop = 1;
                    userInListModel.status = 3;
                    MatchUser user = userInListModel.toMatchUser();
                    user.recentMsg = getRecentMessage(userInListModel.uid);
                    // Sort time order: recent message createTime if set, else isNew if positive,
                    // else createTime. With no message, isNew 0 and createTime 500, updateTime
                    // becomes 500.
                    if (user.recentMsg != null && user.recentMsg.createTime != Long.MIN_VALUE) {
                        user.updateTime = user.recentMsg.createTime;
                    } else if (user.isNew > 0) {
                        user.updateTime = user.isNew;
                    } else {
                        user.updateTime = user.createTime;
                    }
                    updateFriend(user);
                    // The merge rebuilds friendMap only from pendingUserList, so without this add
                    // the system user would vanish from the map and its row would be deleted.
                    pendingUserList.add(userInListModel);
                    systemUserLoaded = true;
                    tryFinishFriendSync();
                    // Saving the language records which locale the system user was fetched for.
                    ChallengeConfig.saveSystemUserLanguage(getContext());
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<UserInListModel> model) {
                LogUtils.logDebug("SyncSysUser", "request from server other code");
            }

            @Override
            protected void onFail(int code, String error) {
                LogUtils.logDebug("SyncSysUser", "request from server fail" + code + error);
            }
        });
    }

    /**
     * Chat pushes and type-3 pushes are routed to handlePushMessage; sending callbacks are
     * ignored. Each call adds a new listener.
     */
    private void registerPushListener() {
        PushMessageHandler.addListener(new MessageStatusListener() {
            @Override
            public void onSendSuccess(ChatMessageModel message) {

            }

            @Override
            public boolean onReceive(FireBaseMessage message) {
                handlePushMessage(message);
                return false;
            }

            @Override
            public void onError(int code, ChatMessageModel message) {

            }
        });
    }

    /**
     * An empty uid or "0" answers null without touching the map.
     */
    public MatchUser getFriend(String uid) {
        if (StringUtils.isEmpty(uid) || "0".equals(uid)) {
            return null;
        }
        return friendMap.get(uid);
    }

    /**
     * 删除 uid 匹配的好友及其本地消息
     */
    public void removeFriend(String uid) {
        if (currentUser == null) {
            return;
        }
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        // Scans the whole map rather than a single lookup and removes each matching entry while
        // iterating.
        Iterator<Map.Entry<String, MatchUser>> iterator = friendMap.entrySet().iterator();
        while (iterator.hasNext()) {
            try {
                Map.Entry<String, MatchUser> entry = iterator.next();
                if (entry.getKey().contains(uid)) {
                    iterator.remove();
                    LogUtils.logDebug("UserManager", "remove ： " + entry.getValue().logUser());
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
        // The conversation and database row are removed even when no map entry matched.
        MessageHelper.removeConversation(context, currentUser.uid, uid);
        FriendDataBaseUtil.removeFriend(currentUser.uid, uid);
    }

    /**
     * Sends the saved last-message time and priority for the current user; the response is not
     * processed here.
     */
    private void requestLastMessages(int priority) {
        if (currentUser == null) {
            return;
        }
        String signUrl = signUrl(String.format(Locale.ENGLISH, "/chatmsg/%s/lastmsg", getInstance().getCurrentUser().uid));
        long lastMsgTime = ChallengeConfig.getLastMessageTime(context);
        ApiFactory.createApiService()
                .getLastMessage(getInstance().getCurrentUser().uid
                        , lastMsgTime, priority, getInstance().getCurrentUser().uid, signUrl)
                .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<String> model) {

                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> model) {

                    }

                    @Override
                    protected void onFail(int code, String error) {

                    }
                });
    }

    /**
     * Pages one friend group into pendingUserList for the sync round. flag 1 in a response means
     * more pages and recurses with the returned timestamp; flag 0 ends the group.
     */
    private void requestFriendGroup(final int flag, final int group, final long time) {
        if (getInstance().getCurrentUser() == null) {
            return;
        }

        String signUrl = signUrl(String.format(Locale.ENGLISH, "/friends/%s/group", getInstance().getCurrentUser().uid));

        ApiFactory.createApiService()
                .getFriendGroup(getInstance().getCurrentUser().uid
                        , flag, group, time, getInstance().getCurrentUser().uid, signUrl)
                .enqueue(new ApiCallback<BaseResponseModel<FriendListResult>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<FriendListResult> model) {
                        // Models are only gathered here; conversion and the map update wait for
                        // tryFinishFriendSync.
                        if (!CollectionUtils.isEmpty(model.data.friendsList)) {
                            pendingUserList.addAll(model.data.friendsList);
                        }
                        if (model.data.flag == 1) {
                            requestFriendGroup(flag, group, model.data.timeStamp);
                        } else if (model.data.flag == 0) {
                            long timeStamp = model.data.timeStamp;
                            // A missing or zero timestamp falls back to network time in seconds,
                            // so the saved sync time is positive.
                            if (timeStamp <= 0) {
                                timeStamp = NetworkTime.currentTimeMillis() / 1000;
                            }
                            if (group == 0) {
                                normalGroupDone = true;
                                ChallengeConfig.setActiveFriendSyncTime(context, timeStamp);
                            } else if (group == 1) {
                                datingGroupDone = true;
                                ChallengeConfig.setTempFriendSyncTime(context, timeStamp);
                            }
                            // Runs after each group finishes, but it merges only once both groups
                            // and the system user are in.
                            tryFinishFriendSync();
                        }
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<FriendListResult> model) {
                        LogUtils.logDebug("SyncFriendList", "request from server other code");
                        // A failed group clears isLoadingFriends but leaves its done flag false,
                        // so this round never merges and waiting callbacks stay parked.
                        isLoadingFriends = false;
                    }

                    @Override
                    protected void onFail(int code, String error) {
                        LogUtils.logDebug("SyncFriendList", "request from server fail");
                        isLoadingFriends = false;
                    }
                });
    }

    /**
     * 加载本地好友
     */
    private void loadLocalFriends() {
        // context is set only by init, so without it nothing is loaded.
        if (context == null) {
            LogUtils.logError("Lanrovo", "please call UserManager.getInstance.init(appContext) first!!");
            return;
        }
        if (currentUser == null) {
            currentUser = UserManager.getInstance().getCurrentUser();
        }
        if (currentUser == null) {
            return;
        }
        // The database is read only when the map is empty, so entries already in memory are not
        // overwritten by stored rows.
        if (CollectionUtils.isEmpty(friendMap)) {
            LogUtils.logDebug("SyncFriendList", "======load from DB=========");
            List<MatchUser> friends = FriendDataBaseUtil.getFriendInfoList(currentUser.uid);
            if (!CollectionUtils.isEmpty(friends)) {
                LogUtils.logDebug("SyncFriendList", "get user list size = " + friends.size());
                for (MatchUser friend : friends) {
                    if (friend == null) {
                        continue;
                    }
                    ChatMessageModel recentMsg = LatestMessageHistoryUtil.getLastMessage(currentUser.uid, friend.uid);
                    if(recentMsg != null){
                        friend.sendType = recentMsg.type;
                        // A stored message replaces the friend's recent message only when newer,
                        // comparing sendTime with createTime; sendType is taken from the stored
                        // message either way.
                        if(friend.recentMsg == null || recentMsg.sendTime > friend.recentMsg.createTime) {
                            friend.recentMsg = MessageHelper.toFireBaseMessage(recentMsg);
                        }
                    }
                    friendMap.put(friend.uid, friend);
                    LogUtils.logDebug("SyncFriendList", friend.logUser());
                }

                LogUtils.logDebug("SyncFriendList", "======load done=========");
            } else {
                LogUtils.logDebug("SyncFriendList", "get user list size null");
            }
        }
        // Requested on every load, cached or not, since the sync round merges only after the
        // system user arrives.
        requestSystemUser();
    }

    /**
     * Returns true only when the callback was parked to wait for the running sync. Cached normal
     * friends, or no sync running, call back at once and return false.
     */
    public boolean fetchFriendsWithCallback(UserListCallback userListCallback) {
        List<MatchUser> normalFriends = getFriendsByGroup(0);
        if (!CollectionUtils.isEmpty(normalFriends)) {
            userListCallback.onListLoaded(normalFriends);
            return false;
        } else if (isLoadingFriends) {
            // Not called now; tryFinishFriendSync hands this callback the normal friends after the
            // merge.
            pendingCallback = userListCallback;
        } else {
            userListCallback.onListLoaded(new ArrayList<MatchUser>());
            return false;
        }
        return true;
    }

    /**
     * Like requestSystemUser but hands the stored system user to the callback, and leaves the
     * pending list and sync flags alone. On failure the callback is not called.
     */
    public void fetchSystemUser(final UserListCallback userListCallback) {
        Locale locale = getContext().getResources().getConfiguration().locale;
        String signUrl = signUrl(String.format(Locale.ENGLISH, "/user/%s/sys/%s", getInstance().getCurrentUser().uid, locale.getLanguage()));
        ApiFactory.createApiService().getSystemUser(getInstance().getCurrentUser().uid, locale.getLanguage(), getInstance().getCurrentUser().uid, signUrl).enqueue(new ApiCallback<BaseResponseModel<UserInListModel>>() {
            @Override
            protected void onSuccess(BaseResponseModel<UserInListModel> model) {
                LogUtils.logDebug("SyncSysUser", String.valueOf(model.data));
                if (model.data != null) {
                    UserInListModel userInListModel = model.data;
                    userInListModel.uid = "systemUser";
                    userInListModel.friendState = 0;
                    userInListModel.isTop = 1;
                    userInListModel.status = 3;
                    MatchUser user = userInListModel.toMatchUser();
                    user.recentMsg = getRecentMessage(userInListModel.uid);
                    if (user.recentMsg != null && user.recentMsg.createTime != Long.MIN_VALUE) {
                        user.updateTime = user.recentMsg.createTime;
                    } else if (user.isNew > 0) {
                        user.updateTime = user.isNew;
                    } else {
                        user.updateTime = user.createTime;
                    }
                    updateFriend(user);
                    List<MatchUser> userList = new ArrayList<>();
                    userList.add(user);
                    if (userListCallback != null) {
                        userListCallback.onListLoaded(userList);
                    }
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<UserInListModel> model) {
                LogUtils.logDebug("SyncSysUser", "request from server other code");
            }

            @Override
            protected void onFail(int code, String error) {
                LogUtils.logDebug("SyncSysUser", "request from server fail" + code + error);
            }
        });
    }


    /**
     * Uses the cached friend's friendState, or 1 when the friend is unknown.
     */
    public void fetchFriendStatus(String uid, UserListCallback userListCallback) {
        updateFriendState(uid, getFriend(uid) != null ? getFriend(uid).friendState : 1, userListCallback);
    }

    /**
     * flag 0 requests from time 0; any other flag resumes from the saved sync time of group 0 or
     * 1. Other group types use time 0.
     */
    public List<MatchUser> fetchFriendGroup(int flag, int groupType, UserListCallback callback) {
        long time = 0;
        if (groupType == 0) {
            time = ChallengeConfig.getActiveFriendSyncTime(context);
        } else if (groupType == 1) {
            time = ChallengeConfig.getTempFriendSyncTime(context);
        }

        // The page request runs in the background and calls back per page; the list returned here
        // is what the map holds right now.
        requestFriendPage(flag, groupType, flag == 0 ? 0 : time, callback);
        return getFriendsByGroup(groupType);
    }

    /**
     * Merges only when both friend groups and the system user have all arrived; startSync clears
     * the three flags and requests both groups.
     */
    private void tryFinishFriendSync() {
        if (currentUser == null){
            return;
        }
        if (normalGroupDone && datingGroupDone && systemUserLoaded) {
            LogUtils.logDebug("SyncFriendList", "user list size = " + pendingUserList.size());
            LogUtils.logDebug("FriendList", "======request from server all == done=======");
            LogUtils.logDebug("SyncFriendList", "======start update friend list======");
            LogUtils.startTimer("SyncFriendList");

            // A fresh sorted map, so readers of the old friendMap are not affected while this one
            // is being filled.
            Map<String, MatchUser> newFriends = new ConcurrentSkipListMap<>();
            // convertToMatchUsers also puts each user into the current friendMap and queues a
            // database save, before the swap below.
            List<MatchUser> fullList = convertToMatchUsers(pendingUserList);
            for (MatchUser user : fullList) {
                newFriends.put(user.uid, user);
                LogUtils.logDebug("SyncFriendList", user.logUser());
            }

            //删除本地缓存
            Set<String> keySet = friendMap.keySet();
            // Database rows are deleted for friends that the server no longer lists, including
            // those dropped with friendState -1.
            for (String key : keySet) {
                if (newFriends.get(key) == null) {
                    FriendDataBaseUtil.removeFriend(currentUser.uid, key);
                }
            }
            // Replaces the map wholesale; the system user survives only because requestSystemUser
            // added it to pendingUserList.
            friendMap = newFriends;
            pendingUserList.clear();

            // Writes a snapshot list of every merged friend for the current uid.
            FriendDataBaseUtil.saveFriendList(currentUser.uid, copyFriendList());
            LogUtils.endTimer("SyncFriendList");

            // The waiting caller gets the group-0 friends of the new map once, then the slot is
            // cleared.
            if (pendingCallback != null) {
                pendingCallback.onListLoaded(getNormalFriends());
                pendingCallback = null;
            }
            isLoadingFriends = false;
        }
    }

    /**
     * Converts each model, skipping those convertUserModel drops, and stores each one in friendMap
     * through updateFriend. Empty or null input returns a new empty list.
     */
    public List<MatchUser> convertToMatchUsers(List<UserInListModel> users) {
        if (CollectionUtils.isEmpty(users)) {
            return new ArrayList<>();
        }
        List<MatchUser> userList = new ArrayList<>();
        for (UserInListModel user : users) {
            MatchUser convertUser = convertUserModel(user);
            if (convertUser != null) {
                userList.add(convertUser);
            }
            // updateFriend returns at once for null, so a dropped model is neither stored nor
            // saved.
            updateFriend(convertUser);
        }
        return userList;
    }

    /**
     * Empty or "0" uids answer null and return. The system user is routed
     * to requestSystemUser and the callback is not called.
     */
    public void updateFriendState(final String uid, int state, final UserListCallback userListCallback) {
        if (StringUtils.isEmpty(uid) || "0".equals(uid)) {
            userListCallback.onListLoaded(null);
            return;
        }
        if (uid.equals("systemUser")) {
            requestSystemUser();
            return;
        }
        // Signed with version v2, unlike most requests here, which use v1 through signUrl.
        String signUrl = buildSignedUrl(String.format("/friends/%s/status/%s/%s", currentUser.uid, uid, state), "v2");
        ApiFactory.createApiService().getFriendStatus(currentUser.uid, uid, state + "", currentUser.uid, signUrl).enqueue(new ApiCallback<BaseResponseModel<UserInListModel>>() {
            @Override
            protected void onSuccess(BaseResponseModel<UserInListModel> model) {
                // No data or friendState -1 is reported as null and stores nothing.
                if (model.data == null || model.data.friendState == -1) {
                    if (userListCallback != null) {
                        userListCallback.onListLoaded(null);
                    }
                    return;
                }

                MatchUser user = convertUserModel(model.data);
                updateFriend(user);
                List<MatchUser> userList = new ArrayList<>();
                userList.add(user);
                if (userListCallback != null) {
                    userListCallback.onListLoaded(userList);
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<UserInListModel> model) {
                if (userListCallback != null) {
                    userListCallback.onListLoaded(null);
                }
            }

            @Override
            protected void onFail(int code, String error) {
                if (userListCallback != null) {
                    userListCallback.onListLoaded(null);
                }
            }
        });
    }

    /**
     * Prefixes the path by app type and version, adds the token and signs it. For
     * "/friends/42/group" with v1 in the default app: "/social/v1/friends/42/group?token=T".
     * Returns null without a user or token.
     */
    public static String buildSignedUrl(String path, String version) {
        if (getInstance().getCurrentUser() == null || StringUtils.isEmpty(getInstance().getCurrentUser().token)) {
            return null;
        }

        if (PackageInfo.isSelfieApp()) {
            path = "/selfie/" + version + path;
        } else if (PackageInfo.isSnapLiteApp()) {
            path = "/snap/" + version + path;
        } else {
            path = "/social/" + version + path;
        }
        LogUtils.logDebug("netWorkSign", path);
        return TokenSigner.sign(path + "?token=" + getInstance().getCurrentUser().token);
    }

    /**
     * Shorthand for buildSignedUrl with version v1.
     */
    public static String signUrl(String path) {
        return buildSignedUrl(path, "v1");
    }

    /**
     * Same app prefix and token as buildSignedUrl but no version segment; it does not check for a
     * user or token first.
     */
    public static String buildSelfieUrl(String path) {
        String path1;
        if (PackageInfo.isSelfieApp()) {
            path1 = "/selfie" + path;
        } else if (PackageInfo.isSnapLiteApp()) {
            path1 = "/snap" + path;
        } else {
            path1 = "/social" + path;
        }
        path1 += "?token=" + getInstance().getCurrentUser().token;
        return TokenSigner.sign(path1);
    }

    /**
     * Builds a MatchUser from a server model, keeps locally held fields from any cached entry,
     * picks a sort time and adjusts status. friendState -1 returns null so callers drop that
     * friend.
     */
    private MatchUser convertUserModel(UserInListModel user) {
        if (user.friendState == -1) {
            return null;
        }
        // This local currentUser is the cached entry for the same uid, not the signed-in user
        // field.
        MatchUser currentUser = friendMap.get(user.uid);
        MatchUser userModel = user.toMatchUser();
        userModel.recentMsg = getRecentMessage(user.uid);

        // sendType, expiry, online state, dating action status and status come from the cached
        // entry, overriding the server model's values.
        if (currentUser != null) {
            userModel.sendType = currentUser.sendType;
            userModel.expireTime = currentUser.expireTime;
            userModel.onlineState = currentUser.onlineState;
            userModel.onlineStateRequestTime = currentUser.onlineStateRequestTime;
            userModel.datingActionStatus = currentUser.datingActionStatus;
            userModel.status = currentUser.status;
        }
        // updateTime -1 with no chat message takes createTime; updateTime 100 with a chat message
        // created at 150 becomes 150. A known updateTime with no newer chat message is kept.
        if (userModel.updateTime < 0 ||
                userModel.recentMsg != null && userModel.recentMsg.createTime > userModel.updateTime && userModel.recentMsg.isChatMessage()) {//更新时间未知或最后一条聊天消息更新，则更新排序时间
            if (userModel.recentMsg != null && userModel.recentMsg.createTime > userModel.updateTime && userModel.recentMsg.isChatMessage()) {
                userModel.updateTime = userModel.recentMsg.createTime;
            } else {
                userModel.updateTime = user.createTime;
            }

        }
        // friendState 2 with fromType 1 and status 0 is given status 2.
        if (userModel.friendState == 2 && userModel.fromType == 1 && userModel.status == 0) {
            userModel.status = 2;
        }

        return userModel;
    }

    /**
     * Returns the held profile if any; otherwise parses the saved detail JSON and stamps the
     * current uid on it, without keeping the parsed result.
     */
    public UserProfileInfo getUserProfile() {
        UserProfileInfo profile = userProfile;
        if (profile == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
            String userInfoStr = sharedPreferences.getString("sp_key_user_info_detail", "");
            if (StringUtils.isEmpty(userInfoStr)) {
                LogUtils.logDebug("LanrovoLogin", "user info in SharedPreferences is null");
                return null;
            }
            profile = JsonUtils.fromJson(userInfoStr, UserProfileInfo.class);
            profile.uid = getCurrentUser().uid;
        }
        return profile;
    }

    /**
     * Pages a group straight into friendMap, outside the sync round: each page is converted and
     * stored, then the callback gets the whole group, once per page.
     */
    private void requestFriendPage(final int flag, final int group, long time, final UserListCallback callback) {
        if (getInstance().getCurrentUser() == null) {
            return;
        }

        LogUtils.logDebug("SyncFriendList", "======request from server add=========");
        LogUtils.logDebug("SyncFriendList", "time = " + time);

        String signUrl = signUrl(String.format(Locale.ENGLISH, "/friends/%s/group", getInstance().getCurrentUser().uid));
        ApiFactory.createApiService()
                .getFriendGroup(getInstance().getCurrentUser().uid
                        , flag, group, time, getInstance().getCurrentUser().uid, signUrl)
                .enqueue(new ApiCallback<BaseResponseModel<FriendListResult>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<FriendListResult> model) {
                        if (!CollectionUtils.isEmpty(model.data.friendsList)) {
                            convertToMatchUsers(model.data.friendsList);
                            LogUtils.logDebug("SyncFriendList", "update user");
                            LogUtils.logDebug("SyncFriendList", "list size = " + model.data.friendsList.size());
                        } else {
                            LogUtils.logDebug("SyncFriendList", "list size = 0");
                        }
                        List<MatchUser> list = getFriendsByGroup(group);
                        // The callback runs on every page, so callers see the list grow rather
                        // than one final result.
                        callback.onListLoaded(list);
                        if (model.data.flag == 1) {
                            requestFriendPage(flag, group, model.data.timeStamp, callback);
                        } else {
                            LogUtils.logDebug("SyncFriendList", "======request from server add====done=====");
                            long timeStamp = model.data.timeStamp;
                            // A negative final timestamp is saved as 0, unlike requestFriendGroup,
                            // which falls back to the current time.
                            if (timeStamp < 0) {
                                timeStamp = 0;
                            }
                            if (group == 0) {
                                ChallengeConfig.setActiveFriendSyncTime(context, timeStamp);
                            } else if (group == 1) {
                                ChallengeConfig.setTempFriendSyncTime(context, timeStamp);
                            }
                        }
                    }

                    // Neither error path calls the callback, so a caller waiting on it gets no
                    // further call.
                    @Override
                    protected void onOtherCode(BaseResponseModel<FriendListResult> model) {
                    }

                    @Override
                    protected void onFail(int code, String error) {
                    }
                });
    }

    /**
     * Only friends with friendState 1 and the given friendType are listed.
     */
    public List<MatchUser> getFriendsByType(int friendType) {
        if (friendMap == null) {
            return new ArrayList<>();
        }
        List<MatchUser> list = new ArrayList<>();
        try {
            Iterator<Map.Entry<String, MatchUser>> iterator = friendMap.entrySet().iterator();
            LogUtils.logDebug("UserManager", "=========getType : " + friendType + "===============");
            while (iterator.hasNext()) {
                Map.Entry<String, MatchUser> entry = iterator.next();
                if (entry.getValue().friendState == 1 && entry.getValue().friendType == friendType) {
                    MatchUser user = entry.getValue();
                    list.add(user);
                    LogUtils.logDebug("UserManager", user.logUser());
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("UserManager", "========end : " + list.size() + "=============");
        return list;
    }

    /**
     * True when the profile is incomplete by hasIncompleteProfile or the first image is missing;
     * false with no user.
     */
    public boolean needsUserInfo() {
        if (currentUser == null) {
            return false;
        }

        return hasIncompleteProfile() ||
                StringUtils.isEmpty(currentUser.firstImage);
    }

    /**
     * Stores the user in memory at once and posts the database write through DisplayUtils. A live
     * dating friend with a negative expiry triggers a status fetch.
     */
    public void updateFriend(final MatchUser user) {
        if (user == null){
            return;
        }
        LogUtils.logDebug("UserManager", "update ： " + user.logUser());
        friendMap.put(user.uid, user);
        // A negative expiry means the end time isn't known yet; refreshGameStatus fills it in and
        // stores the friend again.
        if (user.isDatingLiveUser() && user.expireTime < 0) {
            refreshGameStatus(user.uid);
        }
        // The user is read when the posted work runs, so a logout before then skips the write.
        DisplayUtils.post(new Runnable() {
            @Override
            public void run() {
                if (currentUser != null) {
                    FriendDataBaseUtil.saveOrUpdateFriendInfo(currentUser.uid, user);
                }
            }
        });
    }

    /**
     * Only friends already in the map get the message; unknown uids are ignored.
     */
    public void setRecentMessage(String fromUid, FireBaseMessage recentMessage){
        if (getInstance().getFriend(fromUid) == null){
            return;
        }
        getInstance().getFriend(fromUid).recentMsg = recentMessage;
    }

    /**
     * Looks first at the cached message, which counts only when its createTime is set, then the
     * latest-message table, then the full history, converting a stored message. Null without a
     * user or any message.
     */
    public FireBaseMessage getRecentMessage(String uid) {
        if (currentUser == null) {
            return null;
        }
        if (friendMap.get(uid) != null && friendMap.get(uid).recentMsg != null && friendMap.get(uid).recentMsg.createTime != Long.MIN_VALUE) {
            return friendMap.get(uid).recentMsg;
        } else {
            if (currentUser != null) {
                ChatMessageModel lastMessage = LatestMessageHistoryUtil.getLastMessage(currentUser.uid, uid);
                if(lastMessage == null){
                    lastMessage = MessageHistoryUtil.getLastMessage(currentUser.uid, uid);
                }
                if (lastMessage != null) {
                    return MessageHelper.toFireBaseMessage(lastMessage);
                } else {
                    LogUtils.logDebug("UserManager", uid + "has no last message ： ");
                }
            }

        }
        return null;
    }

    /**
     * 获得朋友列表
     */
    public List<MatchUser> getNormalFriends() {
        return getFriendsByGroup(0);
    }


    /**
     * 获取争分夺秒匹配好友列表
     */
    public List<MatchUser> getDatingFriends() {
        return getFriendsByGroup(1);
    }

    /**
     * Keyed by uid, sorted by key, shared by every reader and writer here; tryFinishFriendSync
     * replaces it with a new map.
     */
    private Map<String, MatchUser> friendMap = new ConcurrentSkipListMap<String, MatchUser>();

    /**
     * friendState is the group number: 0 for normal friends and 1 for dating friends, as
     * getNormalFriends and getDatingFriends use it.
     */
    public List<MatchUser> getFriendsByGroup(int group) {
        if (friendMap == null) {
            return new ArrayList<>();
        }
        List<MatchUser> list = new ArrayList<>();
        try {
            Iterator<Map.Entry<String, MatchUser>> iterator = friendMap.entrySet().iterator();
            LogUtils.logDebug("UserManager", "=========getGroup : " + group + "===============");
            while (iterator.hasNext()) {
                MatchUser matchUser = iterator.next().getValue();
                if (matchUser.friendState == group) {
                    MatchUser user = matchUser;
                    list.add(user);
                    LogUtils.logDebug("UserManager", user.logUser());
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("UserManager", "========end : " + list.size() + "=============");
        return list;
    }

    /**
     * 正常好友（未删除）及仍有效的争分夺秒好友，不含系统用户
     */
    public List<MatchUser> getChatFriends() {
        List<MatchUser> list = new ArrayList<>();
        try {
            for (Map.Entry<String, MatchUser> entry : friendMap.entrySet()) {
                MatchUser user = entry.getValue();
                // Normal friends not marked deleted, plus dating friends still live; the system
                // user is left out whatever its state.
                if ((user.friendState == 0 && user.beDelete == 0
                        || user.friendState == 1 && user.isDatingLiveUser())
                        && !user.uid.equals("systemUser")) {
                    list.add(user);
                    LogUtils.logDebug("UserManager", user.logUser());
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("UserManager", "========end : " + list.size() + "=============");
        return list;
    }

    /**
     * 统计正常匹配 对方和自己互相like 是新消息的个数
     */
    public int countUnreadAlive() {
        // Counts from a HashMap copy of the entries, so the count does not read the live map while
        // counting.
        Map<String, MatchUser> userList = new HashMap<>();
        try {
            for (Map.Entry<String, MatchUser> next : friendMap.entrySet()) {
                userList.put(next.getKey(), next.getValue());
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        int count = 0;
        Set<String> keys = userList.keySet();
        for (String key : keys) {
            MatchUser user = userList.get(key);
            // Only alive users count, and only when their recent message is new.
            if (!user.isAliveUser()) {
                continue;
            }
            if (user.recentMsg != null && user.recentMsg.isNewMessage()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * 和类型相关数量统计
     */
    public int countNewMessagesByType(int type) {
        int count = 0;
        if (friendMap != null) {
            Set<String> keys = friendMap.keySet();
            for (String key : keys) {
                if (friendMap.get(key).friendType == type) {
                    MatchUser user = friendMap.get(key);
                    // A dating friend counts only while live; every non-dating friend of the type
                    // counts.
                    if (user.recentMsg != null && user.recentMsg.isNewMessage() && (!user.isDatingUser() || user.isDatingLiveUser())) {
                        count += 1;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Counts live dating friends whose recent message is new, whatever their type.
     */
    public int countNewDatingMessages() {
        int count = 0;
        if (friendMap != null) {
            Set<String> keys = friendMap.keySet();
            for (String key : keys) {
                MatchUser user = friendMap.get(key);
                if (user.isDatingLiveUser() && user.recentMsg != null && user.recentMsg.isNewMessage()) {
                    count += 1;
                }
            }
        }

        return count;
    }

    /**
     * Returns on the first friend whose friendState equals group; an empty map answers false.
     */
    public boolean hasFriendInGroup(int group) {
        if (CollectionUtils.isEmpty(friendMap)) {
            return false;
        }
        try {
            for (Map.Entry<String, MatchUser> entry : friendMap.entrySet()) {
                if (entry.getValue().friendState == group) {
                    return true;
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True on the first friend in the group with a new recent message.
     */
    public boolean hasNewMessageInGroup(int group) {
        if (CollectionUtils.isEmpty(friendMap)) {
            return false;
        }
        try {
            for (Map.Entry<String, MatchUser> entry : friendMap.entrySet()) {
                if (entry.getValue().friendState == group && entry.getValue().recentMsg != null && entry.getValue().recentMsg.isNewMessage()) {
                    return true;
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A snapshot list of the map's values, used for the full database save after a merge.
     */
    private List<MatchUser> copyFriendList() {
        if (friendMap == null) {
            return new ArrayList<>();
        }
        List<MatchUser> list = new ArrayList<>();
        try {
            for (Map.Entry<String, MatchUser> next : friendMap.entrySet()) {
                list.add(next.getValue());
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Static so it needs only a Context; an unset or empty entry answers null, otherwise the saved
     * JSON is parsed.
     */
    public static UserBaseInfo loadUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        String userInfoStr = sharedPreferences.getString("sp_key_user_info", "");
        if (StringUtils.isEmpty(userInfoStr)) {
            LogUtils.logDebug("LanrovoLogin", "user info in SharedPreferences is null");
            return null;
        }
        return JsonUtils.fromJson(userInfoStr, UserBaseInfo.class);
    }

    /**
     * Leaves defaultInitResult as it is when nothing was saved.
     */
    private void loadInitResult() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        String initResultStr = sharedPreferences.getString("sp_key_user_times_data", "");
        if (StringUtils.isEmpty(initResultStr)) {
            return;
        }
        defaultInitResult = JsonUtils.fromJson(initResultStr, ChallengeInitResult.class);
    }

    /**
     * Needs init to have set the context; a null result writes nothing.
     */
    public void saveInitResult() {
        if (defaultInitResult == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("sp_key_user_times_data", JsonUtils.toJson(defaultInitResult)).apply();
    }


    /**
     * A null current user removes the stored entry, so getCurrentUser then finds nothing to
     * reload.
     */
    public void saveUserInfo() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (currentUser == null) {
            editor.remove("sp_key_user_info");
            editor.apply();
            return;
        }
        editor.putString("sp_key_user_info", JsonUtils.toJson(currentUser));
        editor.apply();
    }

    /**
     * Keeps a copy in memory and stores its JSON; a null info changes nothing.
     */
    public void saveProfile(UserProfileInfo info) {
        if (info == null) {
            return;
        }
        userProfile = info.copy();
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (userProfile == null) {
            editor.remove("sp_key_user_info_detail");
            return;
        }
        editor.putString("sp_key_user_info_detail", JsonUtils.toJson(userProfile));
        editor.apply();
    }


    /**
     * Must run before most other calls, since they use context. Keeps the application context,
     * registers the push listener, loads the saved user and the saved limits.
     */
    public void init(Context appContext) {
        context = appContext.getApplicationContext();
        UserManager.getInstance();

        registerPushListener();

        currentUser = loadUserInfo(context);
        // A saved user with age 0 but a set birthday gets age from ActivityUtils.daysSinceMillis.
        if (currentUser != null && currentUser.age == 0 && currentUser.birthTime != Long.MIN_VALUE) {
            currentUser.age = ActivityUtils.daysSinceMillis(currentUser.birthTime);
        }
        loadInitResult();
    }

    /**
     * Chat pushes are cached and update the sender's recent message; a push of type 3 from an
     * unknown sender adds a bare placeholder friend. Anything else is ignored.
     */
    private void handlePushMessage(FireBaseMessage message) {
        if (message == null) {
            return;
        }
        if (message.isChatMessage()) {
            ChatMessageModel messageModel = MessageHelper.toChatMessageModel(context, message);
            if (messageModel == null){
                return;
            }
            messageModel.type = 5;
            // Cached under recipient and sender uids before the sender's recent message is
            // updated.
            MessageHistory.appendCachedMessage(context, messageModel.toUid, messageModel.fromUid, messageModel);
            if (friendMap != null) {
                if (friendMap.get(messageModel.fromUid) != null) {
                    MatchUser user = friendMap.get(messageModel.fromUid);
                    user.recentMsg = MessageHelper.toFireBaseMessage(messageModel);
                    // The new message is marked unread, then count listeners are told, but only
                    // when the sender is a known friend.
                    user.recentMsg.isRead = 0;
                    notifyCountListeners();
                }
            }
        } else if (message.msgType == 3) {
            // The placeholder carries only uid and isNew 0; a later sync or updateFriend replaces
            // it.
            if (friendMap.get(message.fromUid) == null) {
                MatchUser otherUser = new MatchUser();
                otherUser.uid = message.fromUid;
                otherUser.isNew = 0;
                synchronized (friendMap) {
                    friendMap.put(otherUser.uid, otherUser);
                }
            }
        }


    }


    /**
     * A cached friend is handed back at once as a one-item list; otherwise fetchFriendStatus asks
     * the server. A null callback makes it return with nothing done.
     */
    public void getFriendWithCallback(String uid, UserListCallback userListCallback) {
        if(userListCallback == null){
            return;
        }
        if (StringUtils.isEmpty(uid) || "0".equals(uid)) {
            userListCallback.onListLoaded(null);
            return;
        }
        if (friendMap.get(uid) == null) {
            fetchFriendStatus(uid, userListCallback);
        } else {
            List<MatchUser> userList = new ArrayList<>();
            userList.add(friendMap.get(uid));
            userListCallback.onListLoaded(userList);
        }
    }

    /**
     * Works out both counts once, then passes the same pair to every listener.
     */
    private void notifyCountListeners() {
        if (CollectionUtils.isEmpty(countListeners)) {
            return;
        }
        int alive = countUnreadAlive();

        int newDating = countNewDatingMessages();
        for (CountChangeListener listener : countListeners) {
            listener.onCountsChanged(alive, newDating);
        }
    }

    /**
     * Same -1 lazy caching as getCachedLikeCount, read from ChallengeConfig.getPushBeLikedCount.
     */
    public int getCachedRewindCount() {
        if (cachedRewindCount == -1) {
            cachedRewindCount = ChallengeConfig.getPushBeLikedCount(context);
        }
        return cachedRewindCount;
    }

    /**
     * The store is written only when the value changes; the cache is updated either way.
     */
    public void setCachedRewindCount(int count) {
        if (count != cachedRewindCount) {
            ChallengeConfig.setPushBeLikedCount(context, count);
        }
        cachedRewindCount = count;
    }

    /**
     * For likes and dislikes it adds each increment to a daily and a total counter kept as
     * strings, and tracks each new daily value. Daily "3" and total "10" with increment 1 become
     * "4" and "11".
     */
    public void addLikeNumbers(int likeIncrement, int dislikeIncrement, int matchedIncrement) {
        String likeNumLastDate = LoginManager.getSavedString(context, "like_num_last_date", "0");
        String totalLikeNum = LoginManager.getSavedString(context, "total_send_like_num", "0");

        int lastLike = 0;
        int totalLike;
        // A failed daily parse leaves it 0 and the total 0; a failed total parse keeps the parsed
        // daily value and resets only the total to 0 before adding.
        try {
            lastLike = Integer.parseInt(likeNumLastDate);
            totalLike = Integer.parseInt(totalLikeNum);
        } catch (NumberFormatException e) {
            totalLike = 0;
        }

        LoginManager.saveStringPref(context, "like_num_last_date", String.valueOf(lastLike + likeIncrement));
        LoginManager.saveStringPref(context, "total_send_like_num", String.valueOf(totalLike + likeIncrement));
        ChallengeLauncher.trackEvent("like_num_last_date", String.valueOf(lastLike + likeIncrement));

        // dislike
        String lastDislikeStr = LoginManager.getSavedString(context, "dislike_num_last_date", "0");
        String totalDislikeStr = LoginManager.getSavedString(context, "total_dislike_num", "0");

        int lastDislike = 0;
        int totalDislike;
        try {
            lastDislike = Integer.parseInt(lastDislikeStr);
            totalDislike = Integer.parseInt(totalDislikeStr);
        } catch (NumberFormatException e) {
            totalDislike = 0;
        }
        LoginManager.saveStringPref(context, "dislike_num_last_date", String.valueOf(lastDislike + dislikeIncrement));
        LoginManager.saveStringPref(context, "total_dislike_num", String.valueOf(totalDislike + dislikeIncrement));
        ChallengeLauncher.trackEvent("dislike_num_last_date", String.valueOf(lastDislike + dislikeIncrement));

        // matched
        String matchedStr = LoginManager.getSavedString(context, "matched_num_last_date", "0");
        // Matches have only a daily counter; an unreadable stored value restarts it at the
        // increment.
        try {
            int lastMatched = Integer.parseInt(matchedStr);
            LoginManager.saveStringPref(context, "matched_num_last_date", String.valueOf(lastMatched + matchedIncrement));
            ChallengeLauncher.trackEvent("matched_num_last_date", String.valueOf(lastMatched + matchedIncrement));
        } catch (NumberFormatException e) {
            LoginManager.saveStringPref(context, "matched_num_last_date", String.valueOf(matchedIncrement));
            ChallengeLauncher.trackEvent("matched_num_last_date", String.valueOf(matchedIncrement));
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException when the stored or default value is not a
     * number.
     */
    public int getIntPref(String key, String defaultValue)
    {
        return Integer.parseInt(LoginManager.getSavedString(context, key, defaultValue));
    }



    /**
     * Each total is stored and tracked as an event, overwriting earlier values rather than adding
     * to them.
     */
    public void saveTotalNumbers(int totalLiked, int totalMatched, int totalSuperLike, int totalRewind) {
        LoginManager.saveStringPref(context, "total_liked_num", String.valueOf(totalLiked));
        ChallengeLauncher.trackEvent("total_liked_num", String.valueOf(totalLiked));

        LoginManager.saveStringPref(context, "total_matched_num", String.valueOf(totalMatched));
        ChallengeLauncher.trackEvent("total_matched_num", String.valueOf(totalMatched));

        LoginManager.saveStringPref(context, "total_super_like_num", String.valueOf(totalSuperLike));
        ChallengeLauncher.trackEvent("total_super_like_num", String.valueOf(totalSuperLike));

        LoginManager.saveStringPref(context, "total_rewind_num", String.valueOf(totalRewind));
        ChallengeLauncher.trackEvent("total_rewind_num", String.valueOf(totalRewind));
    }

    /**
     * On a change the count is stored and, when a user is signed in, recorded as a receive_like
     * event; the first call stores anything other than -1.
     */
    public void setLikeCount(int count) {
        if (count != cachedLikeCount) {
            ChallengeConfig.setPushLikedCount(context, count);

            UserBaseInfo user = UserManager.getInstance().currentUser;
            if (user != null) {
                UserEventTable.updateEvent(user.uid, "receive_like", count);
            }
        }
        cachedLikeCount = count;
    }

    /**
     * Resolves a login for the listener: an existing user answers at once, otherwise it runs a
     * visitor login behind a dialog. A null or finishing activity or a null listener does nothing.
     */
    public static void checkLogin(Activity activity, ThirdLoginListener listener) {
        if (activity == null || activity.isFinishing() || listener == null){
            return;
        }
        // With no user and no network it reports error 5 and stops before any dialog is shown.
        if (UserManager.getInstance().getCurrentUser() == null && !NetworkUtils.isNetworkAvailable(activity)) {
            listener.onError(5, "无网络");
            return;
        }
        if (UserManager.getInstance().getCurrentUser() != null) {
            // An existing user with a known age below the limit gets error 7; otherwise success
            // with newUser false.
            if (UserManager.getInstance().getCurrentUser().age > 0 && UserManager.getInstance().getCurrentUser().age < UserBaseInfo.MIN_AGE_TO_USE){
                listener.onError(7, "未成年不能使用");
            } else {
                listener.onLoginSuccess(UserManager.getInstance().getCurrentUser().toLoginModel(), false);
            }
            return;
        }
        final Dialog dialog = DialogHelper.createCustomDialog(activity);
        LoginFacade loginFacade = new LoginFacade(activity, new ThirdLoginListener() {
            @Override
            public void onError(int code, String error) {
                // Each callback ignores a finishing activity and leaves the dialog as it is;
                // otherwise it dismisses the dialog before reporting.
                if (activity.isFinishing()) {
                    return;
                }
                DialogHelper.dismissDialog(dialog);
                ChallengeLauncher.trackEventWithParams("activity_join_page_login_fail", "reason", error);
                listener.onError(code, error);
            }

            @Override
            public void onLoginSuccess(LoginResultModel loginResultModel, boolean newUser) {
                if (activity.isFinishing()) {
                    return;
                }
                //user_event_table
                UserEventTable.saveEvent(loginResultModel.uid, "create_account");

                DialogHelper.dismissDialog(dialog);
                // The new account becomes the current user before the listener hears of success,
                // so it can read it from the manager.
                UserManager.getInstance().onUserSwitched(UserBaseInfo.copyFromLoginResult(loginResultModel));
                LoginPresenter.onLoginSuccess(activity, true);
                ChallengeLauncher.trackEventName("activity_join_page_login_success");
                listener.onLoginSuccess(loginResultModel, newUser);
            }

            @Override
            public void cancel() {
                if (activity.isFinishing()) {
                    return;
                }
                DialogHelper.dismissDialog(dialog);
                listener.cancel();
            }

            @Override
            public void onUserInfo(UserInfoFromThirdPart userInfoFromThirdPart) {
                if (activity.isFinishing()) {
                    return;
                }
                DialogHelper.dismissDialog(dialog);
                listener.onUserInfo(userInfoFromThirdPart);
            }
        });
        // The visitor login is started before the dialog is shown; every callback path dismisses
        // it.
        loginFacade.loginVisitor(PackageInfo.getAppType());
        dialog.show();

    }

}
