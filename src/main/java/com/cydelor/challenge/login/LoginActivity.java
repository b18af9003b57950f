/*
 * Implements the login screen on top of BaseLoginActivity. It binds two third-party login buttons,
 * plays a looping background video behind a still frame and renders the terms and privacy text as
 * tappable spans. initViews binds the views, wires the listeners and starts the video. onPause
 * saves the playback position, onStart resumes from it and onStop stops playback. onResume may
 * show a permission dialog, and a loaded user is handed back to the base class for routing.
 */
package com.cydelor.challenge.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.PermissionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.StringUtils;

public class LoginActivity extends BaseLoginActivity {
  private ImageView backButton;
  private VideoView backgroundVideo;
  private ImageView staticBackground;
  private TextView bottomText;
  private View facebookLoginButton;
  private View googleLoginButton;
  private ImageView appNameImage;
  private TextView sloganText;

  /**
   * True only on Marshmallow or later, when the config still allows the tip and at least one
   * permission is missing.
   */
  private boolean needPermissionTip() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && ChallengeConfig.shouldShowPermissionRequestTip(this)
        && PermissionUtils.hasMissingPermissions(this);
  }

  private void initListeners() {
    googleLoginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        LoginActivity.this.onGoogleLoginClick(view);
      }
    });
    facebookLoginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        LoginActivity.this.onFaceBookLoginClick(view);
      }
    });
    // Once prepared, the video loops. When its first frame renders, the still image is hidden, so
    // the still covers the view until real frames appear.
    backgroundVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer player) {
        player.setLooping(true);
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
          @Override
          public boolean onInfo(MediaPlayer player, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
              staticBackground.setVisibility(View.GONE);
              return true;
            }
            return false;
          }
        });
      }
    });
  }

  private void setupBackgroundVideo() {
    // The raw resource is used twice: a frame taken from it becomes the still background, and the
    // same URI feeds the video view.
    Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/sc_login_page_bg");
    Bitmap bitmap = ActivityUtils.getVideoFrame(this, uri);
    staticBackground.setImageBitmap(bitmap);
    backgroundVideo.setVideoURI(uri);
    backgroundVideo.start();
  }

  private void showPermissionDialog() {
    // Accepting the dialog requests the missing permissions with request code 0.
    DialogHelper.showPermissionDialog(this, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        PermissionUtils.requestMissingPermissions(LoginActivity.this, 0);
      }
    });
  }

  @Override
  protected void initViews() {
    super.initViews();
    // Tracks a page view with fromPage, which checkArguments sets to "invalid" when no arguments
    // were given.
    ChallengeLauncher.trackEventWithParams("chat_login_page_pv", "from_page",  activityInfo.fromPage);
    View titleBar = findViewById(R.id.layout_title_bar);
    ViewGroup.MarginLayoutParams titleBarParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
    // On KitKat and later the title bar is pushed down by the status bar height plus 10dp. For
    // example, a 24px status bar at density 2.0 gives 24 + 20 = 44px of top margin.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      titleBarParams.topMargin = DisplayUtils.getStatusBarHeight(this) + DisplayUtils.dpToPx(this, 10.0F);
    }
    titleBar.setLayoutParams(titleBarParams);
    backButton = findViewById(R.id.iv_title_bar_left);
    backgroundVideo = findViewById(R.id.vv_login_bg);
    staticBackground = findViewById(R.id.iv_login_bg_static);
    bottomText = findViewById(R.id.tv_bottom);
    facebookLoginButton = findViewById(R.id.fl_login_facebook);
    googleLoginButton = findViewById(R.id.fl_login_google);
    appNameImage = findViewById(R.id.iv_login_app_name);
    sloganText = findViewById(R.id.tv_login_app_slogan);

    // Listeners are attached before the video starts, so the prepared listener is in place when
    // preparation completes.
    initListeners();

    setupBackgroundVideo();
    loginController.setProfileCompletePending(true);
    appNameImage.setImageResource(R.drawable.sc_icon_login_sweet_chat);
    sloganText.setText(R.string.str_loginpage_meet_up_new_friend);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LoginActivity.this.onBackPressed();
      }
    });
    // With no agreement template, the bottom text is made INVISIBLE and keeps its layout space.
    // Otherwise the labels and template stored by the presenter callbacks are combined into links.
    if (StringUtils.isEmpty(this.agreementTemplate)) {
      bottomText.setVisibility(View.INVISIBLE);
    } else {
      showAgreementText(this.termOfUseLabel, this.privacyPolicyLabel, this.agreementTemplate);
    }
  }

  @Override
  public void isWindowTranslucent() {
    setContentView(R.layout.activity_login);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  public void onFaceBookLoginClick(View view) {
    LoginActivity.this.setupWindow();
  }

  public void onGoogleLoginClick(View view) {
    LoginActivity.this.resetScreenOrientation();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The position is saved only while the video is playing; onStart seeks back to it.
    if (backgroundVideo.isPlaying()) {
      videoPosition = backgroundVideo.getCurrentPosition();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (needPermissionTip()) {
      // The tip flag is cleared before the dialog is attempted, and an exception from showing the
      // dialog is only printed and does not stop onResume.
      ChallengeConfig.hidePermissionRequestTip(this);

      try {
        showPermissionDialog();
      }  catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // On a restart after onStop, playback resumes from the position saved in onPause. On the first
    // start videoPosition is 0.
    if (!backgroundVideo.isPlaying()) {
      backgroundVideo.seekTo(videoPosition);
      backgroundVideo.start();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // stopPlayback releases the player, which is why onStart must seek and start again.
    if (backgroundVideo.isPlaying()) {
      backgroundVideo.stopPlayback();
    }
  }

  @Override
  public void onUserReady(UserBaseInfo userBaseInfo) {
    handleUserInfo(userBaseInfo);
  }

  /**
   * Formats the template with the term label first and the privacy label second, then splits it
   * into spans. These are white text up to the term label, the term-of-use link, white text up to
   * the privacy label, and a privacy-policy link from that label to the end of the text. Example:
   * "By continuing you agree to %s and %s" with "Terms" and "Privacy" gives the term span 27–32,
   * white 32–37 and the privacy span 37–44.
   */
  @SuppressLint("StringFormatInvalid")
  private void showAgreementText(String termLabel, String privacyLabel, String agreementText) {
    SpannableString spannableString;

    String text = String.format(agreementText, termLabel, privacyLabel);

    // On screens narrower than 721px, each "and" gets a line break after it, which shifts later
    // indexes. In the example above, the privacy label moves from 37 to 39.
    if (DisplayUtils.getScreenWidth(this) < 721) {
      text = text.replace("and", "and \n");
    }

    spannableString = new SpannableString(text);
    // indexOf takes the first occurrence of each label. The spans assume both labels appear in the
    // formatted text, with the term label before the privacy label.
    int startIndex = text.indexOf(termLabel);
    int lastIndex = text.indexOf(privacyLabel);

    //默认文字色和链接色不同
    ResourceColorSpan noLinkColor = new ResourceColorSpan(this, R.color.text_color_white);
    spannableString.setSpan(noLinkColor, 0, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // Both link spans receive the same labels and URLs and differ only in their PrivacyPolicyType.
    PrivacyPolicySpan termOfUseSpan = new PrivacyPolicySpan(PrivacyPolicyType.TERM_OF_USE, this, termOfUseLabel, privacyPolicyUrl, privacyPolicyLabel, termOfUseUrl);
    spannableString.setSpan(termOfUseSpan, startIndex, startIndex + termLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new ResourceColorSpan(this, R.color.text_color_white), startIndex + termLabel.length(), lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    PrivacyPolicySpan privacyPolicySpan = new PrivacyPolicySpan(PrivacyPolicyType.PRIVACY_POLICY, this, termOfUseLabel, privacyPolicyUrl, privacyPolicyLabel, termOfUseUrl);
    spannableString.setSpan(privacyPolicySpan, lastIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    bottomText.setText(spannableString);
    // LinkMovementMethod makes the spans respond to taps, and the transparent highlight color
    // suppresses the tap highlight.
    bottomText.setMovementMethod(LinkMovementMethod.getInstance());
    bottomText.setHighlightColor(Color.TRANSPARENT);
  }

  @Override
  protected void initData() {
  }

}
