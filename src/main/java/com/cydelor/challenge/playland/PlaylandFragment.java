/*
 * Runs a game hub screen: a two-column grid of games with live online counts, two rows of three
 * top-ranked avatars, dating, voice-call and match banners, and a partner-gender selector saved
 * through ChallengeConfig. Each onCreateView rebinds views in bindViews and reattaches banner
 * listeners, while setupContent, the welcome dialog and the loading dialog run only on the first
 * view creation. A game tap that passes the login and VIP checks opens a radar waiting dialog and
 * asks GameInviteManager to send an invite. The manager's callbacks dismiss that dialog on cancel
 * results, or play the connect animation and route into the game chat once a game is accepted. The
 * push listener, the countdown listener and invite listening are set up in onCreate and bindViews,
 * and are released in onDestroy.
 */
package com.cydelor.challenge.playland;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.selfie.route.Router;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.base.BannerClickListener;
import com.cydelor.challenge.base.ResponseCallback;
import com.cydelor.challenge.base.WebViewActivity;
import com.cydelor.challenge.push.im.ChatMessageHelper;
import com.cydelor.challenge.push.callback.MessageStatusListener;
import com.cydelor.challenge.push.pushCore.PushMessageHandler;
import com.cydelor.challenge.util.AndroidUtils;
import com.cydelor.challenge.util.AppVariant;
import com.cydelor.challenge.util.ChatHelper;
import com.cydelor.challenge.util.CountdownManager2;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.im.ui.RoundImageView;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.rank.RankActivity;
import com.cydelor.challenge.rank.RankTypeModel;
import com.cydelor.challenge.server.ChallengeServer;
import com.cydelor.challenge.server.model.GameInviteInfo;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.userprofile.FreeVipProfileActivity;
import com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.ProfileEditActivity;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.challenge.widget.CustomScrollView;
import com.cydelor.challenge.widget.dialog.LoadingDialog;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ResourceUtils;
import com.cydelor.common.utils.glide.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a countdown listener, whose state changes re-push the game list, and as a RankCallback,
 * whose two methods fill the charm and rich avatar rows; its own onClick is empty, so it handles
 * no clicks.
 */
public class PlaylandFragment extends BaseFragment implements OnClickListener, CountdownManager2.CountdownListener, RankCallback {

	View rootView;

	RecyclerView gameListView;
	GameListAdapter gameAdapter;
	Dialog waitingDialog;
	List<GameModel> gameModels;

	/**
	 * Built in onCreate, before any view exists, yet its callbacks touch waitingDialog,
	 * waitingText, rootView and voiceCallBanner, so they rely on onCreateView having run first.
	 */
	GameInviteManager inviteManager;

	RoundImageView charmFirstAvatar;
	RoundImageView charmSecondAvatar;
	RoundImageView charmThirdAvatar;
	RoundImageView richFirstAvatar;
	RoundImageView richSecondAvatar;
	RoundImageView richThirdAvatar;
	RelativeLayout charmRankLayout;
	RelativeLayout richRankLayout;

	ImageView vipIcon;

	ImageView closeIcon;

	String friendUid;
	/**
	 * Adapter position of the last tapped game; stays -1 until a game is tapped.
	 */
	private int selectedGameIndex = -1;
	/**
	 * Class name made from the tapped game's id by the adapter; it is reused as the "game" value
	 * in the waiting-dialog and cancel tracking events.
	 */
	private String currentGameId;

