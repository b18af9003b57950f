/*
 * Shows a ranking screen in one of three variants chosen by activityInfo.rankType (0, 1 or 2),
 * which decides the title, the visible tabs, the colours and the header layout. initViews finds
 * the views and inflates a header holding the top-three slots. isWindowTranslucent then attaches
 * every click listener, and setupWindow builds the RecyclerView and simulates a click on the first
 * tab. Each tab click maps the variant and tab to a numeric request code for loadRankData, which
 * either replays a result cached by the presenter or asks it to load one. The RankView callbacks
 * onRankDataLoaded and onStarRankLoaded split the entries into the header, the scrolling rows and
 * the current user's own-rank bar, while one shared requestParams map carries every analytics
 * click event.
 */
package com.cydelor.challenge.rank;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.base.WebViewActivity;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.SubscriptionBanners;
import com.cydelor.challenge.gift.GiftSelectorActivity;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.widget.CircleImageView;
import com.cydelor.challenge.widget.dialog.LoadingDialog;
import com.cydelor.challenge.widget.recyclerview.FooterWrapperAdapter;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideBitmapLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Parameterised with ActivityBundleInfo, so the inherited activityInfo carries the rankType that
 * every branch in this class reads.
 */
public class RankActivity extends BaseActivity<RankActivity.ActivityBundleInfo> implements RankView {
    TextView todayTab;
    TextView weekTab;
    TextView monthTab;
    TextView weekStarTab;
    View todayRankView;
    View weekRankView;
    View monthRankView;
    View weekStarRankView;
    ImageView backButton;
    LoadingDialog loadingDialog;
    private LinearLayout helpContainer;
    private LinearLayout emptyView;
    private LinearLayout userRankLayout;
    View firstRankLayout;
    View secondRankLayout;
    View thirdRankLayout;
    RelativeLayout todayRankLayout;
    RelativeLayout weekRankLayout;
    RelativeLayout monthRankLayout;
    RelativeLayout weekStarRankLayout;
    private RankPresenter presenter;
    private RecyclerView rankList;
    private CircleImageView userAvatar;
    private TextView userNameText;
    private TextView userRankText;
    private TextView userRankValue;
    private LinearLayoutManager layoutManager;
    private RankAdapter rankAdapter;
    private FooterWrapperAdapter headerWrapper;
    View headerView;
    /**
     * Current user's entry in the most recently loaded list, or null when the user is not in it;
     * the own-rank bar opens this entry, and openProfile ignores null.
     */
    RankModel selfRankModel;
    CircleImageView firstAvatar;
    CircleImageView secondAvatar;
    CircleImageView thirdAvatar;
    TextView firstName;
    TextView secondName;
    TextView thirdName;
    TextView firstValue;
    TextView secondValue;
    TextView thirdValue;
    TextView secondRank;
    TextView thirdRank;
    /**
     * The three lists are replaced with fresh ones by loadRankData on every tab switch;
     * topRankModels feeds the header slots, and the click listeners read this field at click time,
     * so they always see the latest list.
     */
    List<RankModel> topRankModels = new ArrayList<>();
    /**
     * Full list from the last result, after placeholder padding; it is the list object held by
     * that result, not a copy.
     */
    List<RankModel> rankModels = new ArrayList<>();
    /**
     * Rows shown below the header; the adapter only sees a new list after rankAdapter.setData is
     * called with it.
     */
    List<RankModel> listModels = new ArrayList<>();
    /**
     * Set to "charm" for rankType 0 and "wealth" for 1; for rankType 2 no branch assigns it, so it
     * stays null in every analytics event.
     */
    private String fromSource;

    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        /**
         * 0 selects the charm ranking, 1 the rich/wealth ranking and 2 the shake-money-tree
         * ranking, judging by the title strings chosen in initViews.
         */
        public int rankType;
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_rank);
    }

    @Override
    protected boolean checkArguments() {
        return super.checkArguments();
    }

    @Override
    protected void initViews() {
        // In immersive mode the title bar gets extra top padding so it is not drawn under the
        // status bar.
        if (isImmersiveStatusBar()) {
            applyStatusBarPadding(findViewById(R.id.ll_title_bar));
        }
        // Created before any tab click, because loadRankData reads the presenter's cached results.
        presenter = new RankPresenter(this, this);
        if (activityInfo.rankType == 0) {
            fromSource = "charm";
        } else if (activityInfo.rankType == 1) {
            fromSource = "wealth";
        }
        ChallengeLauncher.trackEventWithParams("discover_ranking_page_show", "from", fromSource);
        userRankLayout = findViewById(R.id.ll_user_rank);
        emptyView = findViewById(R.id.ll_rank_empty);
        if (activityInfo.rankType == 0) {
            TextView toolbarTitle = findViewById(R.id.tv_title_bar_center);
            toolbarTitle.setText(R.string.sc_text_gift_charm_ranking);
        } else if (activityInfo.rankType == 1) {
            TextView toolbarTitle = findViewById(R.id.tv_title_bar_center);
            toolbarTitle.setText(R.string.sc_text_gift_rich_ranking);
        } else if (activityInfo.rankType == 2) {
            TextView toolbarTitle = findViewById(R.id.tv_title_bar_center);
            toolbarTitle.setText(R.string.snap_chat_shake_money_tree_ranking);
        }
        backButton = findViewById(R.id.iv_title_bar_left);
        ImageView helpButton = findViewById(R.id.iv_title_bar_right);
        helpButton.setVisibility(View.GONE);
        rankList = findViewById(R.id.rcv_rank_list);
        userAvatar = findViewById(R.id.iv_user_image);
        userNameText = findViewById(R.id.tv_user_name);
        userRankText = findViewById(R.id.tv_user_rank);
        userRankValue = findViewById(R.id.tv_rank_value);
        todayRankView = findViewById(R.id.view_today_rank);
        weekRankView = findViewById(R.id.view_week_rank);
        monthRankView = findViewById(R.id.view_month_rank);
        weekStarRankView = findViewById(R.id.view_week_star_rank);
        todayTab = findViewById(R.id.tv_today_rank);
        weekTab = findViewById(R.id.tv_week_rank);
        monthTab = findViewById(R.id.tv_month_rank);
        weekStarTab = findViewById(R.id.tv_week_star_rank);
        // The variant 2 header uses its own layout, but both layouts must define every id looked
        // up below, or findViewById returns null and the later calls fail.
        int layout = R.layout.item_top_3_rank_in_list;
        if (activityInfo.rankType == 2) {
            layout = R.layout.item_top_3_rank_in_list_style2;
        }
        // Inflated without a parent because it is handed to the wrapper adapter as a list header
        // rather than attached to the window.
        headerView = LayoutInflater.from(this).inflate(layout, null, false);
        firstAvatar = headerView.findViewById(R.id.iv_first_rank_user_image);
        secondAvatar = headerView.findViewById(R.id.iv_second_rank_user_image);
        thirdAvatar = headerView.findViewById(R.id.iv_third_rank_user_image);
        firstName = headerView.findViewById(R.id.tv_first_user_name);
        secondName = headerView.findViewById(R.id.tv_second_user_name);
        thirdName = headerView.findViewById(R.id.tv_third_user_name);
        firstValue = headerView.findViewById(R.id.tv_first_rank_value);
        secondValue = headerView.findViewById(R.id.tv_second_rank_value);
        thirdValue = headerView.findViewById(R.id.tv_third_rank_value);
        TextView firstRank = headerView.findViewById(R.id.tv_first_rank);
        secondRank = headerView.findViewById(R.id.tv_second_rank);
        thirdRank = headerView.findViewById(R.id.tv_third_rank);
        firstRankLayout = headerView.findViewById(R.id.rl_first_rank);
        secondRankLayout = headerView.findViewById(R.id.rl_second_rank);
        thirdRankLayout = headerView.findViewById(R.id.rl_third_rank);
        todayRankLayout = findViewById(R.id.rl_today_rank);
        weekRankLayout = findViewById(R.id.rl_week_rank);
        monthRankLayout = findViewById(R.id.rl_month_rank);
        weekStarRankLayout = findViewById(R.id.rl_week_star_rank);
        // The help entry lives inside the header, so it disappears whenever onStarRankLoaded
        // clears the header views.
        helpContainer = headerView.findViewById(R.id.ll_task_center_help_container);
        // Charm and wealth show the today/week/month tabs with pink or yellow backgrounds and cup
        // icons; variant 2 shows only the week and week-star tabs and relabels them.
        if (activityInfo.rankType == 0) {
            helpContainer.setVisibility(View.VISIBLE);
            weekStarRankLayout.setVisibility(View.GONE);
            todayRankLayout.setVisibility(View.VISIBLE);
            weekRankLayout.setVisibility(View.VISIBLE);
            monthRankLayout.setVisibility(View.VISIBLE);
            View topRank = headerView.findViewById(R.id.ll_top_rank);
            topRank.setBackgroundResource(R.drawable.background_pink_rank);
            todayRankView.setBackgroundResource(R.drawable.background_pink_rank);
            weekRankView.setBackgroundResource(R.drawable.background_pink_rank);
            monthRankView.setBackgroundResource(R.drawable.background_pink_rank);
            ImageView cupImage = headerView.findViewById(R.id.iv_cup);
            cupImage.setImageResource(R.drawable.icon_charm_cup);
        } else if (activityInfo.rankType == 1) {
            helpContainer.setVisibility(View.VISIBLE);
            weekStarRankLayout.setVisibility(View.GONE);
            todayRankLayout.setVisibility(View.VISIBLE);
            weekRankLayout.setVisibility(View.VISIBLE);
            monthRankLayout.setVisibility(View.VISIBLE);
            View topRank = headerView.findViewById(R.id.ll_top_rank);
            topRank.setBackgroundResource(R.drawable.background_yellow_rank);
            ImageView cupImage = headerView.findViewById(R.id.iv_cup);
            cupImage.setImageResource(R.drawable.icon_yellow_cup);
            todayRankView.setBackgroundResource(R.drawable.background_yellow_rank);
            weekRankView.setBackgroundResource(R.drawable.background_yellow_rank);
            monthRankView.setBackgroundResource(R.drawable.background_yellow_rank);
        } else if (activityInfo.rankType == 2) {
            helpContainer.setVisibility(View.GONE);
            weekTab.setText(R.string.snap_chat_shake_money_tree_ranking_this_week);
            weekStarTab.setText(R.string.snap_chat_shake_money_tree_ranking_week_star);
            weekStarRankLayout.setVisibility(View.VISIBLE);
            todayRankLayout.setVisibility(View.GONE);
            weekRankLayout.setVisibility(View.VISIBLE);
            monthRankLayout.setVisibility(View.GONE);
        }
        // Must run before setupWindow, because setupWindow fires performClick on a tab, and
        // without the listener attached that click would load nothing.
        isWindowTranslucent();
        setupWindow();
    }

    @Override
    protected void initData() {

    }

    private void setupWindow() {
        // Starts with the initial empty listModels; later results are pushed in through setData.
        rankAdapter = new RankAdapter(this, listModels);
        rankAdapter.setHasStableIds(true);
        rankAdapter.setOnItemClickListener(new RankAdapter.OnRankItemClickListener() {
            @Override
            public void onItemClick(RankModel rankModel) {
                openProfile(rankModel);
            }
        });
        // The wrapper shows headerView above the adapter's rows; onStarRankLoaded removes it and
        // onRankDataLoaded adds it back.
        headerWrapper = new FooterWrapperAdapter(rankAdapter);
        headerWrapper.addHeaderView(headerView);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rankList.setLayoutManager(layoutManager);
        rankList.setAdapter(headerWrapper);
        applyRankTheme();
        // The initial load goes through the same listener as a user click: today for charm and
        // wealth, the week tab for variant 2; any other rankType loads nothing.
        if (activityInfo.rankType == 1 || activityInfo.rankType == 0) {
            todayTab.performClick();
        } else if (activityInfo.rankType == 2) {
            weekTab.performClick();
        }
    }

    @Override
    public void showLoading() {
        // The dialog is created lazily and reused, but it is shown only while the activity is not
        // finishing, since showing a dialog on a finishing activity's window can fail.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        if (isFinishing()) {
            return;
        }

        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // Skipped when no dialog was ever created or the activity is finishing.
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One map shared by all click handlers; each handler clears it before filling, so keys from an
     * earlier event never leak into the next one.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            requestParams.clear();
            requestParams.put("from", fromSource);
            // Request codes by variant and tab: charm uses 4 daily, 5 weekly and 8 monthly; wealth
            // uses 1, 2 and 7; variant 2 uses 9 for the week tab and 10 for the week-star tab. Any
            // other combination switches the underline views but loads nothing.
            if (v == todayTab) {
                requestParams.put("click", "daily");
                todayRankView.setVisibility(View.VISIBLE);
                weekRankView.setVisibility(View.GONE);
                monthRankView.setVisibility(View.GONE);
                weekStarRankView.setVisibility(View.GONE);
                if (activityInfo.rankType == 1) {
                    loadRankData(1);
                } else if (activityInfo.rankType == 0) {
                    loadRankData(4);
                }

            } else if (v == weekTab) {
                requestParams.put("click", "weekly");
                todayRankView.setVisibility(View.GONE);
                weekRankView.setVisibility(View.VISIBLE);
                monthRankView.setVisibility(View.GONE);
                weekStarRankView.setVisibility(View.GONE);
                if (activityInfo.rankType == 1) {
                    loadRankData(2);
                } else if (activityInfo.rankType == 0) {
                    loadRankData(5);
                } else if (activityInfo.rankType == 2) {
                    loadRankData(9);
                }
            } else if (v == monthTab) {
                requestParams.put("click", "monthly");
                todayRankView.setVisibility(View.GONE);
                weekRankView.setVisibility(View.GONE);
                monthRankView.setVisibility(View.VISIBLE);
                weekStarRankView.setVisibility(View.GONE);
                if (activityInfo.rankType == 1) {
                    loadRankData(7);
                } else if (activityInfo.rankType == 0) {
                    loadRankData(8);
                }
            } else if (v == weekStarTab) {
                // This branch adds no "click" key, so the event is sent with only "from".
                todayRankView.setVisibility(View.GONE);
                weekRankView.setVisibility(View.GONE);
                monthRankView.setVisibility(View.GONE);
                weekStarRankView.setVisibility(View.VISIBLE);
                loadRankData(10);
            }
            // Sent after the load request, so a result that loadRankData replays synchronously
            // from the cache is already shown when the event fires.
            ChallengeLauncher.trackEventWithMap("discover_ranking_page_click", requestParams);
        }
    };

    /**
     * Despite the name, this only wires up click listeners: tabs, help, back, the three header
     * slots and the own-rank bar.
     */
    private void isWindowTranslucent() {
        todayTab.setOnClickListener(tabClickListener);
        weekTab.setOnClickListener(tabClickListener);
        monthTab.setOnClickListener(tabClickListener);
        weekStarTab.setOnClickListener(tabClickListener);
        helpContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestParams.clear();
                requestParams.put("from", fromSource);
                requestParams.put("click", "help");
                ChallengeLauncher.trackEventWithMap("discover_ranking_page_click", requestParams);
                // Opens the help web page described at resetScreenOrientation.
                resetScreenOrientation();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestParams.clear();
                requestParams.put("from", fromSource);
                requestParams.put("click", "back");
                ChallengeLauncher.trackEventWithMap("discover_ranking_page_click", requestParams);
                finish();
            }
        });
        // The avatar and the surrounding slot layout each open the same entry; the size checks
        // skip clicks on slots that the current list does not fill.
        firstAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topRankModels.size() > 0) {
                    openProfile(topRankModels.get(0));
                }
            }
        });
        firstRankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topRankModels.size() > 0) {
                    openProfile(topRankModels.get(0));
                }
            }
        });
        secondAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topRankModels.size() > 1) {
                    openProfile(topRankModels.get(1));
                }
            }
        });
        secondRankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topRankModels.size() > 1) {
                    openProfile(topRankModels.get(1));
                }
            }
        });
        thirdAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topRankModels.size() > 2) {
                    openProfile(topRankModels.get(2));
                }
            }
        });
        thirdRankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topRankModels.size() > 2) {
                    openProfile(topRankModels.get(2));
                }
            }
        });
        userRankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selfRankModel may be null when the user is not ranked; openProfile then does
                // nothing.
                openProfile(selfRankModel);
            }
        });
    }

    /**
     * Only the charm and wealth variants recolour the value texts; variant 2 keeps the layout's
     * colours.
     */
    private void applyRankTheme() {
        if (activityInfo.rankType == 1) {
            secondValue.setTextColor(getResources().getColor(R.color.text_color_yellow_vip2));
            thirdValue.setTextColor(getResources().getColor(R.color.text_color_yellow_vip2));
            firstValue.setTextColor(getResources().getColor(R.color.text_color_yellow_vip2));
            userRankValue.setTextColor(getResources().getColor(R.color.text_color_yellow_vip2));
        } else if (activityInfo.rankType == 0) {
            secondValue.setTextColor(getResources().getColor(R.color.text_pink_line));
            thirdValue.setTextColor(getResources().getColor(R.color.text_pink_line));
            firstValue.setTextColor(getResources().getColor(R.color.text_pink_line));
            userRankValue.setTextColor(getResources().getColor(R.color.text_pink_line));
        }
    }

    /**
     * Despite the name, this opens the ranking help page in WebViewActivity, passing the device
     * language, for example "en", as the "lang" parameter.
     */
    private void resetScreenOrientation() {
        WebViewActivity.ActivityBundleInfo bundleInfo = new WebViewActivity.ActivityBundleInfo();
        bundleInfo.url = SubscriptionBanners.ActivityUrls.getRankUrl();
        bundleInfo.title = getString(R.string.sc_text_list_coins_help);
        bundleInfo.paramMap = new HashMap<String, String>();
        Locale locale = getResources().getConfiguration().locale;
        bundleInfo.paramMap.put("lang", locale.getLanguage());
        ActivityNavigator.startActivity(RankActivity.this, WebViewActivity.class, bundleInfo);
    }

    /**
     * Fresh lists are made first so that entries from the previously shown tab cannot carry over
     * into the split done by onRankDataLoaded.
     */
    private void loadRankData(int rankType) {
        rankModels = new ArrayList<>();
        topRankModels = new ArrayList<>();
        listModels = new ArrayList<>();
        // Each presenter cache serves a group of codes, such as 1 and 4 for the daily ranking; the
        // shown code never changes rankType on a screen, so only one code per group is used on it.
        if ((rankType == 1 || rankType == 4) && presenter.getRankOne() != null) {
            onRankDataLoaded(presenter.getRankOne());
        } else if ((rankType == 2 || rankType == 5 || rankType == 9) && presenter.getWeeklyRank() != null) {
            onRankDataLoaded(presenter.getWeeklyRank());
        } else if ((rankType == 7 || rankType == 8) && presenter.getRankThree() != null) {
            onRankDataLoaded(presenter.getRankThree());
        } else if (rankType == 10 && presenter.getStarRank() != null) {
            onStarRankLoaded(presenter.getStarRank());
        } else if (NetworkUtils.isNetworkAvailable(RankActivity.this) && UserManager.getInstance().getCurrentUser() != null) {
            showLoading();
            presenter.loadRank(rankType);
        }
    }

    @Override
    public void onRankDataLoaded(RankTypeModel rankModel) {
        // Both stay -1 unless a non-empty list arrives and the user is found in it; they are
        // compared later to decide the own-rank text.
        int totalSize = -1;
        int userRank = -1;
        selfRankModel = null;
        // Restores the header removed by onStarRankLoaded, so switching back from the week-star
        // tab shows the top-three slots again.
        if (headerWrapper.getHeaderCount() == 0) {
            headerWrapper.addHeaderView(headerView);
        }
        if (rankModel != null && rankModel.rankModel != null && rankModel.rankModel.size() > 0) {
            totalSize = rankModel.rankModel.size();
            // rankModels now aliases the result's own list, so the padding below is appended to
            // that list in place; a list already padded to 51 skips padding when it is shown
            // again.
            rankModels = rankModel.rankModel;
            // Placeholder entries copy the rankType of the first real entry.
            int rankType = rankModels.get(0).rankType;
            if (rankModels.size() <= 50 && rankModels.size() != 1) {
                // Fill the list with placeholder entries up to 51 items
                int localListSize = rankModels.size();
                // Example: 10 real entries give localListSize 10, and a runs 0..40, adding 41
                // placeholders with third argument 11..51, for 51 items in total; 50 entries add
                // exactly one.
                for (int a = 0; a <= 50 - localListSize; a++) {
                    rankModels.add(new RankModel("——", 0, a + 1 + localListSize, rankType));
                }
            } else if (rankModels.size() == 1) {
                emptyView.setVisibility(View.VISIBLE);
                rankList.setVisibility(View.GONE);
                userRankLayout.setVisibility(View.GONE);
                return;
            }
            for (int a = 0; a < rankModels.size(); a++) {
                // If the user's uid matches more than once, the last match wins; userRank is the
                // 1-based position.
                if (UserManager.getInstance().getCurrentUser().uid.equals(rankModels.get(a).uid)) {
                    // selfRankModel is cleared above and only set when the user appears in the new
                    // list.
                    selfRankModel = rankModels.get(a);
                    userRank = a + 1;
                }
                // Indices 0–2 go to the header and 3 up to size-2 to the rows, so the last element
                // is never shown; with a 51-item list the rows are indices 3..49, which is 47
                // rows.
                if (a < 3) {
                    topRankModels.add(rankModels.get(a));
                } else if (a < rankModels.size() - 1) {
                    // The value is cast to int first, so a value that truncates to 0 is shown as a
                    // "——" placeholder that keeps the entry's rankId.
                    if ((int) rankModels.get(a).rankValue != 0) {
                        listModels.add(rankModels.get(a));
                    } else {
                        listModels.add(new RankModel("——", 0, rankModels.get(a).rankId, rankType));
                    }
                }
            }
            emptyView.setVisibility(View.GONE);
            rankList.setVisibility(View.VISIBLE);
            userRankLayout.setVisibility(selfRankModel != null ? View.VISIBLE : View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            rankList.setVisibility(View.GONE);
            userRankLayout.setVisibility(View.GONE);
        }
        // Avatars load through the application context, and each callback checks isFinishing
        // before touching a view, because the load can complete after the screen is closed.
        if (topRankModels.size() > 0) {
            GlideBitmapLoader builder = GlideBitmapLoader.create(getApplicationContext());
            builder.setUrl(topRankModels.get(0).userImage);
            builder.setScale(BitmapServerUtil.Scale.C_100_100);
            builder.setCallback(new GlideBitmapLoader.LoadCallback() {
                @Override
                public void onLoadFailed() {
                    if (!isFinishing()) {
                        firstAvatar.setImageResource(R.drawable.icon_default_user_head_image);
                    }
                }

                @Override
                public void onResourceReady(Bitmap bitmap, String avatar) {
                    if (!isFinishing()) {
                        firstAvatar.setImageBitmap(bitmap);
                    }
                }
            });
            builder.load();
            firstValue.setText(String.valueOf((int) topRankModels.get(0).rankValue));
            firstName.setText(topRankModels.get(0).userName);
        }
        if (topRankModels.size() > 1) {
            // The second and third slots show the entry's rankId; the first slot's rank text is
            // not set here.
            secondRank.setText(String.valueOf(topRankModels.get(1).rankId));
            GlideBitmapLoader builder = GlideBitmapLoader.create(getApplicationContext());
            builder.setUrl(topRankModels.get(1).userImage);
            builder.setScale(BitmapServerUtil.Scale.C_100_100);
            builder.setCallback(new GlideBitmapLoader.LoadCallback() {
                @Override
                public void onLoadFailed() {
                    if (!isFinishing()) {
                        secondAvatar.setImageResource(R.drawable.icon_default_user_head_image);
                    }
                }

                @Override
                public void onResourceReady(Bitmap bitmap, String avatar) {
                    if (!isFinishing()) {
                        secondAvatar.setImageBitmap(bitmap);
                    }
                }
            });
            builder.load();
            secondValue.setText(String.valueOf((int) topRankModels.get(1).rankValue));
            secondName.setText(topRankModels.get(1).userName);
        }
        if (topRankModels.size() > 2) {
            thirdRank.setText(String.valueOf(topRankModels.get(2).rankId));
            GlideBitmapLoader builder = GlideBitmapLoader.create(getApplicationContext());
            builder.setUrl(topRankModels.get(2).userImage);
            builder.setScale(BitmapServerUtil.Scale.C_100_100);
            builder.setCallback(new GlideBitmapLoader.LoadCallback() {
                @Override
                public void onLoadFailed() {
                    if (!isFinishing()) {
                        thirdAvatar.setImageResource(R.drawable.icon_default_user_head_image);
                    }
                }

                @Override
                public void onResourceReady(Bitmap bitmap, String avatar) {
                    if (!isFinishing()) {
                        thirdAvatar.setImageBitmap(bitmap);
                    }
                }
            });
            builder.load();
            thirdValue.setText(String.valueOf((int) topRankModels.get(2).rankValue));
            thirdName.setText(topRankModels.get(2).userName);
        }

        if (selfRankModel != null) {
            // Unlike the header slots, this load is bound to the activity context.
            GlideBitmapLoader builder = GlideBitmapLoader.create(RankActivity.this);
            builder.setUrl(selfRankModel.userImage);
            builder.setScale(BitmapServerUtil.Scale.C_100_100);
            builder.setCallback(new GlideBitmapLoader.LoadCallback() {
                @Override
                public void onLoadFailed() {
                    if (!isFinishing()) {
                        userAvatar.setImageResource(R.drawable.icon_default_user_head_image);
                    }
                }

                @Override
                public void onResourceReady(Bitmap bitmap, String avatar) {
                    if (!isFinishing()) {
                        userAvatar.setImageBitmap(bitmap);
                    }
                }
            });
            builder.load();
            // The name shown comes from the logged-in user, not from the list entry.
            userNameText.setText(UserManager.getInstance().getCurrentUser().userName);
            userRankValue.setText(String.valueOf((int) selfRankModel.rankValue));
            // totalSize is the size before padding, so the rank shows "—" when the user is the
            // last real entry. Example: 20 real entries with the user at index 19 give userRank
            // 20, which equals totalSize 20, so "—" is shown.
            if (rankModels != null && totalSize != userRank) {
                userRankText.setText("" + selfRankModel.rankId);
            } else {
                userRankText.setText("—");
            }
        }
        // The adapter receives listModels whether or not selfRankModel has been set.
        rankAdapter.setData(listModels);
        // Notifies the wrapper rather than the inner adapter, so that the header and all row
        // positions rebind together.
        headerWrapper.notifyDataSetChanged();
    }

    private void openProfile(RankModel rankModel) {
        // Ignores null entries and entries with an empty uid, which includes every "——"
        // placeholder whose uid is unset or empty.
        if (rankModel != null && !TextUtils.isEmpty(rankModel.uid)) {
            // The user's own entry opens their profile using the current user's stored name, image
            // and subType rather than the entry's fields.
            if (rankModel.uid.equals(UserManager.getInstance().getCurrentUser().uid)) {
                requestParams.clear();
                requestParams.put("from", fromSource);
                requestParams.put("click", "self");
                ChallengeLauncher.trackEventWithMap("discover_ranking_page_click", requestParams);
                ChallengeNavigator.openUserProfile(RankActivity.this,
                        UserManager.getInstance().getCurrentUser().uid,
                        UserManager.getInstance().getCurrentUser().userName,
                        UserManager.getInstance().getCurrentUser().headImg,
                        UserManager.getInstance().getCurrentUser().subType,
                        "show_matcher_profile_from_rank");
            } else {
                requestParams.clear();
                requestParams.put("from", fromSource);
                requestParams.put("click", "other");
                ChallengeLauncher.trackEventWithMap("discover_ranking_page_click", requestParams);
                MatchUser user = new MatchUser();
                user.uid = rankModel.uid;
                user.headImg = rankModel.userImage;
                user.userName = rankModel.userName;
                // For other users, the lite app opens the gift selector instead of the profile;
                // subType is never assigned on this new MatchUser, so its default value is what
                // gets passed on.
                if (PackageInfo.isSnapLiteApp()) {
                    GiftSelectorActivity.startWithMatchUser(this, user, 4, 0);
                } else {
                    ChallengeNavigator.openUserProfile(RankActivity.this,
                            user.uid,
                            user.userName,
                            user.headImg,
                            user.subType,
                            "show_matcher_profile_from_rank");
                }
            }
        }
    }

    @Override
    public void onStarRankLoaded(RankTypeModel rankModel) {
        // The empty case only swaps visibility; the previous rows and header stay in the adapter
        // behind the empty view.
        if (rankModel == null || rankModel.rankModel == null || rankModel.rankModel.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            rankList.setVisibility(View.GONE);
            userRankLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            rankList.setVisibility(View.VISIBLE);
            // The own-rank bar is always hidden here, and selfRankModel keeps its previous value.
            userRankLayout.setVisibility(View.GONE);
            // The week-star list is shown as is: no padding and no top-three split, so the first
            // three entries appear as ordinary rows once the header is cleared.
            rankAdapter.setData(rankModel.rankModel);
            headerWrapper.clearHeaderViews();
            headerWrapper.notifyDataSetChanged();
        }
    }
}
