package com.cydelor.justshot.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.cydelor.AppConfig;
import com.cydelor.ads.AdView;
import com.cydelor.advanceditor.editbase.AdvanceEditor;
import com.cydelor.advanceeditor.EditorManager;
import com.cydelor.shop.util.ShopConfig;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.ContextInitializer;
import com.cydelor.util.DeviceUtils;
import com.cydelor.util.ScreenInfo;
import com.cydelor.util.ToastUtil;
import com.cydelor.util.notchcompat.NotchCompat;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import sweetsnap.lite.snapchat.R;

public class BaseActivity extends FragmentActivity implements NotchCompat.OnNotchCallback {
	/**
	 * Time of the previous back press in milliseconds, which checkDoubleBackPress compares against
	 * a 2000 ms window.
	 */
	private long lastBackPressTime = 0;
	protected AppConfig config = AppConfig.getInstance();
	public ActivityHandler handler = null;
	/**
	 * Captured once while the instance is constructed, so it stays fixed for this activity.
	 */
	private String activityTag = toString();
	/**
	 * Holds only one callback: a second startForResultCallback made before the first result
	 * arrives replaces it, and the first caller never receives its result.
	 */
	private ActivityResultCallback<ActivityResult> resultCallback = null;
	private List<AdView> adViews;
	/**
	 * Registered during construction, which meets the result API's rule that launchers are
	 * registered before the activity starts.
	 */
	private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> onActivityResultCallback(result));


	/**
	 * Subclasses return true to be registered in onCreate and unregistered in onDestroy, so the
	 * answer must not change between the two calls.
	 */
	protected boolean usesEventBus() {
		return false;
	}

	public void disableAds() {
		if (adViews == null || adViews.size() == 0) {
			return;
		}
		for (AdView adView: adViews) {
			adView.disable();
		}
	}

	public void enableAds() {
		if (adViews == null || adViews.size() == 0) {
			return;
		}
		for (AdView adView: adViews) {
			adView.enable();
		}
	}

	@Override
	public void onNotchResult(boolean hasNotch, Rect notchRect, Rect rect) {
		// Notch state goes into AppConfig before the subclass hook runs, so onInsetsChanged
		// overrides can already read it. The height is stored only when a notch rect is given.
		AppConfig.getInstance().setHasNotch(hasNotch);
		if (hasNotch && notchRect != null) {
			AppConfig.getInstance().setNotchHeight(notchRect.height());
		}
		onInsetsChanged(hasNotch, notchRect, rect);
	}

	/** Screens that pad their content to the status and navigation bars override this. */
	public void onInsetsChanged(boolean statusInsets, Rect statusRect, Rect navigationRect) {
	}

	/**
	 * Returns true, and queues the exit hint, when more than 2000 ms have passed since the last
	 * press. The timestamp updates on every call, so presses at T, T+1500 and T+3000 give true,
	 * false, false. handler is created in onCreate, so this must not run before then.
	 */
	protected boolean checkDoubleBackPress() {
		long time = System.currentTimeMillis();
		boolean ret = time - lastBackPressTime > 2000;
		if(ret) {
			handler.post(this::showExitToast);
		}
		lastBackPressTime = time;
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs only on API 26 exactly and only for translucent or floating windows. It comes
		// before super.onCreate so the cleared orientation is already in place when the
		// framework's onCreate runs.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			if(isWindowTranslucent()) {
				unlockOrientation();
			}
		}
		super.onCreate(savedInstanceState);

		if (usesEventBus()) {
			EventBus.getDefault().register(this);
		}
		// Set only when empty, so the first activity created supplies the application context and
		// later activities leave it unchanged.
		if(AdvanceEditor.getInstance().context == null) {
			AdvanceEditor.getInstance().context = getApplicationContext();
		}
		EditorManager.getInstance().init(this.getApplicationContext());
		// The screen size comes from saved preferences rather than being measured here.
		final ScreenInfo appPrefs = AppPrefs.getScreenInfo(getApplicationContext());
		this.config.screenWidth = appPrefs.getWidth();
		this.config.screenHeight = appPrefs.getHeight();
		this.config.appContext = getApplicationContext();
		// Built on the thread that runs onCreate, the main thread, and needed before
		// checkDoubleBackPress or any message posting.
		handler = new ActivityHandler(BaseActivity.this);
		if(!ContextInitializer.isInitialized(getApplicationContext())) {
			ContextInitializer.initialize(getApplicationContext());
		}

		setupNotch();
		Log.d("BaseActivity", "onCreate: ------ " + getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("BaseActivity", "onDestroy: ------ " + getClass().getSimpleName());
		// Keyed on the same usesEventBus answer as the register call in onCreate.
		if (usesEventBus()) {
			EventBus.getDefault().unregister(this);
		}
		if (adViews != null) {
			adViews.clear();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("BaseActivity", "onPause: ------ " + getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("BaseActivity", "onResume: ------ " + getClass().getSimpleName());
	}

	/**
	 * The weak reference lets a destroyed activity be garbage-collected while its messages are
	 * still queued; those messages are then dropped.
	 */
	public static class ActivityHandler extends Handler {
		private final WeakReference<BaseActivity> activityRef;

		public ActivityHandler(BaseActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity activity = activityRef.get();
			if (activity != null) {
				activity.handleActivityMessage(msg);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied every time the window regains focus, for example after a dialog or another app
		// covered it.
		if (hasFocus) {
			applyFullscreenUi();
		}
	}

	protected void handleActivityMessage(Message msg) {
		// 4098 finishes the activity, 4099 clears keep-screen-on and 4100 shows a toast; 4101 and
		// 4102 need a Runnable in obj, and any other code is ignored.
		switch (msg.what) {
		case 4098:
			this.finish();
			break;

		case 4099:
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;

		case 4100: {
			if (msg.arg2 != 0) {
				msg.arg2 = 0;
			}
			ToastUtil.show(config.appContext, msg.arg2, msg.arg1);
			break;
		}

		case 4101:
			// assertTrue checks that obj is a Runnable before the cast below.
			ShopConfig.assertTrue(msg.obj instanceof Runnable);
			ShopConfig.showNetworkChoiceDialog(this, null, null, (Runnable) msg.obj, handler);
			break;
		// The loading dialog is shown first and the Runnable runs 50 ms later on this handler's
		// thread, giving the dialog time to draw first. The dialog is dismissed as soon as the
		// Runnable returns.
		case 4102: {
			ShopConfig.assertTrue(msg.obj instanceof Runnable);
			Dialog dialog = new Dialog(this, R.style.Theme_dialog);
			dialog.setContentView(R.layout.layout_loading);
			dialog.show();
			Runnable runnable = (Runnable) msg.obj;
			handler.postDelayed(() -> runAndDismiss(runnable, dialog), 50);
			break;
		}
		}
	}

	private static void runAndDismiss(Runnable runnable, Dialog dialog) {
		runnable.run();
		dialog.dismiss();
	}

	protected final void applyFullscreenUi() {
		// The existing visibility bits are ORed in so flags set elsewhere are kept.
		if (DeviceUtils.shouldHideNavigationBar(this)) {
			// hide the navigation bar in sticky immersive mode
			View decorView = getWindow().getDecorView();
			int uiOptions = decorView.getSystemUiVisibility();
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			decorView.setSystemUiVisibility(uiOptions | flags);
		}
	}

	/**
	 * 通过反射将mActivityInfo的屏幕方向重置为未指定
	 * @return  解锁是否成功
	 */
	private boolean unlockOrientation() {
		// If the reflection fails, false is returned and the orientation stays as declared.
		boolean ret = false;
		try {
			// mActivityInfo is declared on Activity itself, so the lookup must use Activity.class
			// rather than getClass().
			Field activityInfo = Activity.class.getDeclaredField("mActivityInfo");
			activityInfo.setAccessible(true);
			((ActivityInfo)activityInfo.get(this)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			activityInfo.setAccessible(false);
			ret = true;
		}catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 判断当前Activity是否开启了透明或者悬浮主题
	 * @return true为使用了，否则false
	 */
	private boolean isWindowTranslucent(){
		boolean ret = false;
		try {
			// Reads the internal Window styleable, resolves it against this theme and passes the
			// result to the hidden ActivityInfo.isTranslucentOrFloating. Any reflection failure
			// yields false, so the orientation unlock is skipped.
			Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
			Field windowField = styleableClass.getField("Window");
			int[] windowStyleable = (int[]) windowField.get(null);
			final TypedArray ta = this.obtainStyledAttributes(windowStyleable);
			try {
				Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
				isTranslucentOrFloating.setAccessible(true);
				ret = (boolean) isTranslucentOrFloating.invoke(null, ta);
				isTranslucentOrFloating.setAccessible(false);
			} finally {
				// Recycled in finally so the TypedArray is released even if the invoke throws.
				ta.recycle();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Notch details come back through onNotchResult because this activity is the callback.
	 * FLAG_FULLSCREEN is added on every device, with or without a notch.
	 */
	private void setupNotch() {
		if (NotchCompat.getInstance().isNotchScreen(this)) {
			NotchCompat.getInstance().setDisplayInNotch(this);

			DeviceUtils.applyNotchLayout(this);

			NotchCompat.getInstance().getNotchInfo(this, this);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void showExitToast() {
		ToastUtil.show(this, R.string.toast_home_exit_again);
	}

	public String getActivityTag() {
		return this.activityTag;
	}

	/**
	 * Results that arrive with no callback stored are discarded, which is always the case for
	 * startForResult.
	 */
	private void onActivityResultCallback(ActivityResult result) {
		if(resultCallback != null) {
			this.resultCallback.onActivityResult(result);
		}
	}

	@Override
	public void startActivity(Intent intent){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri fileUri = intent.getData();
			try {
				if(fileUri != null && fileUri.getScheme().equals("file")) {
					File file = new File(fileUri.getPath());
					Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					intent.setData(contentUri);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				// Share intents carry their file in EXTRA_STREAM, so it is converted separately
				// from the data URI.
				fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if(fileUri != null && fileUri.getScheme().equals("file")) {
					File file = new File(fileUri.getPath());
					Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					intent.putExtra(Intent.EXTRA_STREAM, contentUri);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			} catch (IllegalArgumentException e) {

			}
		}
		super.startActivity(intent);
	}

	public void startForResult(Intent intent) {
		startForResultCallback(intent, null);
	}

	/**
	 * Applies the same file-URI conversion as startActivity, then stores the callback before
	 * launching so the result reaches it.
	 */
	public void startForResultCallback(Intent intent, ActivityResultCallback<ActivityResult> callback) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri fileUri = intent.getData();
			try {
				if(fileUri != null && fileUri.getScheme().equals("file")) {
					File file = new File(fileUri.getPath());
					Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					intent.setData(contentUri);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if(fileUri != null && fileUri.getScheme().equals("file")) {
					File file = new File(fileUri.getPath());
					Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					intent.putExtra(Intent.EXTRA_STREAM, contentUri);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			} catch (IllegalArgumentException e) {

			}
		}
		this.resultCallback = callback;
		this.resultLauncher.launch(intent);
	}
}