	/**
	 * Shared by showCancelMatchDialog and the waiting dialog's cancel button; each of them clears
	 * it before filling it, and the confirm buttons then add "value" to the same map.
	 */
	private HashMap<String, String> eventParams = new HashMap<>();
	private RankController connectionHelper;
	GridLayoutManager gridLayoutManager;
	CustomScrollView scrollView;
	/**
	 * Wanted partner gender: 1 styles the male option as selected, 2 the female option, and any
	 * other value (0 from the both button) the both option; it is read from and written back to
	 * ChallengeConfig.
	 */
	private int genderType;
	private TextView maleGenderText;
	private TextView femaleGenderText;
	private TextView bothGenderText;
	private LinearLayout maleGenderLayout;
	private LinearLayout femaleGenderLayout;
	private ImageView maleGoldIcon;
	private ImageView femaleGoldIcon;
	private TextView maleGoldCount;
	private TextView femaleGoldCount;
	TextView genderDetailLabel;
	private DatingBannerView datingBanner;
	private VoiceCallBannerView voiceCallBanner;
	private MatchBannerView matchBanner;
	private MatchActivity.CardListener matchListener;
	/**
	 * Lives on the fragment rather than the view, so when the view is inflated again only
	 * bindViews and setBannerListeners run, and setupContent, the welcome dialog and the loading
	 * dialog are skipped.
	 */
	boolean initialized = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_playland, container, false);
		bindViews();
		if (!initialized) {
			setupContent();
			initialized = true;

			// The welcome dialog is only tried when UserManager reports a uid parity of 1;
			// showWelcomeDialog then applies its own one-shot flag on top.
			if (UserManager.getInstance().getUidParity() == 1) {
				showWelcomeDialog();
			}
			showLoadingDialog();
		}
		// Runs on every view creation because bindViews has just produced new banner and layout
		// views that carry no listeners yet.
		setBannerListeners();
		return rootView;
	}

	// Shows a loading indicator that closes itself after one second
	private void showLoadingDialog() {
		final LoadingDialog loadingDialog = new LoadingDialog(getContext());
		loadingDialog.show();
		ResourceUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The check runs after the one-second delay, so the dismiss is skipped once the
				// fragment has been detached or the activity has become invalid in the meantime.
				if (!PlaylandFragment.this.isDetached() && !AndroidUtils.isActivityInvalid(activity)) {
					loadingDialog.dismiss();
				}
			}
		}, 1000);
	}

	/**
	 * Created lazily on the first registration and then kept, so a later unregisterPushListener
	 * removes the same instance that was added.
	 */
	private MessageStatusListener pushListener;

	private void registerPushListener() {
		if (pushListener == null) {
			pushListener = new MessageStatusListener() {
				@Override
				public boolean onReceive(FireBaseMessage msg) {
					try {
						// Only voice-call pushes whose JSON body has gameFlag "102" close the
						// voice banner's ringing dialog; a body that is not valid JSON raises
						// JSONException, which is printed and otherwise ignored. The method
						// returns false in every case.
						if (msg.msgType == FireBaseMessage.MESSAGE_VOICE_CALLS && "102".equals(new JSONObject(msg.body).optString("gameFlag"))) {
							voiceCallBanner.dismissRingingDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return false;
				}

				@Override
				public void onError(int i, ChatMessageModel chatMessageModel) {

				}

				@Override
				public void onSendSuccess(ChatMessageModel message) {
				}
			};
		}
		// Adds the listener on each call; the only caller is onCreate, and onDestroy removes it.
		PushMessageHandler.addListener(pushListener);
	}

	public void unregisterPushListener() {
		PushMessageHandler.removeListener(pushListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inviteManager = new GameInviteManager(activity, new GameInviteManager.InviteListener() {
			@Override
			public void onActionCallBack(boolean result, int action, int err) {
				// Only action 2 is handled, the same action code that showCancelMatchDialog sends
				// to cancel; a game tap sends action 1, which falls through here. A false result
				// shows the network error, and error code 1004 also starts the profile completion
				// flow while the fragment is attached.
				if (action == 2) {
					if (waitingDialog != null) {
						waitingDialog.dismiss();
					}
					if (!result) {
						ChatHelper.showNetworkError(activity);
					}
					if (err == 1004 && !isDetached()) {
						openCompleteProfile();
					}

				}
			}

			@Override
			public void onGameAccepted(final GameInviteInfo invite) {
				if (!AppVariant.isSnapLiteApp()) {
					// For non-lite users who are not eligible, have a gender filter set and still
					// see the waiting dialog, a tip is shown above the waiting text. Its x is the
					// text's horizontal centre minus 50dp and its y is the text's top minus its
					// height minus 100dp. With 1dp = 1px, text at (100, 800) that is 400 wide and
					// 40 high gives x = 100 + 200 - 50 = 250 and y = 800 - 40 - 100 = 660.
					if (!UserManager.getInstance().isEligibleUser() && !isActivityGone() && waitingDialog.isShowing() && genderType != 0) {
						int[] location = new int[2];
						waitingText.getLocationOnScreen(location);
						int x = location[0] + waitingText.getMeasuredWidth() / 2 - ResourceUtils.dp2px(getContext(), 50);
						int y = location[1] - waitingText.getMeasuredHeight() - ResourceUtils.dp2px(getContext(), 100);
						Dialogs.showTipAt(getContext(), x, y);

					}
				}
				// The animation and the chat routing run in the same task one second later, so the
				// chat opens right after the connect animation starts rather than after it ends.
				rootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						playConnectAnimation();
						openGameChat(invite.friendUid, invite.roomId, invite.gameType);
					}
				}, 1000);
			}

			@Override
			public void onInviteChanged(GameInviteInfo invite) {
				// A null invite counts as a network failure; an invite in state 1 restarts the
				// manager's listening, which openGameChat stops.
				if (invite == null) {
					ChatHelper.showNetworkError(activity);
				}else if(invite.state == 1) {
					if (inviteManager != null) {
						inviteManager.startListening();
					}
				}
			}

			// Keeps the voice banner's status current whenever the manager reports a dating
			// message.
			public void onDatingMessage() {
				voiceCallBanner.refreshStatus();
			}
		});
		registerPushListener();
	}

	/**
	 * Runs on the first onCreateView and again on every refresh(), and builds a new RankController
	 * each time. In login-required mode it puts fixed placeholder heads in the match banner and
	 * both rank rows, and each match head opens login. Otherwise it asks the controller for ranks,
	 * which come back through onPrimaryRankLoaded and onSecondaryRankLoaded.
	 */
	private void setupContent() {
		connectionHelper = new RankController(getActivity(), this);
		if (AppVariant.isLoginRequired()) {
			matchBanner.headViews[0].setImageResource(R.drawable.icon_match_head_in_playland_1);
			matchBanner.headViews[1].setImageResource(R.drawable.icon_match_head_in_playland_2);
			matchBanner.headViews[2].setImageResource(R.drawable.icon_match_head_in_playland_3);
			matchBanner.headViews[3].setImageResource(R.drawable.icon_match_head_in_playland_4);
			matchBanner.headViews[0].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openLogin();
				}
			});
			matchBanner.headViews[1].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openLogin();
				}
			});
			matchBanner.headViews[2].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openLogin();
				}
			});
			matchBanner.headViews[3].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openLogin();
				}
			});
			charmFirstAvatar.setImageResource(R.drawable.icon_charm_head_in_playland_1);
			charmSecondAvatar.setImageResource(R.drawable.icon_charm_head_in_playland_2);
			charmThirdAvatar.setImageResource(R.drawable.icon_charm_head_in_playland_3);
			richFirstAvatar.setImageResource(R.drawable.icon_rich_head_in_playland_1);
			richSecondAvatar.setImageResource(R.drawable.icon_rich_head_in_playland_2);
			richThirdAvatar.setImageResource(R.drawable.icon_rich_head_in_playland_3);
		} else {
			connectionHelper.loadRanks();

		}

		// The VIP icon's visibility follows the controller's isRankAvailable result and is
		// recomputed on every setupContent call.
		vipIcon.setVisibility(connectionHelper.isRankAvailable() ? View.VISIBLE : View.GONE);
		genderType =ChallengeConfig.getGenderDatingWant(getContext());
		updateGenderSelection(genderType);
		// A preference of 2 gets a fixed hint; any other preference gets a string resource with
		// UserManager's cancelNum substituted as text.
		if (genderType == 2) {
			genderDetailLabel.setText(R.string.sc_text_game_center_choose_a_gender_as_you_want);
		} else {
			genderDetailLabel.setText(String.format(getContext().getString(R.string.sc_text_game_center_choose_a_gender_women), String.valueOf(UserManager.getInstance().cancelNum)));
		}
	}

	private void bindViews() {
		TextView tvTitle = rootView.findViewById(R.id.tv_title_in_new_ui);
		// The title gets a 25dp top margin on API 23 and later outside the lite variant, and a
		// zero margin everywhere else, so both branches reset the margin explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppVariant.isSnapLiteApp()) {
			MarginLayoutParams mlp = (MarginLayoutParams) tvTitle.getLayoutParams();
			mlp.topMargin = ResourceUtils.dp2px(activity, 25);
			tvTitle.setLayoutParams(mlp);
		} else {
			MarginLayoutParams mlp = (MarginLayoutParams) tvTitle.getLayoutParams();
			mlp.topMargin = 0;
			tvTitle.setLayoutParams(mlp);
		}
		closeIcon = rootView.findViewById(R.id.iv_game_list_close);
		scrollView = rootView.findViewById(R.id.sv_playland);

		maleGenderText = rootView.findViewById(R.id.tv_gender_male_in_dating_banner);
		femaleGenderText = rootView.findViewById(R.id.tv_gender_female_in_dating_banner);
		bothGenderText = rootView.findViewById(R.id.tv_gender_both_in_dating_banner);
		maleGenderLayout = rootView.findViewById(R.id.ll_gender_male_in_dating_banner);
		femaleGenderLayout = rootView.findViewById(R.id.ll_gender_female_in_dating_banner);

		datingBanner = rootView.findViewById(R.id.rl_dating_banner);
		voiceCallBanner = rootView.findViewById(R.id.rl_ring_banner);
		matchBanner = rootView.findViewById(R.id.match_banner_view);
		maleGoldIcon = rootView.findViewById(R.id.iv_male_gold_image);
		femaleGoldIcon = rootView.findViewById(R.id.iv_female_gold_image);
		maleGoldCount = rootView.findViewById(R.id.tv_male_gold_count);
		femaleGoldCount = rootView.findViewById(R.id.tv_female_gold_count);
		genderDetailLabel = rootView.findViewById(R.id.tv_choose_gender_detail_label);
		charmRankLayout = rootView.findViewById(R.id.rl_charm_rank);
		richRankLayout = rootView.findViewById(R.id.rl_rich_rank);
		charmFirstAvatar = rootView.findViewById(R.id.iv_charm_first_user_image);
		charmSecondAvatar = rootView.findViewById(R.id.iv_charm_second_user_image);
		charmThirdAvatar = rootView.findViewById(R.id.iv_charm_third_user_image);
		richFirstAvatar = rootView.findViewById(R.id.iv_rich_first_user_image);
		richSecondAvatar = rootView.findViewById(R.id.iv_rich_second_user_image);
		richThirdAvatar = rootView.findViewById(R.id.iv_rich_third_user_image);
		vipIcon = rootView.findViewById(R.id.iv_vip_icon);

		gameListView = rootView.findViewById(R.id.rcv_game_list);
		gameModels = GameModel.getGameList();
		// The adapter holds the same gameModels list instance that fetchOnlineCounts changes in
		// place, which is why notifyDataSetChanged is enough there.
		gameAdapter = new GameListAdapter(getActivity(), gameModels);
		gameAdapter.setGameListListener(new GameListAdapter.GameListListener() {
		});
		gameListView.setAdapter(gameAdapter);
		gridLayoutManager = new GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false);
		// View type 0 fills both columns and every other type takes one cell, so a list of one
		// type-0 header followed by four games lays out as one full row and then two rows of two.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return gameAdapter.getItemViewType(position) == 0 ? 2 : 1;
			}
		});
		gameListView.setLayoutManager(gridLayoutManager);

		gameListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Refreshes online counts and ranks when scrolling stops, at most once per 500 ms
				// since the last fetchOnlineCounts; lastRefreshTime starts at -1, so the first
				// idle event always passes the check.
				if (newState == RecyclerView.SCROLL_STATE_IDLE &&
						System.currentTimeMillis() - lastRefreshTime > 500 &&
						!AppVariant.isLoginRequired()) {
					fetchOnlineCounts();
					if (connectionHelper != null) {
						connectionHelper.loadRanks();
					}
				}
			}
		});

		gameAdapter.setItemClickListener(new BannerClickListener() {
			@Override
			public void onItemClick(int position, int type) {
				// Login-required mode sends every item tap to login, and only items of type 1 are
				// treated as games.
				if (AppVariant.isLoginRequired()) {
					openLogin();
				} else if (type == 1) {
					selectedGameIndex = position;
					currentGameId = gameAdapter.toGameClassName(gameAdapter.getGameId(position));
					ShareHelper.trackEvent("play_land_game_entry_click", "game", currentGameId);
					// A non-eligible, non-lite user with a gender filter whose pollTime is below
					// cancelNum gets the VIP guide, and no invite is sent. For example, pollTime 1
					// and cancelNum 3 with genderType 2 is blocked.
					if (!AppVariant.isSnapLiteApp()&&!UserManager.getInstance().isEligibleUser() &&
							UserManager.getInstance().pollTime < UserManager.getInstance().cancelNum &&
							genderType != 0) {
						Dialogs.showVipGuide(getActivity(), "gender_filter");
						return;
					}

					// The waiting dialog is shown before the invite goes out, so any action 2
					// callback or accept callback finds a dialog to dismiss or animate.
					if (inviteManager != null) {
						showWaitingDialog();
						inviteManager.sendInviteAction(gameAdapter.getGameId(position), 1);
					}
				}
			}
		});

		// Matched by removeListener in onDestroy; this call is made on every bindViews run.
		CountdownManager2.getInstance().addListener(this);
		// The lite variant hides the game grid and shows the close icon instead; every other
		// variant does the reverse.
		if (AppVariant.isSnapLiteApp()) {
			gameListView.setVisibility(View.GONE);
			closeIcon.setVisibility(View.VISIBLE);
		} else {
			gameListView.setVisibility(View.VISIBLE);
			closeIcon.setVisibility(View.GONE);
		}
	}

	private void setBannerListeners() {
		// Voice banner callbacks map to the fragment's helpers; isFinishing reports true when
		// there is no activity, the fragment is detached or the activity is finishing.
		voiceCallBanner.setJumpListener(new VoiceCallBannerView.JumpListener() {
			@Override
			public void onUpdateInfo() {
				if (!isDetached()) {
					openCompleteProfile();
				}
			}

			@Override
			public void onLimitReached() {
				openHeadImageEdit();
			}

			@Override
			public void onCallRequested() {
				openRingActivity();
			}

			@Override
			public boolean isFinishing() {
				return activity == null || isDetached() || activity.isFinishing();
			}

			@Override
			public void onVipRequired() {
				Dialogs.showVipGuide(getActivity(), "gender_filter");
			}

			@Override
			public void onVoiceEntryClick() {
				openLogin();
			}
		});

		datingBanner.setJumpListener(new DatingBannerView.JumpListener() {
			@Override
			public void onUpdateInfo() {
				if (!PlaylandFragment.this.isDetached()) {
					openCompleteProfile();
				}
			}

			@Override
			public void onRoomFull() {
				openHeadImageEdit();
			}

			@Override
			public void onRuleClick() {
				openWinkActivity();
			}

			@Override
			public boolean isDetached() {
				// Qualifies PlaylandFragment.this because this listener's own isDetached method
				// overrides the name; an unqualified call would call itself endlessly.
				return activity == null || PlaylandFragment.this.isDetached() || activity.isFinishing();
			}

			@Override
			public void onNeedCoins() {
					Dialogs.showVipGuide(getActivity(), "gender_filter");
			}

			@Override
			public void onEntryClick() {
				openLogin();
			}
		});

		matchBanner.setJumpListener(new MatchBannerView.JumpListener() {
			@Override
			public boolean isDetached() {
				return activity == null || PlaylandFragment.this.isDetached() || activity.isFinishing();
			}

			@Override
			public void onLoginRequired() {
				if (matchListener != null) {
					matchListener.onCardPageChanged(1);
				}
			}

			@Override
			public void onSwipeAllowed() {
				openLogin();
			}
		});

		charmRankLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppVariant.isLoginRequired()) {
					openLogin();
				} else {
					RankActivity.ActivityBundleInfo info = new RankActivity.ActivityBundleInfo();
					// rankType 0 is passed for the charm row and 1 for the rich row, tracked as
					// "Charm" and "Wealth".
					info.rankType = 0;
					ActivityNavigator.startActivity(getContext(), RankActivity.class, info);
					ShareHelper.trackEvent("play_land_game_entry_click", "game", "Charm");
				}

			}
		});

		richRankLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppVariant.isLoginRequired()) {
					openLogin();
				} else {
					RankActivity.ActivityBundleInfo info = new RankActivity.ActivityBundleInfo();
					info.rankType = 1;
					ActivityNavigator.startActivity(getContext(), RankActivity.class, info);
					ShareHelper.trackEvent("play_land_game_entry_click", "game", "Wealth");
				}
			}
		});

		vipIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppVariant.isLoginRequired()) {
					openLogin();
				} else {
					ShareHelper.trackEvent("play_land_game_entry_click", "game", "FreeVIP");
					ActivityNavigator.startActivity(getActivity(), FreeVipProfileActivity.class, null);
				}
			}
		});
		femaleGenderLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppVariant.isLoginRequired()) {
					openLogin();
				} else {
					Map<String,String>eventParams = new HashMap<>();
					// "from" is "female" when the current user's gender is 2 and "male" otherwise.
					// The female layout passes 2 to onGenderClick, the male layout passes 1, and
					// the both button passes 0 straight to updateGenderSelection, so it skips the
					// VIP check.
					eventParams.put("from",UserManager.getInstance().getCurrentUser().gender == 2?"female": "male");
					eventParams.put("to", "female");
					eventParams.put("option", "female");
					ShareHelper.trackEvent("play_land_gender_choose", eventParams);
					onGenderClick(2);
				}
			}
		});
		maleGenderLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppVariant.isLoginRequired()) {
					openLogin();
				} else {
					Map<String,String>eventParams = new HashMap<>();
					eventParams.put("from",UserManager.getInstance().getCurrentUser().gender == 2?"female": "male");
					eventParams.put("to", "male");
					eventParams.put("option", "male");
					ShareHelper.trackEvent("play_land_gender_choose", eventParams);
					onGenderClick(1);
				}
			}
		});
		bothGenderText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppVariant.isLoginRequired()) {
					openLogin();
				} else {
					Map<String,String>eventParams = new HashMap<>();
					eventParams.put("from",UserManager.getInstance().getCurrentUser().gender == 2?"female": "male");
					eventParams.put("to", "both");
					eventParams.put("option", "both");
					ShareHelper.trackEvent("play_land_gender_choose", eventParams);
					updateGenderSelection(0);
				}
			}
		});

		scrollView.setScrollListener(new CustomScrollView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(CustomScrollView scrollView, int state) {
				// When CustomScrollView reports state 0, the code either opens login or reloads
				// both rank rows.
				if (state == 0) {
					if (AppVariant.isLoginRequired()) {
						openLogin();
					} else if (connectionHelper != null) {
						connectionHelper.loadRanks();
					}
				}
			}

			@Override
			public void onScrolled(CustomScrollView scrollView, int direction) {

			}

			@Override
			public void onScrollTop() {

			}

			@Override
			public void onScrollBottom() {

			}
		});
	}

	/**
	 * Non-lite, non-eligible users can switch to male (1) or female (2) only when pollTime is at
	 * least cancelNum; otherwise they get the VIP guide and the saved preference stays unchanged.
	 * For example, pollTime 3 and cancelNum 2 applies the change, while pollTime 1 and cancelNum 2
	 * shows the guide. Eligible users and the lite variant always apply the change.
	 */
	private void onGenderClick(int genderType) {
		if (!AppVariant.isSnapLiteApp()&&!UserManager.getInstance().isEligibleUser()) {
			if ((UserManager.getInstance().pollTime >= UserManager.getInstance().cancelNum && genderType == 2) || (UserManager.getInstance().pollTime >= UserManager.getInstance().cancelNum && genderType == 1)) {
				updateGenderSelection(genderType);
			} else {
				Dialogs.showVipGuide(getActivity(), "gender_filter");
			}
		}else{
			updateGenderSelection(genderType);
		}
	}

	/**
	 * Saves the preference before restyling, so it persists even if later steps are skipped. The
	 * selected option gets the sc_playland_choose_both_gender_background drawable and white text,
	 * and the others get the plain background and gray text; in the both case, both gold counts
	 * turn gray.
	 */
	private void updateGenderSelection(int genderType) {
		this.genderType = genderType;
		ChallengeConfig.setGenderDatingWant(getContext(), this.genderType);
		switch (this.genderType) {
			case 1:
				femaleGenderLayout.setBackgroundResource(R.drawable.sc_playland_choose_male_or_female_gender_background);
				bothGenderText.setBackgroundResource(R.drawable.sc_playland_choose_male_or_female_gender_background);
				maleGenderLayout.setBackgroundResource(R.drawable.sc_playland_choose_both_gender_background);
				femaleGenderText.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_gray));
				maleGenderText.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_white));
				bothGenderText.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_gray));
				maleGoldCount.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_white));
				femaleGoldCount.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_gray));
				break;
			case 2:
				femaleGenderLayout.setBackgroundResource(R.drawable.sc_playland_choose_both_gender_background);
				bothGenderText.setBackgroundResource(R.drawable.sc_playland_choose_male_or_female_gender_background);
				maleGenderLayout.setBackgroundResource(R.drawable.sc_playland_choose_male_or_female_gender_background);
				femaleGenderText.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_white));
				maleGenderText.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_gray));
				bothGenderText.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_gray));
				maleGoldCount.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_gray));
				femaleGoldCount.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_white));
				break;
			default:
				femaleGenderLayout.setBackgroundResource(R.drawable.sc_playland_choose_male_or_female_gender_background);
				bothGenderText.setBackgroundResource(R.drawable.sc_playland_choose_both_gender_background);
				maleGenderLayout.setBackgroundResource(R.drawable.sc_playland_choose_male_or_female_gender_background);
				femaleGenderText.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_gray));
				maleGenderText.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_gray));
				bothGenderText.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_white));
				maleGoldCount.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_gray));
				femaleGoldCount.setTextColor(ResourceUtils.getColor(getContext(),R.color.text_color_gray));
				break;
		}
		// The gold icons and counts show only for users who are not eligible outside the lite
		// variant, and they are re-evaluated on every selection change.
		if(UserManager.getInstance().isEligibleUser()||AppVariant.isSnapLiteApp()){
			femaleGoldCount.setVisibility(View.GONE);
			maleGoldCount.setVisibility(View.GONE);
			femaleGoldIcon.setVisibility(View.GONE);
			maleGoldIcon.setVisibility(View.GONE);
		}else{
			femaleGoldCount.setVisibility(View.VISIBLE);
			maleGoldCount.setVisibility(View.VISIBLE);
			femaleGoldIcon.setVisibility(View.VISIBLE);
			maleGoldIcon.setVisibility(View.VISIBLE);
		}
	}

	private void showWelcomeDialog() {
		// Clears the guidance flag right after showing, so later calls from refresh() do nothing
		// until the flag is set again elsewhere.
		if(!isActivityGone() && ChallengeConfig.shouldShowWinkAndRingGuidance(activity)){
			new WelcomeDialog(activity).show();
			ChallengeConfig.hideWinkAndRingGuidance(activity);
		}
	}

	private void showCancelMatchDialog() {
		eventParams.clear();
		eventParams.put("type", "game");
		eventParams.put("game", currentGameId);
		ShareHelper.trackEvent("random_match_cancel_tips_show", eventParams);
		// "No" only records the choice. "Yes" also sends cancel action 2 for the manager's current
		// game id, and the manager's action 2 callback then dismisses the waiting dialog.
		Dialogs.showCancelPlaylandDialog(activity,
				activity.getString(R.string.sc_dialog_winking_title_cancel),
				activity.getString(R.string.sc_dialog_game_center_connecting_cancel_are_you_sure),
				activity.getString(R.string.sc_dialog_winking_button_no),
				activity.getString(R.string.sc_dialog_winking_button_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						eventParams.put("value", "no");
						ShareHelper.trackEvent("random_match_cancel_tips_click", eventParams);
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						eventParams.put("value", "yes");
						ShareHelper.trackEvent("random_match_cancel_tips_click", eventParams);
						if (inviteManager != null) {
							inviteManager.sendInviteAction(inviteManager.getGameId(), 2);
						}
					}
				}
				, null);
	}

	/**
	 * Flags the head image as illegal and turns off the "user_profile_update" config flag before
	 * opening the editor with request code 13, which onActivityResult does not handle.
	 */
	private void openHeadImageEdit() {
		UserManager.getInstance().setHeadImageIllegal(true);
		ChallengeConfig.disableConfigFlag(activity, "user_profile_update");
		startActivityForResult(new Intent(activity, HeadImageEditActivity.class), 13);
	}

	/**
	 * Refreshes user info and then picks one step. Without a valid gender it opens the
	 * gender/birthday editor. With a head image that is not flagged illegal, it opens the birthday
	 * editor if birthdays are enabled and the birthday is invalid, or else the full profile editor
	 * without a result. In the remaining cases it opens the head image editor. The chosen branch
	 * is recorded as complete_profile_type.
	 */
	private void openCompleteProfile() {
		Intent intent;
		String type = "";
		Map<String,String>params = new HashMap<>();
		UserManager.getInstance().refreshUserInfo();
		if (!UserManager.getInstance().hasValidGender()) {
			intent = new Intent(activity, GenderAndBirthdayEditActivity.class);
			startActivityForResult(intent, 2);
			type = "complete_profile_gender";
		} else if (UserManager.getInstance().hasHeadImage() && !UserManager.getInstance().isHeadImageIllegal()) {
			if(ChallengeConfig.isBirthdayEnabled(activity) &&
					!UserManager.getInstance().hasValidBirthday()){
				intent = new Intent(activity, GenderAndBirthdayEditActivity.class);
				startActivityForResult(intent, 2);
				type = "complete_profile_birthday";
			}else{
				intent = new Intent(activity, ProfileEditActivity.class);
				startActivity(intent);
				type = "complete_profile_all";
			}
		} else {
			intent = new Intent(activity, HeadImageEditActivity.class);
			startActivityForResult(intent, 2);
			type = "complete_profile_avatar";
		}
		params.put("complete_profile_type", type);
		ShareHelper.trackEvent("event_id_complete_profile_start",params);
	}

	private void openWinkActivity() {
		// Fast repeat taps are ignored. The page is picked by app variant and gets the device
		// language as its "lang" parameter; request code 301 makes onActivityResult resume the
		// dating join on RESULT_OK.
		if (!ClickUtils.isFastClick()) {
			WebViewActivity.ActivityBundleInfo info = new WebViewActivity.ActivityBundleInfo();
			if(AppVariant.isSnapLiteApp()){
				info.url = "http://web.example/activity/wink-snap/index.html";
			}else{
				info.url = "http://web.example/activity/sweetChatv1.8/index.html";
			}
			info.title = "What's Wink";
			info.paramMap = new HashMap<>();
			Locale locale = getResources().getConfiguration().locale;
			info.paramMap.put("lang", locale.getLanguage());
			ActivityNavigator.startActivityForResultFromFragment(this, WebViewActivity.class, info, 301);
		}
	}

	private void openRingActivity() {
		// Same flow as openWinkActivity, with the ring page and request code 305, whose RESULT_OK
		// asks the voice banner to join if it has not joined yet.
		if (!ClickUtils.isFastClick()) {
			WebViewActivity.ActivityBundleInfo info = new WebViewActivity.ActivityBundleInfo();
			if(AppVariant.isSnapLiteApp()){
				info.url = "http://web.example/activity/ring-snap/index.html";
			}else{
				info.url = "http://web.example/activity/ring/index.html";
			}
			info.title = "What's Ring";
			info.paramMap = new HashMap<>();
			Locale locale = getResources().getConfiguration().locale;
			info.paramMap.put("lang", locale.getLanguage());
			ActivityNavigator.startActivityForResultFromFragment(this, WebViewActivity.class, info, 305);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns before calling super when the fragment is detached or has no activity, so such
		// results are dropped entirely.
		if (activity == null || isDetached()) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 301:
				if (resultCode == Activity.RESULT_OK) {
					datingBanner.resumeJoin();
				}
				break;
			case 305:
				if (resultCode == Activity.RESULT_OK) {
					voiceCallBanner.joinIfUnjoined();
				}
				break;
		}
	}

	/**
	 * Stores the friend uid, removes the pending invite from local chat storage and stops invite
	 * listening, so no further invite callbacks arrive while the chat is open. A friend that is
	 * not a known match user gets chat type 2, and a status fetch is started whose result is
	 * ignored; a known friend uses its own chat type. The route is started in a new task with the
	 * user's uid, token and locale language.
	 */
	private void openGameChat(String friendId, String roomId, String gameCode) {
		if (activity == null || isDetached()) {
			return;
		}
		this.friendUid = friendId;
		ChatMessageHelper.removeGameInvite(UserManager.getInstance().getCurrentUser().uid, friendId, gameCode);
		Locale locale = activity.getResources().getConfiguration().locale;

		LogUtils.debug("PlaylandGame", "open game from playland");
		int chatType;
		if (UserManager.getInstance().getMatchUser(friendId) == null) {
			chatType = 2;
			UserManager.getInstance().fetchFriendStatus(friendId, new UserManager.UserListCallback() {
				@Override
				public void onListLoaded(List<MatchUser> matchUserList) {
				}
			});
		} else {
			chatType = UserManager.getInstance().getMatchUser(friendId).getChatType();
		}
		if (inviteManager != null) {
			inviteManager.stopListening();
		}
		Router.getInstance().build("chat/game")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("myUid", UserManager.getInstance().getCurrentUser().uid)
				.putExtra("friendUid", friendId)
				.putExtra("roomId", roomId)
				.putExtra("language", locale.getLanguage())
				.putExtra("gameType", gameCode)
				.putExtra("openChat", true)
				.putExtra("friendType", chatType)
				.putExtra("isBate", DebugUtils.isBeta())
				.putExtra("token", UserManager.getInstance().getCurrentUser().token)
				.exec(activity);
	}

	/**
	 * Views and animators of the waiting dialog, filled in once when showWaitingDialog first
	 * builds the dialog and reused afterwards.
	 */
	private ImageView bingoImage;
	private ImageView radarImage;
	private ImageView avatarImage;
	private TextView waitingTitleText;
	private TextView waitingText;
	private TextView waitingCancelText;
	private ObjectAnimator radarAnimator;
	private AnimatorSet connectAnimatorSet;
	/**
	 * Set to true only when the connect animation starts; onPause dismisses the waiting dialog
	 * only in that case, so a plain search survives a pause.
	 */
	boolean animationStarted = false;

	private void showWaitingDialog() {
		if (activity != null && !activity.isFinishing() && !isDetached()) {
			animationStarted = false;
			// The dialog and its animators are built once and reused, so each later call only
			// resets animationStarted, restarts the radar and shows the dialog.
			if (waitingDialog == null) {
				waitingDialog = new Dialog(activity, R.style.Theme_dialog);
				waitingDialog.setContentView(R.layout.sc_dialog_game_wait_for_connected);
				waitingDialog.setCancelable(true);
				waitingDialog.setCanceledOnTouchOutside(false);

				bingoImage = waitingDialog.findViewById(R.id.iv_game_match_bingo);
				radarImage = waitingDialog.findViewById(R.id.iv_game_match_radar);
				avatarImage = waitingDialog.findViewById(R.id.iv_game_match_avatar);
				waitingTitleText = waitingDialog.findViewById(R.id.tv_tips_dialog_title);
				waitingText = waitingDialog.findViewById(R.id.tv_tips_dialog_text);
				waitingCancelText = waitingDialog.findViewById(R.id.tv_tips_dialog_cancel);

				Glide.with(activity).load(UserManager.getInstance().getCurrentUser().getHeadImageUrl(0))
						.apply(new RequestOptions().placeholder(R.drawable.placehold_image_150).error(R.drawable.placehold_image_150))
						.into(avatarImage);
				// The radar turns a full 360 degrees every 500 ms, linearly and without end. Its
				// start listener restores the title, hides the bingo image, resets both alphas and
				// enables cancel, which undoes whatever a previous connect animation left behind.
				radarAnimator = ObjectAnimator.ofFloat(radarImage, "rotation", 0.0f, 360);
				radarAnimator.setDuration(500);
				radarAnimator.setRepeatCount(ObjectAnimator.INFINITE);
				radarAnimator.setRepeatMode(ObjectAnimator.RESTART);
				radarAnimator.setInterpolator(new LinearInterpolator());
				radarAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						waitingTitleText.setText(ResourceUtils.getString(activity, R.string.sc_dialog_game_center_connecting));
						bingoImage.setVisibility(View.GONE);
						radarImage.setAlpha(1.0f);
						avatarImage.setAlpha(1.0f);
						waitingCancelText.setEnabled(true);
					}
				});

				// The connect set runs four animators together. Radar and avatar fade out over 300
				// ms, and bingo fades in from 300 to 600 ms after its 300 ms start delay. The
				// title fades out and back in over 600 ms, and past the halfway point (300 ms) it
				// switches to the connected text and cancel is disabled.
				if (connectAnimatorSet == null) {
					ObjectAnimator bingoAnimator = ObjectAnimator.ofFloat(bingoImage, "alpha", 0.0f, 1.0f).setDuration(300);
					bingoAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
							bingoImage.setVisibility(View.VISIBLE);
						}
					});
					bingoAnimator.setStartDelay(300);

					ObjectAnimator dismissAnimator = ObjectAnimator.ofFloat(waitingTitleText, "alpha", 1.0f, 0.0f, 1.0f).setDuration(600);
					dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							if (animation.getAnimatedFraction() > 0.5f) {
								waitingTitleText.setText(R.string.sc_dialog_game_center_connected);
								waitingCancelText.setEnabled(false);
							}
						}
					});

					ObjectAnimator hideRadarAnimator = ObjectAnimator.ofFloat(radarImage, "alpha", 1.0f, 0.0f).setDuration(300);

					ObjectAnimator hideAvatarAnimator = ObjectAnimator.ofFloat(avatarImage, "alpha", 1.0f, 0.0f).setDuration(300);

					connectAnimatorSet = new AnimatorSet();
					connectAnimatorSet.playTogether(hideRadarAnimator, hideAvatarAnimator, bingoAnimator, dismissAnimator);

					// The back key on key-down opens the cancel confirmation instead of closing
					// the dialog, and the key is consumed.
					waitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							boolean ret = false;
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
								showCancelMatchDialog();
								ret = true;
							}
							return ret;
						}
					});
				}
				waitingCancelText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						eventParams.clear();
						eventParams.put("action", "cancel");
						eventParams.put("game", TextUtils.isEmpty(currentGameId) ? "" : currentGameId);
						ShareHelper.trackEvent("play_land_game_waiting_dialog_click", eventParams);

						showCancelMatchDialog();
					}
				});
				waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Ending and then cancelling both animators on dismiss stops the endless
						// radar and any running connect set whenever the dialog goes away.
						if (connectAnimatorSet != null && connectAnimatorSet.isStarted()) {
							connectAnimatorSet.end();
							connectAnimatorSet.cancel();
						}
						if (radarAnimator != null && radarAnimator.isStarted()) {
							radarAnimator.end();
							radarAnimator.cancel();
						}
					}
				});
			}
			radarAnimator.start();
			waitingDialog.show();
		}
	}

	/**
	 * connectAnimatorSet is built in the same step as waitingDialog, so a non-null dialog means
	 * the set exists.
	 */
	private void playConnectAnimation() {
		if (waitingDialog != null) {
			animationStarted = true;
			connectAnimatorSet.start();
		}
	}

	/**
	 * Public entry point that reloads everything. Outside login-required mode it also fetches
	 * counts, refreshes the banners (recommendations only in the lite variant) and restarts invite
	 * listening, which openGameChat stops.
	 */
	public void refresh() {
		if (activity == null || isDetached()) {
			return;
		}
		setupContent();
		if (!AppVariant.isLoginRequired()) {
			fetchOnlineCounts();
			if(voiceCallBanner != null) {
				voiceCallBanner.refreshStatus();
			}
			if(datingBanner != null) {
				datingBanner.refreshStatus();
			}
			if(matchBanner != null && AppVariant.isSnapLiteApp()){
				matchBanner.loadRecommendations();
			}
			if(inviteManager != null){
				inviteManager.startListening();
			}
		}
		if(AppVariant.isSnapLiteApp()) {
			ShareHelper.trackEvent("play_land_show", "login_status", AppVariant.isLoginRequired()?"logout":"login");
		}
		showWelcomeDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (activity == null || isDetached()) {
			return;
		}
		// Banner refreshes are skipped while the fragment is not visible to the user or login is
		// required.
		if (!isUserVisible() || AppVariant.isLoginRequired()) {
			return;
		}
		if(voiceCallBanner != null) {
			voiceCallBanner.refreshStatus();
		}
		if(datingBanner != null) {
			datingBanner.refreshStatus();
		}
		if(matchBanner != null && AppVariant.isSnapLiteApp()){
			matchBanner.loadRecommendations();
		}
	}

	/**
	 * Time of the last fetchOnlineCounts call in ms, used by the scroll listener's 500 ms
	 * throttle.
	 */
	private long lastRefreshTime = -1;

	private void fetchOnlineCounts() {
		if (AppVariant.isLoginRequired()) {
			return;
		}
		lastRefreshTime = System.currentTimeMillis();
		ChallengeServer.getInstance().getGameOnlineNum(UserManager.getInstance().getCurrentUser().uid,
				UserManager.getInstance().getCurrentUser().uid,
				UserManager.signUrlV1("/square/game/online/num"))
				.enqueue(new ResponseCallback<BaseResponseModel<Map<String, Integer>>>() {

					@Override
					protected void onSuccess(BaseResponseModel<Map<String, Integer>> data) {
						// For each returned game id, every GameModel with that id moves its old
						// count into preuserCount and takes the new one. An empty map leaves the
						// models and the adapter as they are, and failures and other codes are
						// ignored.
						if (!data.data.isEmpty()) {
							for (String gameId: data.data.keySet()) {
								for (GameModel gameModel: gameModels) {
									if (gameId.equals(gameModel.gameId)) {
										gameModel.preuserCount = gameModel.userCount;
										gameModel.userCount = data.data.get(gameId);
									}
								}
							}
							gameAdapter.notifyDataSetChanged();
						}
					}

					@Override
					protected void onOtherCode(BaseResponseModel<Map<String, Integer>> data) {

					}

					@Override
					protected void onFail(int code, String message) {

					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a dialog that has reached the connect animation is dismissed on pause, because the
		// chat is about to open.
		if (waitingDialog != null && animationStarted) {
			waitingDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// The dialog reference is cleared only when it was showing; a hidden dialog keeps its
		// reference.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
		CountdownManager2.getInstance().removeListener(this);
		super.onDestroy();
		if (inviteManager != null) {
			inviteManager.stopListening();
		}
		if (pushListener != null) {
			unregisterPushListener();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTick(long remainTimeMs) {

	}

	@Override
	public void onStateChanged(int state) {
		if (gameAdapter != null&&!CollectionUtils.isEmpty(gameModels)) {
			gameAdapter.setGames(gameModels);
		}
	}

	public void setMatchListener(MatchActivity.CardListener cardListener) {
		this.matchListener = cardListener;
	}

	/**
	 * Fills the charm row from at most the first three entries; any further entries are ignored.
	 * An avatar gets the loaded bitmap only when that entry's rankValue is non-zero, and otherwise
	 * keeps its current image. The scale animation plays on success and on failure, staggered by
	 * 0, 100 and 200 ms per place.
	 */
	@Override
	public void onPrimaryRankLoaded(final RankTypeModel rankType) {
		if(isActivityGone()) {
			return;
		}
		if (rankType != null && rankType.rankModel != null && rankType.rankModel.size() > 0) {
			ImageLoader.with(getContext()).load(rankType.rankModel.get(0).userImage)
					.listener(new ImageLoader.ImageLoadListener() {
						@Override
						public void onResourceReady(Bitmap bitmap, String url) {
							if (!isActivityGone()) {
								if (rankType.rankModel.get(0).rankValue != 0) {
									charmFirstAvatar.setImageBitmap(bitmap);
								}
								Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_rank_scale);
								charmFirstAvatar.startAnimation(animation);
							}
						}

						@Override
						public void onLoadFailed() {
							if (!isActivityGone()) {
								Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_rank_scale);
								charmFirstAvatar.startAnimation(animation);
							}
						}
					}).start();
			if (rankType.rankModel.size() > 1) {
				ImageLoader.with(getContext()).load(rankType.rankModel.get(1).userImage)
						.listener(new ImageLoader.ImageLoadListener() {
							@Override
							public void onResourceReady(Bitmap bitmap, String url) {
								if (!isActivityGone()) {
									long delay = 100;
									if (rankType.rankModel.get(1).rankValue != 0) {
										charmSecondAvatar.setImageBitmap(bitmap);
									}
									charmSecondAvatar.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!isActivityGone()) {
												Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_rank_scale);
												charmSecondAvatar.startAnimation(animation);
											}
										}
									}, delay);
								}
							}

							@Override
							public void onLoadFailed() {
								if (!isActivityGone()) {
									long delay = 100;
									charmSecondAvatar.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!isActivityGone()) {
												Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_rank_scale);
												charmSecondAvatar.startAnimation(animation);
											}
										}
									}, delay);
								}
							}
						}).start();
			}
			if (rankType.rankModel.size() > 2) {
				ImageLoader.with(getContext()).load(rankType.rankModel.get(2).userImage)
						.listener(new ImageLoader.ImageLoadListener() {
							@Override
							public void onResourceReady(Bitmap bitmap, String url) {
								if (!isActivityGone()) {
									long delay = 200;
									if (rankType.rankModel.get(2).rankValue != 0) {
										charmThirdAvatar.setImageBitmap(bitmap);
									}
									charmThirdAvatar.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!isActivityGone()) {
												Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_rank_scale);
												charmThirdAvatar.startAnimation(animation);
											}
										}
									}, delay);
								}
							}

							@Override
							public void onLoadFailed() {
								if (!isActivityGone()) {
									long delay = 200;
									charmThirdAvatar.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!isActivityGone()) {
												Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_rank_scale);
												charmThirdAvatar.startAnimation(animation);
											}
										}
									}, delay);
								}
							}
						}).start();
			}
		}
	}

	/**
	 * Same flow as onPrimaryRankLoaded, applied to the rich row's three avatars.
	 */
	@Override
	public void onSecondaryRankLoaded(final RankTypeModel rankType) {
		if(isActivityGone()) {
			return;
		}
		if (rankType != null && rankType.rankModel != null && rankType.rankModel.size() > 0) {
			ImageLoader.with(getContext()).load(rankType.rankModel.get(0).userImage)
					.listener(new ImageLoader.ImageLoadListener() {
						@Override
						public void onResourceReady(Bitmap bitmap, String url) {
							if (!isActivityGone()) {
								if (rankType.rankModel.get(0).rankValue != 0) {
									richFirstAvatar.setImageBitmap(bitmap);
								}
								Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_rank_scale);
								richFirstAvatar.startAnimation(animation);
							}
						}

						@Override
						public void onLoadFailed() {
							if (!isActivityGone()) {
								Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_rank_scale);
								richFirstAvatar.startAnimation(animation);
							}
						}
					}).start();
			if (rankType.rankModel.size() > 1) {
				ImageLoader.with(getContext()).load(rankType.rankModel.get(1).userImage)
						.listener(new ImageLoader.ImageLoadListener() {
							@Override
							public void onResourceReady(Bitmap bitmap, String url) {
								if (!isActivityGone()) {
									long delay = 100;
									if (rankType.rankModel.get(1).rankValue != 0) {
										richSecondAvatar.setImageBitmap(bitmap);
									}
									richSecondAvatar.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!isActivityGone()) {
												Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_rank_scale);
												richSecondAvatar.startAnimation(animation);
											}
										}
									}, delay);
								}
							}

							@Override
							public void onLoadFailed() {
								if (!isActivityGone()) {
									long delay = 100;
									richSecondAvatar.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!isActivityGone()) {
												Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_rank_scale);
												richSecondAvatar.startAnimation(animation);
											}
										}
									}, delay);
								}
							}
						}).start();
			}
			if (rankType.rankModel.size() > 2) {
				ImageLoader.with(getContext()).load(rankType.rankModel.get(2).userImage)
						.listener(new ImageLoader.ImageLoadListener() {
							@Override
							public void onResourceReady(Bitmap bitmap, String url) {
								if (!isActivityGone()) {
									long delay = 200;
									if (rankType.rankModel.get(2).rankValue != 0) {
										richThirdAvatar.setImageBitmap(bitmap);
									}
									richThirdAvatar.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!isActivityGone()) {
												Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_rank_scale);
												richThirdAvatar.startAnimation(animation);
											}
										}
									}, delay);
								}
							}

							@Override
							public void onLoadFailed() {
								if (!isActivityGone()) {
									long delay = 200;
									richThirdAvatar.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!isActivityGone()) {
												Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_rank_scale);
												richThirdAvatar.startAnimation(animation);
											}
										}
									}, delay);
								}
							}
						}).start();
			}
		}
	}

	/**
	 * Request code 101 has no case in onActivityResult.
	 */
	private void openLogin() {
		LoginActivity.ActivityBundleInfo info = new LoginActivity.ActivityBundleInfo();
		ActivityNavigator.startActivityForResultFromContext(getContext(), LoginActivity.class, info, 101);
	}

	/**
	 * Treats the screen as gone when there is no activity, the fragment is detached or the
	 * activity is finishing; async image callbacks check it before touching views.
	 */
	private boolean isActivityGone() {
		return getActivity() == null || isDetached() || getActivity().isFinishing();
	}
}
