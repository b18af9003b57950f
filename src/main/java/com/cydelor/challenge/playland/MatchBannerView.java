/*
 * Shows a banner of up to four recommended-user avatars plus a swipe text button. Each constructor
 * inflates the layout, collects the avatar ImageViews and wires the swipe click.
 * loadRecommendations sends an asynchronous recommend request with the current user's uid and
 * signature, location, and age, gender and distance settings. Each returned user's head image then
 * fills the matching slot, and clicking a slot opens the match page at that index. The
 * JumpListener supplies the detached state that gates these async UI updates and receives the
 * swipe clicks.
 */
package com.cydelor.challenge.playland;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeSdk;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ResponseCallback;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.ChallengeServer;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.util.AppVariant;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LocationUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.glide.ImageLoader;
import com.cydelor.challenge.user.UserBaseInfo;

import java.util.List;
import java.util.Locale;

public class MatchBannerView extends FrameLayout {
    /**
     * One slot per avatar view in the layout. Results beyond four are never shown, and when fewer
     * arrive the remaining slots keep whatever they already held.
     */
    public ImageView[] headViews = new ImageView[4];
    Context context;
    JumpListener jumpListener;
    private TextView swipeText;
    private LinearLayout headContainer;

    /**
     * Set once at construction and read again at every loadRecommendations call.
     */
    UserBaseInfo userInfo = UserManager.getInstance().getCurrentUser();

    public MatchBannerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MatchBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MatchBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public MatchBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    /**
     * Called by every constructor. Inflating with this view as root attaches the layout's children
     * here, so the findViewById lookups search those children.
     */
    private void initView() {
        View rootView = inflate(context, R.layout.item_recommend_banner_view, this);
        headViews[0] = rootView.findViewById(R.id.iv_match_view_0);
        headViews[1] = rootView.findViewById(R.id.iv_match_view_1);
        headViews[2] = rootView.findViewById(R.id.iv_match_view_2);
        headViews[3] = rootView.findViewById(R.id.iv_match_view_3);
        swipeText = rootView.findViewById(R.id.tv_swipe);
        headContainer = rootView.findViewById(R.id.ll_match_head);
        bindSwipeListener();
    }

    /**
     * 加载Header
     */
    public void loadRecommendations() {
        // No request is made without a context, when ChatHelper.showNetworkErrorIfOffline returns
        // true, or when there is no current user.
        if (context == null || ChatHelper.showNetworkErrorIfOffline(context) || UserManager.getInstance().getCurrentUser() == null) {
            return;
        }
        String userUid = null;
        String signature = null;
        userInfo = UserManager.getInstance().getCurrentUser();
        // Uses the current user, read again just before the request. Without a uid,
        // both the uid and the signature stay null and are sent as null.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.uid)) {
            //请求推荐
            userUid = userInfo.uid;
            // The signature covers only this path; for example, uid "abc" signs
            // "/sns/abc/recommend".
            final String path = String.format("/sns/%s/recommend", userUid);
            signature = UserManager.signUrlV1(path);
        }

        String lon = null, lat = null;
        // Location is optional; when none is available, lon and lat are sent as null.
        LocationUtils.MyLocationModel loc = LocationUtils.getLocation(context, null);
        if (loc != null) {
            lon = String.valueOf(loc.getLongitude());
            lat = String.valueOf(loc.getLatitude());
        }

        // The age range, gender filter and maximum distance all come from this config, which is
        // dereferenced without a null check.
        UserSettingRespond.UserSettingConfig config = ChallengeConfig.getUserSettingConfig(context);
        int minAge = config.minAge;
        int maxAge = config.maxAge;
        int gender = config.showMeGender;
        String country = Locale.getDefault().getCountry();
        // Country comes from the default Locale, but language comes from the resources
        // configuration, so the two can reflect different locales.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        int matchRange = config.maxDistance;

        // enqueue returns at once, and results arrive later through the callback below, possibly
        // after the view has been detached.
        ChallengeServer.getApi().getRecommend(userUid, 0, 4, lon, lat, minAge, maxAge, gender, country, language, matchRange, userUid, signature, "v2")
                .enqueue(new ResponseCallback<BaseResponseModel<List<UserMatchModel>>>() {

                    @Override
                    protected void onSuccess(BaseResponseModel<List<UserMatchModel>> data) {
                        // Drops the result when no listener is set or the listener reports
                        // detached, so nothing is loaded into a view that is no longer shown.
                        if (jumpListener == null || jumpListener.isDetached()) {
                            return;
                        }
                        LogUtils.log("getRecommend", String.valueOf(data.data == null ? 0 : data.data.size()));
                        if (!CollectionUtils.isEmpty(data.data)) {
                            // Bounded by both the slot count and the result size: two results fill
                            // slots 0 and 1, while six results fill only slots 0 to 3.
                            for (int i = 0; i < headViews.length; i++) {
                                if (i < data.data.size()) {
                                    loadHeadImage(i, data.data, headViews[i]);
                                }

                            }
                        }
                    }

                    @Override
                    protected void onFail(int errCode, String errMsg) {
                        LogUtils.log("getRecommend", errMsg);
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<List<UserMatchModel>> data) {
                        LogUtils.log("getRecommend", "onOtherCode");
                    }

                    @Override
                    protected void onAfter() {

                    }
                });
    }

    public void setJumpListener(JumpListener listener) {
        this.jumpListener = listener;
    }

    /**
     * 开始滑动关注事件
     */
    private void bindSwipeListener() {
        // setJumpListener must be called before the swipe text can be clicked, because the
        // listener is used here without a null check.
        swipeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppVariant.isLoginRequired()) {
                    jumpListener.onSwipeAllowed();
                } else {
                    jumpListener.onLoginRequired();
                }
            }
        });
    }

    /**
     * 加载头像
     */
    private void loadHeadImage(final int position, final List<UserMatchModel> matchModelList, final ImageView imageView) {
        // The image loads asynchronously, and the bitmap is applied only if the listener is not
        // detached when it arrives; this needs a listener, which onSuccess has already checked.
        ImageLoader.with(getContext())
                .load(matchModelList.get(position).headImg)
                .setListener(new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, String filePatn) {
                        if (!jumpListener.isDetached())
                            imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed() {
                        if (jumpListener.isDetached()) {
                        }
                    }
                }).start();
        // Set as soon as the load starts, whatever its outcome. It passes the whole list and this
        // slot's index, so slot 2 opens the page on the third user.
        imageView.setOnClickListener(v -> {
            ChallengeSdk.openMatchPage(context, position, matchModelList, 1);
        });
    }

    /**
     * Implemented by the host. isDetached gates UI updates from async callbacks, and the other two
     * methods receive swipe-text clicks depending on AppVariant.isLoginRequired.
     */
    public interface JumpListener {
        boolean isDetached();
        void onLoginRequired();

        void onSwipeAllowed();
    }
}
