/*
 * Wraps ChallengeApi's user, feed, upload and like-count endpoints in static methods that report
 * through small callback interfaces. Most requests take the current user's uid from UserManager,
 * sign a path with it and enqueue the call asynchronously. ApiCallback's onSuccess, onFail and
 * onOtherCode are then mapped onto the caller's callback. Results about the logged-in user are
 * written back into UserManager's cached user and profile. Updates send only the fields that
 * differ from that cache. Uploads remember the URL returned for each file path, so uploading the
 * same path again goes straight to saving the feed entry.
 */
package com.cydelor.challenge.api;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.challenge.transfer.ProgressManager;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.bean.PhotoList;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.user.Hobbies;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserProfileInfo;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserInfoRepository {
    /**
     * Keys are local file paths and values are the URLs the server returned for them. Entries are
     * only ever added, so a path stays cached for as long as the class is loaded.
     */
    private static HashMap<String, String> uploadedUrls = new HashMap<>();

    /**
     * Loads the profile of uid as seen by the logged-in user; when uid is the user's own, the
     * result also refreshes the cached profile.
     */
    public static void fetchProfile(String uid, final UserInfoCallback callback) {
        // A current user is required because its uid is part of both the signed path and the
        // request; without one, the call fails with -1 before any request is made.
        if (!UserManager.isLoggedIn()) {
            if (callback != null) {
                callback.onFailure(-1, "not login");
            }
            return;
        }
        uid = UserManager.resolveSystemUserId(uid);
        final String finalUid = uid;
        final String myUid = UserManager.getInstance().getCurrentUser().uid;
        // The signed path carries both the viewer's uid and the target's uid, and myUid is also
        // passed as the separate request arguments.
        String path = UserManager.signUrl(String.format(Locale.US, "/user/%s/profile/%s", myUid, finalUid));
        ApiFactory.createApiService().getUserProfile(myUid, uid, myUid, path)
            .enqueue(new ApiCallback<BaseResponseModel<UserProfileInfo>>() {
                @Override
                protected void onSuccess(BaseResponseModel<UserProfileInfo> response) {
                    // For the user's own profile, uid, description and hometown are overwritten
                    // from the cached base info, so the stored profile agrees with the base
                    // record. saveProfile still runs when data is null.
                    if (myUid.equals(finalUid)) {
                        if (response.data != null) {
                            UserBaseInfo info = UserManager.getInstance().getCurrentUser();
                            response.data.uid = info.uid;
                            response.data.description = info.description;
                            response.data.hometown = info.hometown;
                        }
                        UserManager.getInstance().saveProfile(response.data);
                    }
                    if (callback != null) {
                        // Profile lookups report no base info, only the profile side.
                        callback.onSuccess(null, response.data);
                    }
                }

                @Override
                protected void onFail(int errCode, String errMsg) {
                    if (callback != null) {
                        callback.onFailure(errCode, errMsg);
                    }
                }

                @Override
                protected void onOtherCode(BaseResponseModel<UserProfileInfo> response) {
                    if (callback != null) {
                        callback.onFailure(response.code, response.message);
                    }
                }
            });
    }

    /**
     * Same as updateUserAndProfile with no profile, so only base fields can be sent and only the
     * user is stored.
     */
    public static void updateUserInfo(final UserBaseInfo userInfo, final UserInfoCallback callback) {
        updateUserAndProfile(userInfo, null, callback);
    }

    public static void updateUserAndProfile(final UserBaseInfo userInfo, final UserProfileInfo profileInfo,
        final UserInfoCallback callback) {
        // At least one side must be given; after this check the final else branch can rely on
        // profileInfo being non-null.
        if (userInfo == null && profileInfo == null) {
            if (callback != null) {
                callback.onFailure(-1, "null object");
            }
            return;
        }

        final UserBaseInfo currentUser = UserManager.getInstance().getCurrentUser();
        final UserProfileInfo currentProfile = UserManager.getInstance().getUserProfile();

        // Receives only the fields that differ from the cached user and profile; an unchanged
        // input succeeds below without any request.
        HashMap<String, Object> map = new HashMap<>();
        if (userInfo != null && profileInfo != null) {
            // When both sides equal the cache, the callback fires at once with the inputs and no
            // network call is made.
            if (userInfo.equals(currentUser) && profileInfo.equals(currentProfile)) {
                if (callback != null) {
                    callback.onSuccess(userInfo, profileInfo);
                }
                return;
            }
            putChangedUserFields(userInfo, currentUser, map);
            putChangedProfileFields(profileInfo, currentProfile, map);
        } else if (userInfo != null) {
            if (userInfo.equals(currentUser)) {
                if (callback != null) {
                    callback.onSuccess(userInfo, null);
                }
                return;
            }
            putChangedUserFields(userInfo, currentUser, map);
        } else {
            if (profileInfo.equals(currentProfile)) {
                if (callback != null) {
                    callback.onSuccess(null, profileInfo);
                }
                return;
            }
            putChangedProfileFields(profileInfo, currentProfile, map);
        }

        // The update is always addressed to the current user's uid, whatever uid the passed
        // objects hold.
        String path = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s", currentUser.uid));
        ApiFactory.createApiService().updateUser(currentUser.uid, map, currentUser.uid, path)
            .enqueue(new ApiCallback<BaseResponseModel<UserInfoResponse>>() {
                @Override
                protected void onSuccess(BaseResponseModel<UserInfoResponse> response) {
                    // A blank userName or headImg is filled from the server's reply, so the stored
                    // user carries the name and avatar the server holds.
                    if (userInfo != null) {
                        if (TextUtils.isEmpty(userInfo.userName)) {
                            userInfo.userName = response.data.mUserName;
                        }
                        if (TextUtils.isEmpty(userInfo.headImg)) {
                            userInfo.headImg = response.data.mAvatar;
                        }
                        // The profile mirrors uid, description and hometown from the base info,
                        // matching what fetchProfile does for the user's own profile.
                        if (profileInfo != null) {
                            profileInfo.uid = userInfo.uid;
                            profileInfo.description = userInfo.description;
                            profileInfo.hometown = userInfo.hometown;
                        }
                    }
                    // Only the side that was passed is stored; the side that was not updated is
                    // kept.
                    if (userInfo != null) {
                        UserManager.getInstance().onUserSwitched(userInfo);
                    }
                    if (profileInfo != null) {
                        UserManager.getInstance().saveProfile(profileInfo);
                    }
                    if (callback != null) {
                        callback.onSuccess(userInfo, profileInfo);
                    }
                }

                @Override
                protected void onFail(int errCode, String errMsg) {
                    if (callback != null) {
                        callback.onFailure(errCode, errMsg);
                    }
                }

                @Override
                protected void onOtherCode(BaseResponseModel<UserInfoResponse> response) {
                    if (callback != null) {
                        callback.onFailure(response.code, response.message);
                    }
                }
            });
    }

    /**
     * Posts a one-element list describing an uploaded URL to the current user's feed. On success
     * the URL becomes the user's firstImage and the first returned photo goes to onFeedSaved.
     */
    private static void saveFeed(final String url, int isVisible, int type, final UploadCallback callback) {
        String uid = UserManager.getInstance().getCurrentUser().uid;
        String urlPath = UserManager.signUrl(String.format(Locale.US, "/user/%s/feed/save", uid));
        HashMap<String, Object> map = new HashMap<>();
        map.put("url", url);
        map.put("uid", uid);
        map.put("type", type);
        map.put("isVisible", isVisible);
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        list.add(map);
        ApiFactory.createApiService().saveFeed(uid, list, uid, urlPath)
            .enqueue(new ApiCallback<BaseResponseModel<List<PhotoList.Photo>>>() {
                @Override
                protected void onSuccess(BaseResponseModel<List<PhotoList.Photo>> response) {
                    // Only code 200 counts as saved. Any other code reaching onSuccess is reported
                    // as 103, as a transport failure is, while onOtherCode keeps the server's code
                    // but uses the same message.
                    if (response.code == 200) {
                        // The mutated current user is passed back through onUserSwitched so the
                        // new firstImage is stored, not just held in memory.
                        UserManager.getInstance().getCurrentUser().firstImage = url;
                        UserManager.getInstance().onUserSwitched(UserManager.getInstance().getCurrentUser());
                        if (callback != null) {
                            callback.onFeedSaved(response.data.get(0));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(103, "update feed fail");
                        }
                    }
                }

                @Override
                protected void onFail(int errCode, String errMsg) {
                    if (callback != null) {
                        callback.onFailure(103, "update feed fail");
                    }
                }

                @Override
                protected void onOtherCode(BaseResponseModel<List<PhotoList.Photo>> response) {
                    if (callback != null) {
                        callback.onFailure(response.code, "update feed fail");
                    }
                }
            });
    }

    /**
     * Loads base info for uid; when uid is the user's own, the reply replaces the cached current
     * user.
     */
    public static void fetchBaseInfo(String uid, final UserInfoCallback callback) {
        if (!UserManager.isLoggedIn()) {
            if (callback != null) {
                callback.onFailure(-1, "not login");
            }
            return;
        }
        uid = UserManager.resolveSystemUserId(uid);
        final String finalUid = uid;
        final String myUid = UserManager.getInstance().getCurrentUser().uid;
        String path = UserManager.signUrl(String.format(Locale.US, "/user/%s/base/%s", myUid, finalUid));
        ApiFactory.createApiService().getUserBaseInfo(myUid, uid, myUid, path)
            .enqueue(new ApiCallback<BaseResponseModel<UserBaseInfo>>() {
                @Override
                protected void onSuccess(BaseResponseModel<UserBaseInfo> response) {
                    // token, ifNewUser and thirdPartType are copied from the cached user so these
                    // locally held values survive replacing it; onUserSwitched runs even when data
                    // is null.
                    if (myUid.equals(finalUid)) {
                        UserBaseInfo info = UserManager.getInstance().getCurrentUser();
                        if (response.data != null) {
                            response.data.token = info.token;
                            response.data.ifNewUser = info.ifNewUser;
                            response.data.thirdPartType = info.thirdPartType;
                        }
                        UserManager.getInstance().onUserSwitched(response.data);
                    }
                    if (callback != null) {
                        callback.onSuccess(response.data, null);
                    }
                }

                @Override
                protected void onFail(int errCode, String errMsg) {
                    if (callback != null) {
                        callback.onFailure(errCode, errMsg);
                    }
                }

                @Override
                protected void onOtherCode(BaseResponseModel<UserBaseInfo> response) {
                    if (callback != null) {
                        callback.onFailure(response.code, response.message);
                    }
                }
            });
    }

    /**
     * Each field is sent only when it carries a value and differs from lastInfo. "No value" means
     * null for strings, Long.MIN_VALUE for birthTime and 0 for age. For example, age 0 against a
     * cached 30 sends nothing, while age 31 sends 31.
     */
    private static void putChangedUserFields(UserBaseInfo userInfo, UserBaseInfo lastInfo, HashMap<String, Object> map) {
        if (userInfo.userName != null && !userInfo.userName.equals(lastInfo.userName)) {
            map.put("userName", userInfo.userName);
        }
        if (userInfo.headImg != null && !userInfo.headImg.equals(lastInfo.headImg)) {
            map.put("headImg", userInfo.headImg);
        }
        if (userInfo.birthTime != Long.MIN_VALUE && userInfo.birthTime != lastInfo.birthTime) {
            map.put("birthTime", userInfo.birthTime);
        }
        if (userInfo.age != 0 && userInfo.age != lastInfo.age) {
            map.put("age", userInfo.age);
        }
        // Gender is sent only when it is one of the two constants; any other value is ignored even
        // if it differs from the cache.
        if (userInfo.gender == UserBaseInfo.SEX_TYPE_MALE || userInfo.gender == UserBaseInfo.SEX_TYPE_FAMALE) {
            if (userInfo.gender != lastInfo.gender) {
                map.put("gender", userInfo.gender);
            }
        }
        if (userInfo.description != null && !userInfo.description.equals(lastInfo.description)) {
            map.put("description", userInfo.description);
        }
    }

    /**
     * Lists are compared by their JSON form, so equal contents in different list objects count as
     * unchanged. When they differ, the list objects themselves are put in the map, not the JSON
     * strings.
     */
    private static void putChangedProfileFields(UserProfileInfo userProfile, UserProfileInfo lastProfile,
        HashMap<String, Object> map) {
        // education
        String education = JsonUtils.toJson(userProfile.educations);
        String profileEducation = JsonUtils.toJson(lastProfile.educations);
        if (!StringUtils.isEmpty(education) && !education.equals(profileEducation)) {
            map.put("education", userProfile.educations);
        }
        // work
        String work = JsonUtils.toJson(userProfile.works);
        String profileWork = JsonUtils.toJson(lastProfile.works);
        if (!StringUtils.isEmpty(work) && !work.equals(profileWork)) {
            map.put("work", userProfile.works);
        }
        // hobbies: only categories with at least one selected tag are sent
        String hobbies = JsonUtils.toJson(userProfile.mHobbies);
        String profileHobbies = JsonUtils.toJson(lastProfile.mHobbies);
        if (!StringUtils.isEmpty(hobbies) && !hobbies.equals(profileHobbies)) {
            // An empty hobbies list adds no categoryTags entry even when its JSON differs from the
            // cached one.
            if (userProfile.mHobbies != null && userProfile.mHobbies.size() > 0) {
                List<Hobbies> hobbiesList = new ArrayList<>();
                for (Hobbies interest : userProfile.mHobbies) {
                    List<Hobbies.Tags> tagsList = new ArrayList<>();
                    for (Hobbies.Tags tags : interest.mTagsList) {
                        if (tags.selected) {
                            tagsList.add(tags);
                        }
                    }
                    if (tagsList.size() > 0) {
                        // Cloning keeps the caller's category with its full tag list; only the
                        // clone's list is narrowed. For example, tags A (selected) and B (not)
                        // yield a clone holding only A, and a category with nothing selected is
                        // dropped.
                        Hobbies cloneHobbies = interest.clone();
                        cloneHobbies.mTagsList = tagsList;
                        hobbiesList.add(cloneHobbies);
                    }
                }
                // If no tag is selected in any category, an empty list is still sent under
                // categoryTags.
                map.put("categoryTags", hobbiesList);
            }
        }
    }

    /**
     * Uses the same equality checks as updateUserAndProfile's early returns, so true means an
     * update would reach the network. A null userInfo falls through to the profile comparison.
     */
    public static boolean hasChanges(final UserBaseInfo userInfo, UserProfileInfo userProfileInfo) {
        final UserBaseInfo currentUser = UserManager.getInstance().getCurrentUser();
        final UserProfileInfo currentProfile = UserManager.getInstance().getUserProfile();
        if (userInfo != null && userProfileInfo != null) {
            return !userInfo.equals(currentUser) || !userProfileInfo.equals(currentProfile);
        }
        if (userInfo != null) {
            return !userInfo.equals(currentUser);
        }
        return !userProfileInfo.equals(currentProfile);
    }

    /**
     * onSuccess receives the side or sides the operation concerned, with null for the other.
     */
    public interface UserInfoCallback {
        void onFailure(int errCode, String errMsg);

        void onSuccess(UserBaseInfo userInfo, UserProfileInfo profileInfo);
    }

    /**
     * Uploads with isVisible fixed to 1.
     */
    public static void uploadImage(String filePath, String name, int type, UploadCallback callback) {
        uploadFile(filePath, name, 1, type, callback);
    }

    /**
     * Runs in order: check that the file exists (101), require a current user, reuse a cached URL,
     * otherwise upload as multipart and then save the resulting URL as a feed entry. Errors use
     * 101 for a missing file, 102 for an empty URL, 104 for a transport failure and 103 for a
     * failed feed save.
     */
    public static void uploadFile(String filePath, String name, int isVisible, int type,
        final UploadCallback callback) {
        final File file = new File(filePath);
        if (!file.exists()) {
            if (callback != null) {
                callback.onFailure(101, "Upload fail");
            }
            return;
        }
        // With no current user the method returns without calling the callback at all.
        if (UserManager.getInstance().getCurrentUser() == null) {
            return;
        }
        // A cached path still triggers onUploaded and a new saveFeed request, so every call ends
        // in a feed save attempt.
        if (uploadedUrls.containsKey(filePath)) {
            if (callback != null) {
                callback.onUploaded(uploadedUrls.get(filePath));
            }
            saveFeed(uploadedUrls.get(filePath), isVisible, type, callback);
            return;
        }
        final String uid = UserManager.getInstance().getCurrentUser().uid;
        // The version segment is fixed at "v1". This path is built with buildSelfieUrl rather than
        // signUrl, and it is formatted without an explicit locale.
        final String urlPath = String.format("/v-upload/%s/%s/file", "v1", uid);
        RequestBody requestFile = ProgressManager.createUploadBody(filePath);
        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);
        requestBody.addFormDataPart("file", file.getName(), requestFile);
        ApiFactory.createApiService()
            .uploadFile(uid, 0, name, requestBody.build().parts(), uid, UserManager.buildSelfieUrl(urlPath))
            .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                @Override
                protected void onSuccess(BaseResponseModel<String> response) {
                    // An empty URL means nothing usable was stored, so the call fails with 102 and
                    // neither the cache nor the feed is touched.
                    if (StringUtils.isEmpty(response.data)) {
                        if (callback != null) {
                            callback.onFailure(102, "Upload fail");
                        }
                    } else {
                        // The URL is cached before the callbacks run, so a later upload of the
                        // same path skips the upload even if this feed save fails.
                        uploadedUrls.put(filePath, response.data);
                        if (callback != null) {
                            callback.onUploaded(response.data);
                        }
                        saveFeed(response.data, isVisible, type, callback);
                    }
                }

                @Override
                protected void onFail(int errCode, String errMsg) {
                    if (callback != null) {
                        callback.onFailure(104, "network unvaild");
                    }
                }

                @Override
                protected void onOtherCode(BaseResponseModel<String> response) {
                    if (callback != null) {
                        // Every unexpected code is reported once with its value. A 301 is then
                        // reported a second time as "need login", so the callback sees two
                        // onFailure calls.
                        callback.onFailure(response.code, "Upload fail");
                        if (response.code == 301) {
                            callback.onFailure(301, "need login");
                        }
                    }
                }
            });
    }

    /**
     * On success, onUploaded comes first and onFeedSaved follows once the feed save succeeds.
     * onFailure may arrive instead of either, and more than once on a 301.
     */
    public interface UploadCallback {
        void onFeedSaved(PhotoList.Photo photo);

        void onUploaded(String url);

        void onFailure(int errCode, String errMsg);
    }

    /**
     * The uid goes into the query map only when non-empty, but it is always used in the signed
     * path and the other request arguments. unReadTotal is sent as the "unread" flag.
     */
    public static void fetchUnreadLikeCount(final Context context, final String uid, boolean unReadTotal,
        final LikeCountCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(uid)) {
            map.put("uid", uid);
        }
        map.put("unread", unReadTotal);
        String path = UserManager.signUrl(String.format(Locale.ENGLISH, "/sns/%s/total/likednum", uid));
        ApiFactory.createApiService().getTotalLikedNum(uid, map, uid, path)
            .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                @Override
                protected void onSuccess(BaseResponseModel<String> response) {
                    LogUtils.logVerbose("UserInfo", String.format("response:%s", JsonUtils.toJson(response)));
                    if (callback != null) {
                        // The count comes back as a string and is converted with
                        // FormatUtils.parseInt before it reaches the callback.
                        callback.onCountLoaded(FormatUtils.parseInt(response.data));
                    }
                }

                @Override
                protected void onFail(int errCode, String msg) {
                    if (callback != null) {
                        // Codes that isAccountException recognizes go to onAccountException
                        // instead of onFailure; onOtherCode applies the same split to the server's
                        // code.
                        if (isAccountException(errCode)) {
                            callback.onAccountException();
                        } else {
                            callback.onFailure(errCode);
                        }
                    }
                }

                @Override
                protected void onOtherCode(BaseResponseModel<String> response) {
                    if (callback != null) {
                        if (isAccountException(response.code)) {
                            callback.onAccountException();
                        } else {
                            callback.onFailure(response.code);
                        }
                    }
                }
            });
    }

    /**
     * Exactly one of the three methods is called per request, and only when a callback was given.
     */
    public interface LikeCountCallback {
        void onCountLoaded(int count);

        void onFailure(int errCode);

        void onAccountException();
    }
}
