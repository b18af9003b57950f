/*
 * loadRanks sends two independent requests, one for each board, and each answer goes to its own
 * callback method according to the primary flag. The answers may arrive in either order. Each of
 * the three outcomes reports once: the board on a success with code 200, and null otherwise.
 * Nothing is sent when no user is signed in.
 */
package com.cydelor.challenge.playland;

import android.app.Activity;

import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.rank.RankTypeModel;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.UserBaseInfo;

import java.util.Locale;

/**
 * Loads the daily charm (server code 4) and wealth (server code 1) gift boards for the playland
 * page. Nothing is reported once the activity is finishing.
 */
public class RankController {
    private final Activity activity;
    private final RankCallback callback;

    public RankController(Activity activity, RankCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Boards are read for the signed-in user only. */
    public boolean isRankAvailable() {
        return UserManager.getInstance().getCurrentUser() != null;
    }

    public void loadRanks() {
        if (!isRankAvailable()) {
            return;
        }
        // Type 4 answers the primary callback and type 1 the secondary.
        loadRank(4, true);
        loadRank(1, false);
    }

    private void loadRank(int type, final boolean primary) {
        // loadRanks has already checked isRankAvailable, so the user is present here.
        UserBaseInfo user = UserManager.getInstance().getCurrentUser();
        String sign = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/gift/rank", user.uid));
        ApiFactory.createApiService().getGiftRankList(user.uid, type, null, user.uid, sign)
                .enqueue(new ApiCallback<BaseResponseModel<RankTypeModel>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<RankTypeModel> model) {
                        // A success with any code other than 200 still reports null, just as a
                        // failure does.
                        report(model.code == 200 ? model.data : null);
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        report(null);
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<RankTypeModel> model) {
                        report(null);
                    }

                    private void report(RankTypeModel rank) {
                        // An absent or finishing activity drops the answer, so the callback is not
                        // reached while the screen is closing.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (primary) {
                            callback.onPrimaryRankLoaded(rank);
                        } else {
                            callback.onSecondaryRankLoaded(rank);
                        }
                    }
                });
    }
}
