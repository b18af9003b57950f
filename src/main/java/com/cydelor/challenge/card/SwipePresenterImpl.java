/*
 * Drives the swipe deck: it pages match cards from the server into matchQueue and hands them to
 * SwipeView, then sends like, dislike, super like, rewind and profile-settings requests and turns
 * each response into numbered view events and card actions. Loading uses the nearby endpoint when
 * no user is signed in and the recommend endpoint otherwise; the volatile loading flag blocks
 * overlapping fetches and page tracks the next page to ask for. Likes and dislikes pull the card
 * from the queue before the request and push it onto cachedMatches with its type in actionTypes.
 * Failures, matches and some rejection codes drop the card from that cache again, and rewind
 * undoes only the newest entry and returns the card to the front of the queue. An accepted super
 * like raises a flag that makes the next like call return without sending anything.
 */
package com.cydelor.challenge.card;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.LikeResult;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.database.UserEventTable;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.model.RequestParams;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.util.CountdownTimer;
import com.cydelor.challenge.util.GoldManager;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LocationUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SwipePresenterImpl implements SwipePresenter {

    /**
     * Index 0 is always the most recent like or dislike; rewind reads only that entry. Entries are
     * dropped when the request fails, the like ends in a match or the swipe is rewound.
     */
    private List<UserMatchModel> cachedMatches = new ArrayList<>();
    /**
     * Screen the presenter reports to. The like, dislike, super like and rewind response handlers
     * return early when its getActivityContext gives null.
     */
    SwipeView view;
    /**
     * Cards still waiting in the deck. like and dislike remove a card before their request is
     * sent. Rewind and some like rejections put it back at index 0, while super like removes it
     * only once the server accepts it. getMatchQueue exposes this same list.
     */
    public List<UserMatchModel> matchQueue = new ArrayList<>();

    /**
     * Next page to request from either endpoint; refresh resets it to 0. The nearby load
     * increments it after any success, while the recommend load increments it only for a non-empty
     * page and resets it to 0 on an empty one.
     */
    private int page = 0;

    /**
     * Likes sent this session, incremented before the response arrives and never decremented on
     * failure; fed to the guidance and super like dialog checks.
     */
    private int likeCount;

    /**
     * Dislike calls this session, incremented even when no user is signed in; fed to the guidance,
     * dislike settings and cancel dialog checks.
     */
    private int dislikeCount = 0;

    /**
     * Set once like shows guidance event 5; after that neither like nor dislike shows that event
     * again from this presenter.
     */
    private boolean guidanceShown;
    private boolean dislikeGuidanceShown;
    /**
     * Raised by an accepted super like, whether it succeeds or gets code 1002. The next like call
     * clears it and returns without sending anything, so exactly one following like is dropped.
     */
    private boolean skipNextCallback;
    /**
     * 1 = like, 2 = dislike. Type of the most recent like or dislike.
     */
    private int lastActionType;
    /**
     * 1 = like, 2 = dislike per cached card. Sent as the rewind "type" and mapped to the undo card
     * action.
     */
    private Map<UserMatchModel, Integer> actionTypes = new HashMap<>();
    private boolean actionInProgress;
    private UserMatchModel pendingCard;
    private UserMatchModel pendingSuperLike;
    /**
     * Guards loadMatches against overlapping fetches. It is set just before enqueueing and cleared
     * in the fetch callback's onAfter.
     */
    private volatile boolean loading = false;
    /**
     * Cached user settings from the view's context. reloadCards replaces them, the recommend
     * failure handlers read hideMatchCard from them, and hideProfile edits and stores them.
     */
    private UserSettingRespond.UserSettingConfig settings;

    public SwipePresenterImpl(SwipeView view) {
        this.view = view;
        // Loaded at once so the failure handlers and hideProfile have settings before reloadCards
        // first runs.
        settings = ChallengeConfig.getUserSettingConfig(view.getActivityContext());
    }

    /**
     * Returns true when there is no user or uid. Otherwise it is true only when a show-me gender
     * other than 0 and other than the user's own is set, with ages exactly 13 to 55 and distance
     * 100. For example, showMe 2, own gender 1, ages 13/55 and distance 100 give true, while
     * maxAge 40 gives false.
     */
    private boolean isGenderFilterActive(int showMeGender, int minAge, int maxAge, int distance) {
        boolean ignoreShowMe = UserManager.getInstance().getUser() == null
                || StringUtils.isEmpty(UserManager.getInstance().getUser().uid);
        if (ignoreShowMe) {
            return true;
        }

        return showMeGender != 0
                && showMeGender != UserManager.getInstance().getUser().gender
                && minAge == 13
                && maxAge == 55
                && distance == 100;
    }

    /**
     * Adds only a non-empty list to the end of the queue, but always passes the list to the view,
     * so the view also receives null or empty pages.
     */
    private void appendMatches(List<UserMatchModel> matches) {
        if (!CollectionUtils.isEmpty(matches)) {
            matchQueue.addAll(matches);
        }

        view.showMatches(matches);
    }

    /**
     * Re-reads the settings before each load so a change to hideMatchCard takes effect; while
     * cards are hidden no request is made.
     */
    public void reloadCards() {
        settings = ChallengeConfig.getUserSettingConfig(view.getActivityContext());
        if (settings.hideMatchCard()) {
            // state 2: match cards hidden
            view.onCardStateChanged(2);
            return;
        }

        loadMatches();
    }

    /**
     * Starts over from page 0 with an empty queue before reloading. It then refetches the coin
     * balance and updates the gold count whether or not that fetch succeeded.
     */
    @Override
    public void refresh() {
        page = 0;
        matchQueue.clear();
        reloadCards();

        GoldManager.fetchCoinAmount(new GoldManager.GoldCallback() {
            @Override
            public void onResult(boolean success) {
                view.updateGoldCount();
            }
        });
    }

    /**
     * Returns at once while a fetch is running. A signed-out user gets the nearby list and a
     * signed-in user the recommend list, which sends nothing when the uid is empty.
     */
    @Override
    public void loadMatches() {
        if (loading) {
            return;
        }

        if (UserManager.getInstance().getUser() == null) {
            loadNearbyMatches();
        } else {
            loadRecommendMatches();
        }
    }

    /**
     * Fetches a page of 10 nearby users without a signature; when no location is available,
     * longitude and latitude go out as null.
     */
    private void loadNearbyMatches() {
        String longitude = null;
        String latitude = null;
        LocationUtils.MyLocationModel locationModel = LocationUtils.getLocation(view.getActivityContext(), null);
        if (locationModel != null) {
            longitude = String.valueOf(locationModel.getLongitude());
            latitude = String.valueOf(locationModel.getLatitude());
        }

        // Set before enqueueing so a second loadMatches call is ignored until onAfter clears it;
        // the gender control stays disabled for the same span.
        loading = true;
        view.setGenderEnabled(false);

        String country = Locale.getDefault().getCountry();
        String language = view.getActivityContext().getResources().getConfiguration().locale.getLanguage();
        ApiFactory.get().getNearByUsers(page, 10, longitude, latitude, country, language, "v3")
                .enqueue(new ApiCallback<BaseResponseModel<List<UserMatchModel>>>() {
            @Override
            protected void onAfter() {
                // Nothing else in this load path clears loading, so this is what reopens
                // loadMatches.
                loading = false;
                view.setGenderEnabled(true);
            }

            @Override
            protected void onFail(int err, String errMsg) {
                // state 1: error / no data
                view.onCardStateChanged(1);
            }

            @Override
            protected void onOtherCode(BaseResponseModel<List<UserMatchModel>> model) {
                view.onCardStateChanged(1);
            }

            @Override
            protected void onSuccess(BaseResponseModel<List<UserMatchModel>> model) {
                // An empty page shows state 1 and adds nothing to the queue.
                if (CollectionUtils.isEmpty(model.data)) {
                    view.onCardStateChanged(1);
                } else {
                    appendMatches(model.data);
                }

                // Incremented after every success, including an empty page, so the next call asks
                // for the following page.
                page++;
            }
        });
    }

    /**
     * Fetches a signed page of 10 recommended users, filtered by the stored age range, show-me
     * gender and maximum distance.
     */
    private void loadRecommendMatches() {
        if (UserManager.getInstance().getUser() == null
                || StringUtils.isEmpty(UserManager.getInstance().getUser().uid)) {
            return;
        }

        // Being offline only shows state 1; the request below is still sent.
        if (!NetworkUtils.isConnected(view.getActivityContext())) {
            view.onCardStateChanged(1);
        }

        String myUid = UserManager.getInstance().getUser().uid;

        // The signature covers the path /sns/<uid>/recommend for the same uid that is passed in
        // the request.
        String signature = UserManager.getSignature(String.format(Locale.ENGLISH, "/sns/%s/recommend", myUid));
        String longitude = null;
        String latitude = null;
        LocationUtils.MyLocationModel locationModel = LocationUtils.getLocation(view.getActivityContext(), null);
        if (locationModel != null) {
            longitude = String.valueOf(locationModel.getLongitude());
            latitude = String.valueOf(locationModel.getLatitude());
        }

        loading = true;
        view.setGenderEnabled(false);

        // Reads the stored settings afresh here instead of using the settings field.
        UserSettingRespond.UserSettingConfig config = ChallengeConfig.getUserSettingConfig(view.getActivityContext());
        int minAge = config.minAge;
        int maxAge = config.maxAge;
        int showMeGender = config.showMeGender;
        String country = Locale.getDefault().getCountry();
        String language = view.getActivityContext().getResources().getConfiguration().locale.getLanguage();
        int distance = config.maxDistance;
        isGenderFilterActive(showMeGender, minAge, maxAge, distance);

        ApiFactory.get().getRecommentUsers(myUid,
                page, 10, longitude, latitude, minAge, maxAge, showMeGender, country, language, distance, 0,
                myUid, signature, "v3")
                .enqueue(new ApiCallback<BaseResponseModel<List<UserMatchModel>>>() {
            @Override
            protected void onAfter() {
                loading = false;
                view.setGenderEnabled(true);
            }

            // Shows state 2 when the cached settings hide match cards and state 1 otherwise;
            // unexpected codes make the same choice.
            @Override
            protected void onFail(int err, String errMsg) {
                if (settings.hideMatchCard()) {
                    view.onCardStateChanged(2);
                } else {
                    view.onCardStateChanged(1);
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<List<UserMatchModel>> model) {
                if (settings.hideMatchCard()) {
                    view.onCardStateChanged(2);
                } else {
                    view.onCardStateChanged(1);
                }
            }

            @Override
            protected void onSuccess(BaseResponseModel<List<UserMatchModel>> model) {
                // The page goes to the view even when it is empty.
                appendMatches(model.data);

                // An empty page resets paging. For example, after pages 0 and 1 return cards, an
                // empty page 2 sets page back to 0, so the next load asks for page 0 again.
                if (CollectionUtils.isEmpty(model.data)) {
                    page = 0;
                } else {
                    page++;
                }
            }
        });
    }

    /**
     * Cards supplied from outside go through the same queue-and-show path as fetched pages.
     */
    @Override
    public void addMatches(List<UserMatchModel> matches) {
        appendMatches(matches);
    }

    /**
     * Returns the live queue, so changes made by callers affect the presenter's deck.
     */
    @Override
    public List<UserMatchModel> getMatchQueue() {
        return matchQueue;
    }

    /**
     * A null model, or any action code other than the three handled, does nothing.
     */
    @Override
    public void handleAction(UserMatchModel model, int action, boolean payForSuperLike) {
        if (model == null) {
            return;
        }

        // 1: like, 2: dislike, 3: super like
        if(action == 1) {
            like(model);
        } else if (action == 2) {
            dislike(model);
        } else if (action == 3) {
            superLike(model, payForSuperLike);
        }
    }

    /**
     * Sends a like optimistically. The card leaves the queue and goes to the front of
     * cachedMatches before the response arrives, and the handlers below undo that bookkeeping case
     * by case.
     */
    private void like(final UserMatchModel match) {
        if (match == null) {
            return;
        }

        // A pending super like flag swallows this one call before any user check or bookkeeping.
        if (skipNextCallback) {
            skipNextCallback = false;
            return;
        }

        // With no signed-in user, the swipe is dropped silently and the card stays in the queue.
        if (UserManager.getInstance().getUser() == null
                || StringUtils.isEmpty(UserManager.getInstance().getUser().uid)) {
            return;
        }

        String uid = UserManager.getInstance().getUser().uid;
        UserEventTable.saveEvent(uid, "send_like");

        matchQueue.remove(match);

        likeCount++;

        String signature = UserManager.getSignature(String.format(Locale.ENGLISH, "/sns/%s/like/%s", uid, match.uid));
        // Stored at index 0 with type 1 so that rewind can undo this like.
        cachedMatches.add(0, match);
        lastActionType = 1;
        actionTypes.put(match, 1);
        // The source value 1 and the card's type are sent as request parameters.
        RequestParams params = new RequestParams().put("source", 1);
        params.put("userType", match.cardType);
        LogUtils.logDebug("cacheUser", " add :" + match.uid + "  size :  " + cachedMatches.size());
        ApiFactory.get().like(uid, match.uid, params.get(), uid, signature)
                .enqueue(new ApiCallback<BaseResponseModel<LikeResult>>() {
                    @Override
                    protected void onFail(int err, String errMsg) {
                        // If the screen is gone, nothing is updated, and that also leaves the card
                        // in cachedMatches.
                        if (view.getActivityContext() == null) {
                            return;
                        }
                        // A failed like can no longer be rewound, but the card is not put back
                        // into the queue.
                        cachedMatches.remove(match);
                        LogUtils.logDebug("cacheUser", " remove :" + match.uid + "  size : " + cachedMatches.size());
                        view.showMessage(DisplayUtils.getString(
                                view.getActivityContext(), R.string.toast_network_error_and_retry));
                    }

                    @Override
                    protected void onAfter() {
                        actionInProgress = false;
                    }

                    // Codes not handled below leave the card in cachedMatches and change nothing
                    // in the view.
                    @Override
                    protected void onOtherCode(BaseResponseModel<LikeResult> model) {
                        if (view.getActivityContext() == null) {
                            return;
                        }
                        LogUtils.logDebug("cacheUser", " remove :" + match.uid + "  size : + " + cachedMatches.size());
                        // An account exception or code 1003 hands the card back. Action 2 tells
                        // the view to restore it, it returns to the front of the queue and leaves
                        // cachedMatches, and event 10 or 11 follows.
                        if (isAccountException(model.code)) {
                            view.onCardAction(match, 2);
                            matchQueue.add(0, match);
                            pendingCard = match;
                            view.onEvent(10, 0);
                            cachedMatches.remove(match);
                        } else if (model.code == 1003) {
                            view.onCardAction(match, 2);
                            matchQueue.add(0, match);
                            pendingCard = match;
                            view.onEvent(11, 0);
                            cachedMatches.remove(match);
                        } else if (model.code == 1004) {
                            // Code 1004 shows event 12 and drops the card from cachedMatches
                            // without restoring it.
                            view.onEvent(12, 0);
                            cachedMatches.remove(match);
                        } else if (model.code == 1002) {
                            // Code 1002 is tracked as a successful like and keeps the card in
                            // cachedMatches, so it stays rewindable unless it is a gender
                            // question.
                            ChallengeLauncher.trackEventWithParams("social_homepage_like_success", "from", "like");
                            view.setRewindEnabled(!match.isGenderQuestion());

                        } else if (model.code == 1001) {
                            // Code 1001 starts the shared countdown with the server's ttl,
                            // restores the card to the view and the queue front, and shows event
                            // 14.
                            CountdownTimer.getInstance().start(model.data.ttl);
                            view.onCardAction(match, 2);
                            matchQueue.add(0, match);
                            view.onEvent(14, 0);
                            cachedMatches.remove(match);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponseModel<LikeResult> model) {
                        if (view.getActivityContext() == null) {
                            return;
                        }
                        ChallengeLauncher.trackEventWithParams("social_homepage_like_success", "from", "like");

                        // Event 3 fires only when exactly 80 or 50 likes remain, and it carries
                        // that number.
                        if (model.data.remain == 80 || model.data.remain == 50) {
                            view.onEvent(3, model.data.remain);
                        }

                        // A match disables rewind and removes the card from cachedMatches, so a
                        // matched like cannot be undone.
                        if (model.data.isMatched) {
                            UserEventTable.saveEvent(UserManager.getInstance().getUser().uid, "match");
                            view.setRewindEnabled(false);
                            match.hasJustBeenAdd = true;
                            // createTime is in seconds: the server timestamp when it is positive,
                            // otherwise network time in milliseconds divided by 1000, so 12345678
                            // ms gives 12345.
                            if (model.data.matchTimestamp > 0) {
                                match.createTime = model.data.matchTimestamp;
                            } else {
                                match.createTime = NetworkTime.currentTimeMillis() / 1000;
                            }

                            saveMatchToFriends(match);
                            view.onItemSelected(match);
                            cachedMatches.remove(match);
                            LogUtils.logDebug("cacheUser", " remove :" + match.uid + "  size : " + cachedMatches.size());
                        } else {
                            view.setRewindEnabled(!match.isGenderQuestion());

                            // Guidance event 5 shows at most once and takes priority; otherwise
                            // the super like dialog, event 7, may show depending on likeCount.
                            if (!guidanceShown
                                    && UserManager.getInstance().isGuidanceEnabled()
                                    && ChallengeConfig.shouldShowMatchGuidance(view.getActivityContext(), 1,
                                    likeCount, dislikeCount)) {
                                guidanceShown = true;
                                view.onEvent(5, 0);
                            } else if (ChallengeConfig.shouldShowSuperLikeDialog(view.getActivityContext(), likeCount)) {
                                view.onEvent(7, 0);
                            }
                        }

                        // The remaining like count from the server overwrites the shared local
                        // value.
                        UserManager.getInstance().defaultInitResult.likeNum = model.data.remain;
                    }
                });
    }

    /**
     * As with like, the card leaves the queue and is cached for rewind before the response. Unlike
     * like, any unexpected code drops it from cachedMatches and disables rewind.
     */
    private void dislike(final UserMatchModel match) {
        if (match == null) {
            return;
        }

        // local increment update
        dislikeCount++;

        // dislikeCount has already been incremented at this point, so signed-out dislikes still
        // count toward the dialog thresholds.
        if (UserManager.getInstance().getUser() == null
                || StringUtils.isEmpty(UserManager.getInstance().getUser().uid)) {
            return;
        }

        String uid = UserManager.getInstance().getUser().uid;
        String signature = UserManager.getSignature(String.format(Locale.ENGLISH, "/sns/%s/dislike/%s", uid, match.uid));
        UserEventTable.saveEvent(uid, "send_dislike");

        // Type 2 makes rewind send the dislike type and restore the card with undo action 4.
        cachedMatches.add(0, match);
        lastActionType = 2;
        actionTypes.put(match, 2);

        matchQueue.remove(match);

        // The card type is passed here as its own argument, not among the request parameters as in
        // like.
        ApiFactory.get().dislike(uid, match.uid, match.cardType, uid, signature)
                .enqueue(new ApiCallback<BaseResponseModel<LikeResult>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<LikeResult> model) {
                        if (view.getActivityContext() == null) {
                            return;
                        }
                        ChallengeLauncher.trackEventWithParams("social_homepage_like_success", "from", "dislike");
                        view.setRewindEnabled(!match.isGenderQuestion());

                        // Only one prompt is shown per response, in priority order: guidance event
                        // 5, then dislike settings event 6, then cancel dialog event 9.
                        if (!guidanceShown
                                && UserManager.getInstance().isGuidanceEnabled()
                                && ChallengeConfig.shouldShowMatchGuidance(view.getActivityContext(), 2,
                                likeCount, dislikeCount)) {
                            view.onEvent(5, 0);
                        } else if (!dislikeGuidanceShown
                                && ChallengeConfig.isSettingDialogForDislikes(view.getActivityContext(), dislikeCount)) {
                            view.onEvent(6, 0);
                        } else if (ChallengeConfig.shouldShowCancelDialog(view.getActivityContext(), dislikeCount)) {
                            view.onEvent(9, 0);
                        }

                        // The dislike response also carries the remaining count that is stored as
                        // likeNum.
                        UserManager.getInstance().defaultInitResult.likeNum = model.data.remain;
                    }

                    @Override
                    protected void onFail(int err, String errMsg) {
                        if (view.getActivityContext() == null) {
                            return;
                        }
                        // Rewind is disabled and the card is no longer cached, but it is not
                        // returned to the queue.
                        view.setRewindEnabled(false);
                        cachedMatches.remove(match);
                        view.showMessage(DisplayUtils.getString(
                                view.getActivityContext(), R.string.toast_network_error_and_retry));
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<LikeResult> model) {
                        if (view.getActivityContext() == null) {
                            return;
                        }
                        // Any unexpected code is handled like a failure, only without the message.
                        view.setRewindEnabled(false);
                        cachedMatches.remove(match);
                    }

                    @Override
                    protected void onAfter() {
                        actionInProgress = false;
                    }
                });
    }

    /**
     * match must be non-null; handleAction filters out null before calling. The card is never
     * cached, so a super like cannot be rewound, and it leaves the queue only after the server
     * accepts it.
     */
    private void superLike(final UserMatchModel match, boolean payForSuperLike) {
        if (UserManager.getInstance().getUser() == null
                || StringUtils.isEmpty(UserManager.getInstance().getUser().uid)) {
            return;
        }

        String uid = UserManager.getInstance().getUser().uid;
        String signature = UserManager.getSignature(String.format(Locale.ENGLISH, "/sns/%s/superlike/%s", uid, match.uid));

        if (StringUtils.isEmpty(uid)) {
            return;
        }
        UserEventTable.saveEvent(uid, "send_super_like");

        // useCoin is 1 when payForSuperLike is set and 0 otherwise; after a paid success, event 13
        // follows.
        RequestParams params = new RequestParams()
                .put("useCoin", (payForSuperLike ? 1 : 0))
                .put("lang", Locale.getDefault().getLanguage());

        ApiFactory.get().superLike(uid, match.uid, params.get(), uid, signature)
                .enqueue(new ApiCallback<BaseResponseModel<LikeResult>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<LikeResult> model) {
                        if (view.getActivityContext() == null) {
                            return;
                        }

                        // Rewind is disabled whether or not the super like matched.
                        view.setRewindEnabled(false);
                        if (model.data.isMatched) {
                            UserEventTable.saveEvent(UserManager.getInstance().getUser().uid, "match");

                            match.hasJustBeenAdd = true;
                            if (model.data.matchTimestamp > 0) {
                                match.createTime = model.data.matchTimestamp;
                            } else {
                                match.createTime = NetworkTime.currentTimeMillis() / 1000;
                            }

                            saveMatchToFriends(match);
                            view.onItemSelected(match);
                        }

                        // This makes the next like call return without a request. The free and
                        // bought super like counts come from remain and buyRemain.
                        skipNextCallback = true;
                        pendingSuperLike = null;
                        UserManager.getInstance().defaultInitResult.superLikeNum = model.data.remain;
                        UserManager.getInstance().defaultInitResult.buySuperLikeNum = model.data.buyRemain;
                        // The card is removed from the queue only after the view gets action 5.
                        view.onCardAction(match, 5);
                        matchQueue.remove(match);

                        if (payForSuperLike) {
                            view.onEvent(13, 0);
                        }
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<LikeResult> model) {
                        if (view.getActivityContext() == null) {
                            return;
                        }
                        // Code 1002 removes the card as on success, but skips the count updates
                        // and match handling.
                        if (model.code == 1002) {
                            view.setRewindEnabled(false);
                            skipNextCallback = true;
                            pendingSuperLike = null;
                            view.onCardAction(match, 5);
                            matchQueue.remove(match);
                        } else if (model.code == 1001) {
                            UserManager.getInstance().defaultInitResult.superLikeNum = 0;
                            UserManager.getInstance().defaultInitResult.buySuperLikeNum = 0;
                            CountdownTimer.getInstance().start(model.data.ttl);
                            GoldManager.fetchCoinAmount(null);
                            view.onEvent(1, 0);
                        } else if (model.code == 1004) {
                            view.onEvent(12, 0);
                        } else if (model.code == 8005) {
                            GoldManager.fetchCoinAmount(null);
                            view.onEvent(1, 0);
                        }
                    }

                    @Override
                    protected void onAfter() {
                    }

                    // A transport failure changes nothing: the card stays in the queue and no
                    // message is shown.
                    @Override
                    protected void onFail(int err, String errMsg) {

                    }
                });
    }

    /**
     * Undoes only the newest cached swipe. With nothing cached, a hint message is shown and no
     * request is made.
     */
    @Override
    public void rewind(boolean useCoin) {
        if (CollectionUtils.isEmpty(cachedMatches)) {
            view.showMessage(DisplayUtils.getString(
                    view.getActivityContext(), R.string.toast_you_should_like_first));
            return;
        }

        // Always the newest swipe; actionType describes this same card.
        final UserMatchModel match = cachedMatches.get(0);
        // like and dislike add each card to actionTypes at the moment they cache it, so this
        // lookup finds 1 or 2.
        final int actionType = actionTypes.get(match);
        // This check runs after the cache read; a signed-out user gets no message and nothing
        // changes.
        if (UserManager.getInstance().getUser() == null
                || StringUtils.isEmpty(UserManager.getInstance().getUser().uid)) {
            return;
        }

        String uid = UserManager.getInstance().getUser().uid;
        String signature = UserManager.getSignature(String.format(Locale.ENGLISH, "/sns/%s/rewind/%s", uid, match.uid));

        RequestParams params = new RequestParams()
                .put("type", actionType)
                .put("useCoin", (useCoin ? 1 : 0))
                .put("source", 1)
                .put("lang", Locale.getDefault().getLanguage());
        ApiFactory.get().undo(uid, match.uid, params.get(), uid, signature)
                .enqueue(new ApiCallback<BaseResponseModel<LikeResult>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<LikeResult> model) {
                        if (view.getActivityContext() == null) {
                            return;
                        }
                        // Rewind is disabled after each success, and the next accepted like or
                        // dislike enables it again.
                        view.setRewindEnabled(false);
                        actionInProgress = false;

                        // remain and buyRemain update the free and bought rewind counts.
                        UserManager.getInstance().defaultInitResult.cancelNum = model.data.remain;
                        UserManager.getInstance().defaultInitResult.buyCancelNum = model.data.buyRemain;
                        // Event 2 follows only a paid rewind.
                        if (useCoin) {
                            view.onEvent(2, 0);
                        }

                        // The card goes back to the front of the queue and leaves the cache. For
                        // example, after disliking A and then liking B, rewinding B sends type 1,
                        // restores B with action 2 and leaves A at index 0.
                        matchQueue.add(0, match);
                        cachedMatches.remove(match);

                        // 2: rewound a like, 4: rewound a dislike
                        int undoAction = actionType == 1 ? 2 : 4;

                        view.onCardAction(match, undoAction);
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<LikeResult> model) {
                        if (view.getActivityContext() == null) {
                            return;
                        }
                        actionInProgress = false;
                        // Code 1001 zeroes both rewind counts and starts the countdown. Code 8005
                        // refreshes coins and shows event 1 with extra 1, where super like uses
                        // extra 0. Other codes keep the card cached.
                        if (model.code == 1001) {
                            UserManager.getInstance().defaultInitResult.cancelNum = 0;
                            UserManager.getInstance().defaultInitResult.buyCancelNum = 0;
                            CountdownTimer.getInstance().start(model.data.ttl);
                        } else if (model.code == 8005) {
                            GoldManager.fetchCoinAmount(null);
                            view.onEvent(1, 1);
                        }
                    }

                    // A transport failure leaves the card cached and shows nothing.
                    @Override
                    protected void onFail(int err, String errMsg) {

                    }
                });
    }

    /**
     * Sends the settings update with every value as a string. On success it copies pauseAccount 0
     * and hideMe false into the cached settings, stores them and reloads the cards; failures and
     * other codes are ignored.
     */
    @Override
    public void hideProfile() {
        if (UserManager.getInstance().getUser() == null
                || StringUtils.isEmpty(UserManager.getInstance().getUser().uid)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().uid);
        params.put("settingFlag", String.valueOf(1));
        params.put("pauseAccount", String.valueOf(0));
        params.put("hideMe", String.valueOf(false));

        String signature = UserManager.getSignature(String.format(Locale.ENGLISH,
                "/user/%s/settings", UserManager.getInstance().getUser().uid));
        ApiFactory.get().setUserSettings(
                UserManager.getInstance().getUser().uid, params, UserManager.getInstance().getUser().uid, signature)
                .enqueue(new ApiCallback<BaseResponseModel<Boolean>>() {
            @Override
            protected void onSuccess(BaseResponseModel<Boolean> model) {
                settings.mPauseAccount = 0;
                settings.hideMe = false;
                ChallengeConfig.setUserSettingConfig(view.getActivityContext(), settings);

                // reloadCards re-reads the settings just stored, so cards load unless
                // hideMatchCard is still set.
                reloadCards();
            }

            @Override
            protected void onFail(int err, String errMsg) {

            }

            @Override
            protected void onOtherCode(BaseResponseModel<Boolean> model) {
            }
        });
    }

    /**
     * Called only for like and super like responses that report a match, after createTime and
     * hasJustBeenAdd have been set on the card.
     */
    private void saveMatchToFriends(UserMatchModel match) {
        MatchUser matchUser = match.toMatchUser(match);
        matchUser.isNew = 0L;
        matchUser.friendState = 0;
        UserManager.getInstance().addMatchUser(matchUser);
    }
}
