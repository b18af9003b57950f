/*
 * Shows and edits a logged-in user's match and notification preferences, then sends changed match
 * settings to the server when the screen is left. initViews wires every widget, and initData picks
 * which rows are visible for the running package and login state. For a logged-in user,
 * resetScreenOrientation loads savedConfig from local storage or defaults, copies it into
 * editedConfig, draws the widgets and fetches the server copy. Widget listeners change only
 * editedConfig. onBackPressed compares the two configs, and uploadSettings or finishWithResult
 * closes the screen with a result.
 */
package com.cydelor.challenge.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.melnetor.selfie.route.Router;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.help.HelpActivity;
import com.cydelor.challenge.login.BaseLoginActivity;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.login.LoginInMenuDialog;
import com.cydelor.challenge.push.PushConfig;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.setting.view.AgeSeekbar;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.GoldManager;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.sweetchat.ScSettingWebActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingActivity extends BaseActivity
{
	/**
	 * Only created when a logged-out user of the isSnapLiteApp build taps the login button;
	 * onActivityResult forwards unhandled results to it while it is showing.
	 */
	private LoginInMenuDialog loginDialog;
	private Switch notRecommendedSwitch;
	private Switch newMatchSwitch;
	private TextView loginButton;
	private SeekBar distanceSeekbar;
	private AgeSeekbar ageSeekbar;
	private TextView distanceText;
	private TextView ageRangeText;
	private TextView genderText;
	private TextView helpText;
	private TextView deleteAccountText;
	private TextView rateUsText;
	/**
	 * Holds the match notification switch; initData hides it for the isSnapLite package.
	 */
	public LinearLayout matchSwitchLayout;
	/**
	 * Holds the distance, age, gender and hide-me controls; initData shows it only when a user is
	 * logged in.
	 */
	public LinearLayout localSettingLayout;

	/**
	 * True when the intent extra "start_setting_from" equals "start_setting_from_delete_account";
	 * onBackPressed then opens the homepage with a matching extra instead of just finishing.
	 */
	private boolean fromDeleteAccount = false;

	/**
	 * Last state known to be stored, from local storage, built-in defaults or the server;
	 * refreshSettingViews draws the widgets from this one.
	 */
	private UserSettingRespond.UserSettingConfig savedConfig;
	/**
	 * Working copy that the widget listeners change; hasSettingsChanged compares it with
	 * savedConfig to decide whether leaving the screen uploads.
	 */
	private UserSettingRespond.UserSettingConfig editedConfig;

	private Dialog progressDialog;
	private Switch autoLoadImageSwitch;

	@Override
	protected void setLayout() {
		setContentView(R.layout.sc_activity_setting);
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected void initViews() {
		// Created here so fetchUserSettings, which runs from initData, can show it.
		progressDialog = DialogHelper.createCustomDialog(this);
		initTitleBar();
		matchSwitchLayout = findViewById(R.id.ll_match_setting_switch);
		localSettingLayout = findViewById(R.id.sc_ll_local_setting);
		loginButton = findViewById(R.id.sc_tv_setting_login_btn);
		genderText = findViewById(R.id.tv_gender);
		distanceText = findViewById(R.id.tv_distance);
		distanceSeekbar = findViewById(R.id.sb_distance_seekbar);
		// Writes the value straight to local storage and to editedConfig on every change,
		// including the change that refreshSettingViews causes through setProgress.
		distanceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int metric = progress;
				// Progress 0 is shown and stored as 1 km, so the distance is never below 1.
				if (metric < 1) {
					metric = 1;
				}

				// At the bar's maximum the label gets a "+", for example "100+ km" when the
				// maximum is 100.
				if (metric == distanceSeekbar.getMax()) {
					distanceText.setText(String.format("%d+ km", metric));
				} else {
					distanceText.setText(String.format("%d km", metric));
				}

				ChallengeConfig.setIntByKey(getApplicationContext(),
						"setting_max_distance", metric);

				editedConfig.maxDistance = metric;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		setupWindow();
		isWindowTranslucent();
		notRecommendedSwitch = findViewById(R.id.sw_setting_not_recommended);
		autoLoadImageSwitch = findViewById(R.id.sc_switch_common_auto_load_image);
		notRecommendedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
				LogUtils.logDebug("SweetChat-->Setting",
						"switch not recommend onCheckedChanged, isChecked = " + isChecked + ", isPressed = " + compoundButton.isPressed());
				/*
				  如果是compoundButton.setChecked(false);这种手动操作，会触发回调，但是compoundButton.isPressed()为false
				 */
				if (!compoundButton.isPressed()) {
					return;
				}

				if (isChecked) {
					// On API 16 the switch is reset after a delay
					if (Build.VERSION.SDK_INT == 16) {
						DisplayUtils.runDelayed(new Runnable() {
							@Override
							public void run() {
								notRecommendedSwitch.setChecked(false);
							}
						}, 500L);
					} else {
						notRecommendedSwitch.setChecked(false);
					}
					DialogHelper.showAlertBaseDialog(SettingActivity.this,
							getString(R.string.sc_text_setting_dont_show_me),
							getString(R.string.sc_text_setting_dont_show_me_description),
							getString(R.string.text_dialog_cancel),
							getString(R.string.text_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Because this call is not a press, the listener above returns
									// early and does not open the dialog again.
									notRecommendedSwitch.setChecked(true);
									ChallengeLauncher.trackEventWithParams("setting_not_recommended", "checked", String.valueOf(true));
									editedConfig.hideMe = true;
								}
							});
				} else {
					ChallengeLauncher.trackEventWithParams("setting_not_recommended", "checked", String.valueOf(false));
					editedConfig.hideMe = false;
				}
			}
		});
		autoLoadImageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
				/*
				  如果是compoundButton.setChecked(false);这种手动操作，会触发回调，但是compoundButton.isPressed()为false
				 */
				if (!compoundButton.isPressed()) {
					return;
				}
				// Stored as 1 or 0 to match the integer loadImageNonWifi field that
				// refreshSettingViews and initData read.
				editedConfig.loadImageNonWifi = isChecked ? 1 : 0;
				ChallengeLauncher.trackEventWithParams("setting_autoplay_gifs_click", "checked", String.valueOf(isChecked));
			}
		});

		TextView privacyText = findViewById(R.id.tv_privacy_policy);
		TextView termsOfUseText = findViewById(R.id.tv_terms_of_service);
		//隐私协议以及条约不是直接是英文字符串，依据正在使用的包不同来获取不同的字符串,
		privacyText.setText(getStringByName("str_login_privacypolicy_privacypolicye"));
		termsOfUseText.setText(getStringByName("str_login_privacypolicy_termsofuse"));
		//推送消息
		findViewById(R.id.rl_setting_message_entry).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(SettingActivity.this, NotificationSettingActivity.class));
			}
		});

		helpText = findViewById(R.id.tv_setting_help);
		rateUsText = findViewById(R.id.tv_setting_rate_us);
		// Only visible for the isSnapLite package; initData hides it otherwise.
		rateUsText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				rateApp();
			}
		});

		findViewById(R.id.rl_setting_gender).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				showGenderDialog();
			}
		});
		termsOfUseText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openTermsOfUse();
			}
		});
		privacyText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openPrivacyPolicy();
			}
		});
		helpText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openHelp();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onLoginButtonClick();
			}
		});

		deleteAccountText = findViewById(R.id.tv_delete_account);
		deleteAccountText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				confirmDeleteAccount();
			}
		});
	}

	@Override
	protected void initData() {
		// Two package checks are applied in turn: this one picks the rows for the isSnapLite
		// package, and the isSnapLiteApp check below then decides the login button's visibility
		// whatever this block set.
		if (PackageInfo.isSnapLite(this)) {
			matchSwitchLayout.setVisibility(View.GONE);
			rateUsText.setVisibility(View.VISIBLE);
			helpText.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			findViewById(R.id.view_line_help).setVisibility(View.GONE);
			deleteAccountText.setVisibility(View.GONE);
		} else {
			matchSwitchLayout.setVisibility(View.VISIBLE);
			rateUsText.setVisibility(View.GONE);
			helpText.setVisibility(View.VISIBLE);
			findViewById(R.id.view_line_rate_us).setVisibility(View.GONE);
			deleteAccountText.setVisibility(View.VISIBLE);
		}

		if (PackageInfo.isSnapLiteApp()) {
			loginButton.setVisibility(View.GONE);
		} else {
			loginButton.setVisibility(View.VISIBLE);
		}

		if (UserManager.getInstance().getCurrentUser() == null) {
			localSettingLayout.setVisibility(View.GONE);
			loginButton.setText(R.string.snap_signin_button);
		} else {
			localSettingLayout.setVisibility(View.VISIBLE);
			loginButton.setText(R.string.sc_text_setting_button_log_out);
			resetScreenOrientation();
			autoLoadImageSwitch.setChecked(savedConfig.loadImageNonWifi == 1);
		}

	}

	@Override
	protected boolean checkArguments() {
		// Outside the isSnapLiteApp build the screen's arguments are valid only when a user is
		// logged in.
		if (PackageInfo.isSnapLiteApp()) {
			return super.checkArguments();
		} else {
			return UserManager.getInstance().getCurrentUser() != null;
		}
	}

	/**
	 * Loads the settings into savedConfig and editedConfig, then draws them and asks the server
	 * for the current copy. It is called only from initData for a logged-in user.
	 */
	private void resetScreenOrientation() {
		savedConfig = ChallengeConfig.getUserSettingConfig(this);
		//本地没有已经保存的配置信息
		if (savedConfig == null) {
			savedConfig = new UserSettingRespond.UserSettingConfig();

			savedConfig.showMeGender = ChallengeConfig.getShowMeGender();
			savedConfig.hideMe = false;
			savedConfig.maxDistance = 100;
			savedConfig.minAge = 13;
			savedConfig.maxAge = 55;
		}

		// editedConfig must be a separate copy, otherwise widget edits would also change
		// savedConfig and hasSettingsChanged would never report a change.
		editedConfig = savedConfig.copy();
		fromDeleteAccount = "start_setting_from_delete_account".equals(getIntent().getStringExtra("start_setting_from"));
		refreshSettingViews();
		fetchUserSettings();
	}

	/**
	 * Asks for confirmation, then opens the pause-account screen through the router with request
	 * code 1.
	 */
	private void confirmDeleteAccount()
	{
		ChallengeLauncher.trackEventName("setting_delete_account_click");
		DialogHelper.showAlertBaseDialog(this, getString(R.string.sc_text_setting_delete_account),
				getString(R.string.sc_dialog_setting_delete_account_undone),
				getString(R.string.sc_dialog_setting_delete_account_undone_button_cancel),
				getString(R.string.sc_dialog_setting_delete_account_undone_button_delete_account),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				},
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Request code 1 comes back in onActivityResult: result 8 pauses the
						// account, result 9 logs out.
						Router.getInstance().build("challenge/setting/pause_account").exec(SettingActivity.this, 1);
					}
				});
	}

	private void openTermsOfUse()
	{
		// Ignores repeated taps so the web page is not opened twice.
		if (ClickUtils.isFastClick()) {
			return;
		}
		// The title string is looked up by name because its resource differs per package.
		String text = getResources().getString(getResources().getIdentifier("str_login_privacypolicy_termsofuse", "string",
				getPackageName()));
		String http = "http://res.vendor.example/aboutus/src/Service.html";
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		bundle.putString("http", http);
		Intent intent = new Intent(this, ScSettingWebActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	private void openPrivacyPolicy()
	{
		if (ClickUtils.isFastClick()) {
			return;
		}
		String text = getResources().getString(getResources().getIdentifier("str_login_privacypolicy_privacypolicye", "string",
				getPackageName()));
		String http = "";
		// The isCamSelfie package gets one policy page and every other package gets the other.
		if (PackageInfo.isCamSelfie(this)) {
			http = "http://res.vendor.example/aboutus/src/policy.html";
		} else {
			http = "http://res.vendor.example/aboutus/src/policy.snaplite.html";
		}
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		bundle.putString("http", http);
		Intent intent = new Intent(this, ScSettingWebActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	private void openHelp()
	{
		ActivityNavigator.startActivity(this, HelpActivity.class, new HelpActivity.ActivityBundleInfo());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {//暂停账户的Activity结束
			if (resultCode == 8) {//执行暂停账户
				// Both configs get the paused state so they still match, then the screen leaves
				// for homepage tab 0 without uploading.
				editedConfig.mPauseAccount = 1;
				editedConfig.hideMe = true;
				savedConfig.mPauseAccount = editedConfig.mPauseAccount;
				savedConfig.hideMe = true;
				refreshSettingViews();
				Router.getInstance().build("challenge/vote/homepage").putExtra("tabIndex", 0).exec(this);
				finish();
			} else if (resultCode == 9) {
				logoutUser();
			}
		} else if (requestCode == 257) {
			// After login, initData runs again so the rows and button text follow the new login
			// state and the logged-in settings are loaded.
			initData();
		} else if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (hasSettingsChanged()) {
			uploadSettings();
		} else if (fromDeleteAccount) {
			Router.getInstance().build("challenge/vote/homepage")
					.putExtra("start_match_from", "start_match_from_delete_account")
					.exec(this);
				// Calls the base class so this override does not run again.
				super.onBackPressed();
		} else {
			finishWithResult(false);
		}
	}

	/**
	 * Sets up the age range bar, limited to 13 through 55.
	 */
	@SuppressLint("DefaultLocale")
	private void setupWindow()
	{
		ageSeekbar = findViewById(R.id.asb_age_seekbar);
		ageSeekbar.setMinAndMax(13, 55);
		ageSeekbar.setOnProgressChangeListener(new AgeSeekbar.ProgressChangeListener()
		{
			@Override
			public void onProgressChanged(int minAge, int maxAge)
			{
				if (maxAge == ageSeekbar.getMax()) {
					ageRangeText.setText(String.format("%d-%d+", minAge, maxAge));
				} else {
					ageRangeText.setText(String.format("%d-%d", minAge, maxAge));
				}

				if (maxAge == minAge) {
					if (maxAge == 55) {
						ageRangeText.setText(String.format("%d+", minAge));
					} else {
						ageRangeText.setText(String.format("%d", minAge));
					}
				}

				ChallengeConfig.setIntByKey(getApplicationContext(),
						"setting_min_age", minAge);

				ChallengeConfig.setIntByKey(getApplicationContext(),
						"setting_max_age", maxAge);

				editedConfig.minAge = minAge;
				editedConfig.maxAge = maxAge;
			}
		});
		// Looked up after the listener is registered; the listener reads it only when the bar
		// changes.
		ageRangeText = findViewById(R.id.tv_age_range);
	}

	private void isWindowTranslucent()
	{
		newMatchSwitch = findViewById(R.id.sw_new_match);
		// The stored state is applied before the listener is attached, so this first setChecked
		// does not write it back.
		newMatchSwitch.setChecked(PushConfig.isMatchSwitchOn(getApplicationContext()));
		newMatchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PushConfig.setMatchSwitch(getApplicationContext(), isChecked);
				if (!isChecked && !newMatchSwitch.isChecked()) {
					newMatchSwitch.setChecked(false);
				}
				Map<String, String> params = new HashMap<>(1);
				params.put("checked", String.valueOf(isChecked));
				ChallengeLauncher.trackEventWithMap("setting_notification_new_matches_click", params);
			}
		});

		Switch switchVibrate = findViewById(R.id.sc_switch_notify_vibrate);
		// Like the match switch, the vibrate setting is saved to PushConfig immediately and never
		// goes through the settings upload.
		switchVibrate.setChecked(PushConfig.isVibrateSwitchOn(this));
		switchVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PushConfig.setVibrateSwitch(getApplicationContext(), isChecked);
				Map<String, String> params = new HashMap<>(1);
				params.put("checked", String.valueOf(isChecked));
				ChallengeLauncher.trackEventWithMap("setting_notification_vibration_click", params);
			}
		});
	}

	private void initTitleBar() {
		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tvTitle = findViewById(R.id.tv_title_bar_center);
		tvTitle.setText(R.string.sc_text_personal_settings);
		findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);

		// Pads the title bar for the status bar only on the versions isMarshmallowOrLater accepts.
		if (isMarshmallowOrLater()) {
			applyStatusBarPadding(findViewById(R.id.ll_title_bar));
		}
	}

	/**
	 * Reports false while no user is logged in or before resetScreenOrientation has built both
	 * configs; otherwise it uses the config class's equals.
	 */
	private boolean hasSettingsChanged()
	{
		if (UserManager.getInstance().getCurrentUser() == null || editedConfig == null || savedConfig == null) {
			return false;
		}

		return !editedConfig.equals(savedConfig);
	}

	/**
	 * Logs out, opens settings through ChallengeNavigator, and closes this screen with logout set
	 * to true.
	 */
	private void logoutUser() {
		UserManager.getInstance().logout(this);
		ChallengeNavigator.openSettings(getApplicationContext());
		finishWithResult(true);
	}

	private void rateApp()
	{
		DialogHelper.showRateAppDialog(this);
	}

	private void showGenderDialog() {
		// The current editedConfig gender is passed in. The codes 1, 2 and 0 map to male, female
		// and both; any other code changes neither the label nor the config.
		DialogHelper.showGenderEditDialog(SettingActivity.this, new DialogHelper.GenderSelectListener() {
			@Override
			public void onGenderSelected(int gender) {
				switch (gender) {
					case 1:
						genderText.setText(R.string.sc_text_setting_gender_male);
						editedConfig.showMeGender = 1;
						break;
					case 2:
						genderText.setText(R.string.sc_text_setting_gender_female);
						editedConfig.showMeGender = 2;
						break;
					case 0:
						genderText.setText(R.string.sc_text_setting_gender_both);
						editedConfig.showMeGender = 0;
						break;
				}
			}
		}, editedConfig.showMeGender, true).show();
	}

	private void onLoginButtonClick() {
		// Logged-out users sign in through a dialog in the isSnapLiteApp build or through
		// LoginActivity with request 257 otherwise; logged-in users are asked to confirm logout.
		if (UserManager.getInstance().getCurrentUser() == null) {
			if (PackageInfo.isSnapLiteApp()) {
				loginDialog = new LoginInMenuDialog(this, new LoginInMenuDialog.CancelListener() {
					@Override
					public void onCancel() {
						// Closing the login dialog re-runs initData, so a login made inside it
						// shows up here, and the coin amount is fetched again.
						initData();
						GoldManager.fetchCoinAmount(null);
					}
				});
				loginDialog.setFromPage("setting");
				loginDialog.show();
			} else {
				BaseLoginActivity.ActivityBundleInfo bundleInfo = new BaseLoginActivity.ActivityBundleInfo();
				bundleInfo.jumpToMatch = false;
				bundleInfo.fromPage = "logout";
				ActivityNavigator.startActivityForResult(this, LoginActivity.class, bundleInfo, 257);
			}
		} else {
			// Skips the logout dialog while the activity is finishing.
			if (isFinishing()) {
				return;
			}
			//Log out
			DialogHelper.ConfirmCancelListener confirmCallback = new DialogHelper.ConfirmCancelListener() {
				@Override
				public void onConfirm() {
					logoutUser();
				}

				@Override
				public void onCancel() {

				}
			};

			DialogHelper.showConfirmCallbackDialog(SettingActivity.this, DisplayUtils.getResString(SettingActivity.this,
					R.string.sc_dialog_setting_are_you_sure_log_out), null, null, confirmCallback).show();
		}
	}

	/**
	 * Draws the widgets from savedConfig and repairs out-of-range values in savedConfig itself,
	 * but not in editedConfig.
	 */
	private void refreshSettingViews() {
		switch (savedConfig.showMeGender) {
			case 1:
				genderText.setText(R.string.sc_text_setting_gender_male);
				break;
			case 2:
				genderText.setText(R.string.sc_text_setting_gender_female);
				break;
			case 0:
				genderText.setText(R.string.sc_text_setting_gender_both);
				break;
		}

		// A stored distance of 0 or less, for example -1 from the server, becomes the 100 km
		// default.
		if (savedConfig.maxDistance < 1) {
			savedConfig.maxDistance = 100;
		}
		// SeekBar calls the distance listener when the progress changes here, so
		// editedConfig.maxDistance and the stored key follow savedConfig.
		distanceSeekbar.setProgress(savedConfig.maxDistance);
		if (savedConfig.maxDistance == distanceSeekbar.getMax()) {
			distanceText.setText(String.format(Locale.US, "%d+ km", savedConfig.maxDistance));
		} else {
			distanceText.setText(String.format(Locale.US, "%d km", savedConfig.maxDistance));
		}

		// Both switch listeners ignore these calls because the buttons are not pressed.
		notRecommendedSwitch.setChecked(savedConfig.hideMe);
		autoLoadImageSwitch.setChecked(savedConfig.loadImageNonWifi == 1);
		// Example: minAge 10 becomes 13, and maxAge 60 or 5 becomes 55, before the label and the
		// bar are set.
		if (savedConfig.minAge < 13) {
			savedConfig.minAge = 13;
		}
		if (savedConfig.maxAge < 13 || savedConfig.maxAge > 55) {
			savedConfig.maxAge = 55;
		}

		if (savedConfig.maxAge == ageSeekbar.getMax()) {
			ageRangeText.setText(String.format(Locale.US, "%d-%d+", savedConfig.minAge, savedConfig.maxAge));
		} else {
			ageRangeText.setText(String.format(Locale.US, "%d-%d", savedConfig.minAge, savedConfig.maxAge));
		}

		ageSeekbar.setDefault(savedConfig.minAge, savedConfig.maxAge);
	}

	/**
	 * Returns quietly without network or without a user, which leaves the local or default config
	 * on screen.
	 */
	private void fetchUserSettings()
	{
		if (!NetworkUtils.isNetworkAvailable(this)) {
			return;
		}
		if (UserManager.getInstance().getCurrentUser() == null) {
			return;
		}

		progressDialog.show();
		final String uid = UserManager.getInstance().getCurrentUser().uid;
		// The same signed "/user/<uid>/settings" path is built here and in uploadSettings.
		final String urlPath = UserManager.signUrl(String.format(Locale.ENGLISH,
				"/user/%s/settings", uid));

		final ApiCallback<BaseResponseModel<UserSettingRespond>> callback = new ApiCallback<BaseResponseModel<UserSettingRespond>>()
		{
			@Override
			protected void onAfter()
			{
				// onAfter closes the progress dialog and redraws from savedConfig, so the screen
				// shows whatever onSuccess stored.
				if (isFinishing()) {
					return;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}

				refreshSettingViews();
			}

			@Override
			protected void onOtherCode(BaseResponseModel<UserSettingRespond> model)
			{
				// Code 301 logs the user out; other codes change nothing.
				if (model.code == 301) {
					logoutUser();
				}
			}

			@Override
			protected void onSuccess(BaseResponseModel<UserSettingRespond> model)
			{
				if (isFinishing()) {
					return;
				}
				// settingFlag 1 means the server sent a full config. It replaces savedConfig, its
				// -1 values become the defaults 100, 13 and 55, and a fresh copy is stored
				// locally. Otherwise only hideMe is taken from the response.
				if (model.data.settingFlag == 1) {
					savedConfig = model.data.userSetting;
					if (savedConfig.maxDistance == -1) {
						savedConfig.maxDistance = 100;
					}
					if (savedConfig.minAge == -1) {
						savedConfig.minAge = 13;
					}
					if (savedConfig.maxAge == -1) {
						savedConfig.maxAge = 55;
					}
					editedConfig = savedConfig.copy();
					ChallengeConfig.setUserSettingConfig(SettingActivity.this, editedConfig);
				} else {
					savedConfig.hideMe = model.data.hideMe;
					editedConfig.hideMe = model.data.hideMe;
				}
			}

			// A failed fetch is ignored, so the screen keeps the local config.
			@Override
			protected void onFail(int code, String error)
			{

			}
		};

		ApiFactory.createApiService().
				getUserSettings(UserManager.getInstance().getCurrentUser().uid, 1, UserManager.getInstance().getCurrentUser().uid, urlPath)
				.enqueue(callback);
	}

	private void uploadSettings()
	{
		// Returns early when ChatUtils.checkNetworkAndToast reports true, leaving the screen open.
		if (ChatUtils.checkNetworkAndToast(this)) {
			return;
		}
		if (UserManager.getInstance().getCurrentUser() == null) {
			return;
		}

		// onDestroy sets the dialog to null, so a new one is made when needed.
		if (progressDialog == null) {
			progressDialog = DialogHelper.createCustomDialog(this);
		}
		progressDialog.show();
		// Default values are sent as -1, the same value fetchUserSettings turns back into
		// defaults: 100 km, age 13 and age 55 each go up as -1, while 80 km goes up as 80.
		int maxDistance = editedConfig.maxDistance;
		if (maxDistance == 100) {
			maxDistance = -1;
		}
		int minAge = editedConfig.minAge;
		if (minAge == 13) {
			minAge = -1;
		}
		int maxAge = editedConfig.maxAge;
		if (maxAge == 55) {
			maxAge = -1;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("uid", UserManager.getInstance().getCurrentUser().uid);
		params.put("settingFlag", 1);
		params.put("pauseAccount", 1);
		params.put("hideMe", editedConfig.hideMe);
		params.put("showMeGender", editedConfig.showMeGender);
		params.put("autoLoading", editedConfig.loadImageNonWifi);
		params.put("maxDistance", maxDistance);
		params.put("minAge", minAge);
		params.put("maxAge", maxAge);

		// This put replaces the pauseAccount value set above, so pauseAccount always matches
		// hideMe.
		if (editedConfig.hideMe) {
			params.put("pauseAccount", 1);
		} else {
			params.put("pauseAccount", 0);
		}

		final String uid = UserManager.getInstance().getCurrentUser().uid;
		final String urlPath = UserManager.signUrl(String.format(Locale.ENGLISH,
				"/user/%s/settings", uid));

		ApiCallback<BaseResponseModel<Boolean>> callback = new ApiCallback<BaseResponseModel<Boolean>>()
		{
			@Override
			protected void onAfter()
			{
				if (isFinishing()) {
					return;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}

			@Override
			protected void onFail(int code, String error)
			{
				if (isFinishing()) {
					return;
				}
				// Cancel closes the screen without saving and OK retries the whole upload.
				DialogHelper.showTwoButtonDialog(SettingActivity.this, DisplayUtils.getResString(
						SettingActivity.this, R.string.toast_network_error_and_retry),
						DisplayUtils.getResString(SettingActivity.this, R.string.text_dialog_cancel),
						DisplayUtils.getResString(SettingActivity.this, R.string.text_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishWithResult(false);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								uploadSettings();
							}
						});
			}

			@Override
			protected void onOtherCode(BaseResponseModel<Boolean> model)
			{
				if (isFinishing()) {
					return;
				}
				// 301 logs out. Server or parameter errors show nothing and leave the screen open,
				// and any other code offers the same retry dialog as onFail.
				if (model.code == 301) {
					logoutUser();
				} else if (!isServerException(model.code) && !isParameterException(model.code)) {
					DialogHelper.showTwoButtonDialog(SettingActivity.this, DisplayUtils.getResString(
							SettingActivity.this, R.string.toast_network_error_and_retry),
							DisplayUtils.getResString(SettingActivity.this, R.string.text_dialog_cancel),
							DisplayUtils.getResString(SettingActivity.this, R.string.text_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishWithResult(false);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							uploadSettings();
						}
					});
				}
			}

			@Override
			protected void onSuccess(BaseResponseModel<Boolean> model)
			{
				if (isFinishing()) {
					return;
				}
				// The stored copy gets a pause state that matches hideMe. The result's refresh
				// flag is still true, because editedConfig still differs from savedConfig.
				editedConfig.mPauseAccount = editedConfig.hideMe ? 1 : 0;
				ChallengeConfig.setUserSettingConfig(SettingActivity.this, editedConfig);

				finishWithResult(false);
			}
		};

		ApiFactory.createApiService().
				updateUserSettings(UserManager.getInstance().getCurrentUser().uid, params, UserManager.getInstance().getCurrentUser().uid, urlPath)
				.enqueue(callback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling here keeps the dialog from outliving the window.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * Sends result -1, which is Activity.RESULT_OK, with the logout flag and a refresh flag from
	 * hasSettingsChanged. It closes through the base class so this class's onBackPressed check
	 * does not run again.
	 */
	private void finishWithResult(boolean isLogout)
	{
		Intent intent = new Intent();
		intent.putExtra("logout", isLogout);
		intent.putExtra("refresh", hasSettingsChanged());
		setResult(-1, intent);
		super.onBackPressed();
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and getString then throws
	 * Resources.NotFoundException.
	 */
	private String getStringByName(String value) {
		return getResources().getString(getResources().getIdentifier(value,
				"string", getPackageName()));
	}

}
