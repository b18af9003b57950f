/*
 * Loads rankings for the signed-in user and reports them to a RankView. loadRank picks one of
 * three requests by type. Each request shows loading, signs its path with UserManager.signUrl, and
 * sends the current user's uid twice plus that tag. When a response arrives and the activity is
 * not finishing, it hides loading and passes either the data or null; successful results are also
 * kept in fields that the getters read.
 */
package com.cydelor.challenge.rank;

import android.app.Activity;

import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.response.BaseResponseModel;

import java.util.List;
import java.util.Locale;

public class RankPresenter {

    private Activity activity;

    private RankView view;

    /**
     * Each stays null until a successful load of a matching type, and a later success replaces it.
     */
    RankTypeModel rankOne = null;
    /**
     * Filled both by loadWeeklyRank and by gift ranks of type 2 or 5, whichever succeeded last.
     */
    RankTypeModel weeklyRank = null;
    RankTypeModel rankThree = null;
    RankTypeModel starRank = null;

    public RankPresenter(Activity activity, RankView view) {
        this.activity = activity;
        this.view = view;
    }

    public RankTypeModel getWeeklyRank() {
        return weeklyRank;
    }

    public RankTypeModel getStarRank() {
        return starRank;
    }

    public void loadWeeklyRank() {
        view.showLoading();
        String requestTag = UserManager.signUrl(String.format(Locale.US, "/ctree/%s/weekly/rank",
                UserManager.getInstance().getCurrentUser().uid));
        ApiFactory.createApiService().getWeeklyRankList(UserManager.getInstance().getCurrentUser().uid,
                UserManager.getInstance().getCurrentUser().uid,requestTag
        ).enqueue(new ApiCallback<BaseResponseModel<RankTypeModel>>() {
            @Override
            protected void onFail(int code, String msg) {
                // Callbacks return early once the activity is finishing, so no view is touched
                // after it starts closing.
                if (activity.isFinishing()) {
                    return;
                }
                view.hideLoading();
                // Null tells the view that the load failed.
                view.onRankDataLoaded(null);
            }

            @Override
            protected void onSuccess(BaseResponseModel<RankTypeModel> model) {
                if (activity != null && !activity.isFinishing()) {
                    view.hideLoading();
                    // Only code 200 stores and delivers data; any other code here hides loading
                    // without calling the view.
                    if (model.code == 200) {
                        weeklyRank = model.data;
                        view.onRankDataLoaded(model.data);
                    }
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<RankTypeModel> model) {
                if (activity.isFinishing()) {
                    return;
                }
                view.hideLoading();
                view.onRankDataLoaded(null);
            }
        });
    }

    public void loadStarRank() {
        view.showLoading();
        String requestTag = UserManager.signUrl(String.format(Locale.US, "/ctree/%s/weekly/star",
                UserManager.getInstance().getCurrentUser().uid));
        ApiFactory.createApiService().getWeeklyStarList(
                UserManager.getInstance().getCurrentUser().uid,
                UserManager.getInstance().getCurrentUser().uid,requestTag
        ).enqueue(new ApiCallback<BaseResponseModel<List<RankModel>>>() {
            @Override
            protected void onFail(int code, String msg) {
                if (activity.isFinishing()) {
                    return;
                }
                view.hideLoading();
                view.onStarRankLoaded(null);
            }

            @Override
            protected void onSuccess(BaseResponseModel<List<RankModel>> model) {
                if (activity != null && !activity.isFinishing()) {
                    view.hideLoading();
                    if (model.code == 200) {
                        // A null or empty list is reported as null and leaves the previous
                        // starRank in place.
                        if (model.data != null && model.data.size() > 0) {
                            // A fresh wrapper is built each time, and its countdown and type keep
                            // their default 0.
                            starRank = new RankTypeModel();
                            starRank.rankModel = model.data;
                            // star entries are shown with the star style in the adapter
                            for (RankModel rankModel : starRank.rankModel) {
                                // This changes the objects from the response itself, replacing
                                // whatever rankType the server sent; an entry that came with 1 now
                                // holds 10.
                                rankModel.rankType = 10;
                            }
                            view.onStarRankLoaded(starRank);
                        } else {
                            view.onStarRankLoaded(null);
                        }
                    }
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<List<RankModel>> model) {
                if (activity.isFinishing()) {
                    return;
                }
                view.hideLoading();
                view.onStarRankLoaded(null);
            }
        });
    }

    public RankTypeModel getRankThree() {
        return rankThree;
    }

    public RankTypeModel getRankOne() {
        return rankOne;
    }


    public void loadGiftRank(int type) {
        view.showLoading();

        String requestTag = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/gift/rank",UserManager.getInstance().getCurrentUser().uid));
        // The gift rank type is sent as is, and the third argument is passed as null.
        ApiFactory.createApiService().getGiftRankList(UserManager.getInstance().getCurrentUser().uid,type,null,UserManager.getInstance().getCurrentUser().uid,requestTag
        ).enqueue(new ApiCallback<BaseResponseModel<RankTypeModel>>() {
            @Override
            protected void onFail(int code, String failMsg) {
                if (activity.isFinishing()) {
                    return;
                }
                view.hideLoading();
                view.onRankDataLoaded(null);
            }

            @Override
            protected void onSuccess(BaseResponseModel<RankTypeModel> responseModel) {
                if (activity != null && !activity.isFinishing()) {
                    view.hideLoading();
                    if (responseModel.code == 200) {
                        // Types map to cache fields in pairs: 2 or 5 to weeklyRank, 1 or 4 to
                        // rankOne, and 7 or 8 to rankThree. loadGiftRank(4), for example, fills
                        // rankOne. Any other type is not cached but is still delivered below.
                        switch (type) {
                            case 2:
                            case 5:
                                weeklyRank = responseModel.data;
                                break;
                            case 1:
                            case 4:
                                rankOne = responseModel.data;
                                break;
                            case 7:
                            case 8:
                                rankThree = responseModel.data;
                                break;
                        }
                        view.onRankDataLoaded(responseModel.data);
                    }
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<RankTypeModel> responseModel) {
                if (activity.isFinishing()) {
                    return;
                }
                view.hideLoading();
                view.onRankDataLoaded(null);
            }

        });
    }

    public void loadRank(int type) {
        // Types 1, 2, 4, 5, 7 and 8 go to the gift request, 9 to the weekly rank and 10 to the
        // star rank; any other type does nothing, not even show loading.
        switch (type) {
            // gift ranks
            case 1:
            case 2:
            case 4:
            case 5:
            case 7:
            case 8:
                loadGiftRank(type);
                break;
            case 9:
                loadWeeklyRank();
                break;
            case 10:
                loadStarRank();
                break;
        }
    }
}
