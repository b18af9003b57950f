/*
 * Stores app settings and one-time flags in a single named preference store through
 * PreferenceHelper, and builds file paths for captured photos, videos and GIFs. Public getters and
 * setters map fixed string keys onto private typed helpers that all pass the same store name.
 * Several "consume" methods read a flag and then clear it, so they return true only once. All path
 * builders share one TimestampFormatter and lock on it, so names made within the same second get a
 * running suffix. Small helpers for screen size, rotation, country lookup and stream copying sit
 * alongside, and the later methods reach earlier ones under other names.
 */
package com.cydelor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.cydelor.bzmedia.utils.BZDeviceUtils;
import com.cydelor.common.storage.StoragePaths;
import com.cydelor.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AppPrefs {
	public static HashMap<String, String> configCache = null;
	/**
	 * Every typed get and set helper below passes this name, so all settings here live in one
	 * preference store.
	 */
	private final static String PREF_NAME = "common_config";

	/**
	 * Kept only in memory: it starts at zero on each process start and is never written to the
	 * store.
	 */
	private static int counter;

	public static boolean enabled = true;
	public static boolean appRunning;
	public static boolean appExited;
	
	/**
	 * One formatter is shared by every path builder, and its format call changes sequence and
	 * lastTimeMillis, so each builder locks on this object while formatting.
	 */
	private static TimestampFormatter dateFormatter = new TimestampFormatter("yyyyMMdd_HHmmss");

	/**
	 * Turns a millisecond time into a yyyyMMdd_HHmmss string and appends _n when several times
	 * fall in the same epoch second, so that names made within one second stay distinct.
	 */
	private static class TimestampFormatter {
		private final SimpleDateFormat formatter;
		private int sequence;
		private long lastTimeMillis;

		public TimestampFormatter(String pattern) {
			// Locale.US keeps the digits in the output independent of the device locale.
			formatter = new SimpleDateFormat(pattern, Locale.US);
		}

		public String format(long timeMillis) {
			Date date = new Date(timeMillis);
			String time = formatter.format(date);

			// 如果在一秒内多次拍照，那么添加序号以区分不同照片
			if (timeMillis / 1000 == lastTimeMillis / 1000) {
				// Example: for times 5000, 5400 and 5900 ms, the first call resets and gives the
				// plain stamp, and the next two give _1 and _2.
				sequence++;
				time += "_" + sequence;
			} else {
				// Only a new second updates lastTimeMillis and restarts the count, so a time from
				// any other second, earlier or later, starts again from the plain stamp.
				lastTimeMillis = timeMillis;
				sequence = 0;
			}

			return time;
		}
	}

	public static String coldTotalTimeKey = "cold_total_time";
	public static long coldStartTime;

	/**
	 * Width is the display's app-area width, while height comes from the real metrics and so spans
	 * the whole physical screen, system bars included; the result is logged before it is returned.
	 */
	public static ScreenSize getScreenSize(Context context) {
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		int width = display.getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		display.getRealMetrics(dm);
		int height = dm.heightPixels;
		ScreenSize screenSize = new ScreenSize(width, height);
		LogUtils.log("getScreenSize", screenSize.toString());
		return screenSize;
	}

	public static void setQuickSave(boolean enable) {
		setBooleanConfig("set_quick_save", enable);
	}

	public static String getChannelCode() {
		return com.cydelor.common.eventcollector.stat.UmengStat.getChannel(AppContexts.app());
	}

	public static boolean isQuickSave() {
		return getBooleanConfig("set_quick_save", false);
	}

	public static void setWatermark(boolean enable) {
		setBooleanConfig("set_watermark", enable);
	}

	public static boolean isWatermark() {
		return getBooleanConfig("set_watermark", true);
	}
	public static void setHdQuality(boolean enable) {
		setBooleanConfig("set_hd_quality", enable);
	}

	public static boolean isHdQuality() {
		return getBooleanConfig("set_hd_quality", true);
	}
	public static void setMirror(boolean enable) {
		setBooleanConfig("set_mirror", enable);
	}

	public static boolean isMirror() {
		return getBooleanConfig("set_mirror", true);
	}
	public static void setGridlineShow(boolean enable) {
		setBooleanConfig("sp_key_camera_gridline_show", enable);
	}

	public static boolean isGridlineShown() {
		return getBooleanConfig("sp_key_camera_gridline_show", false);
	}
	public static void setFilterStrengthBarShown(boolean enable) {
		setBooleanConfig("sp_key_filter_strength_sb_show", enable);
	}

	public static boolean isFilterStrengthBarShown() {
		return getBooleanConfig("sp_key_filter_strength_sb_show", false);
	}
	public static void markShowFace() {
		setBooleanConfig("sp_key_showface", true);
	}

	public static boolean shouldShowFace() {
		if (isArabic()) {
			return false; // 阿语不进人脸键
		}
		// Otherwise this stays false until markShowFace has been called once; nothing here sets
		// the flag back to false.
		return getBooleanConfig("sp_key_showface", false);
	}

	public static void setLanguageSet(int index) {
		setIntConfig("sp_key_languae_set", index);
	}

	public static int getLanguageSet() {
		return getIntConfig("sp_key_languae_set", 0);
	}

	public static void setDefaultVersionCode() {
		setFloatConfig("key_version_code", 2.9f);
	}

	/**
	 * Returns -0.1 until a value is written, for example by setDefaultVersionCode.
	 */
	public static float getVersionCode() {
		return getFloatConfig("key_version_code", -0.1f);
	}

	public static void setVersionCodeName(String versionCodeName) {
		setStringConfig("key_version_code_name", versionCodeName);
	}

	public static String getVersionCodeName() {
		return getStringConfig("key_version_code_name", "");
	}

	/**
	 * The default is boxed and passed to PreferenceHelper, and the returned object is cast back to
	 * boolean, so a key read here must hold a Boolean. The same holds for the int, float, String
	 * and long helpers below.
	 */
	private static boolean getBooleanConfig(String key, boolean defValue) {
		return (boolean) PreferenceHelper.getValue(key, defValue, PREF_NAME);
	}

	private static void setBooleanConfig(String key, boolean value) {
		PreferenceHelper.setValue(key, value, PREF_NAME);
	}

	private static int getIntConfig(String key, int defValue) {
		return (int) PreferenceHelper.getValue(key, defValue, PREF_NAME);
	}

	private static void setIntConfig(String key, int value) {
		PreferenceHelper.setValue(key, value, PREF_NAME);
	}

	private static float getFloatConfig(String key, float defValue) {
		return (float) PreferenceHelper.getValue(key, defValue, PREF_NAME);
	}

	private static void setFloatConfig(String key, float value) {
		PreferenceHelper.setValue(key, value, PREF_NAME);
	}

	private static String getStringConfig(String key, String defValue) {
		return (String) PreferenceHelper.getValue(key, defValue, PREF_NAME);
	}

	private static void setStringConfig(String key, String value) {
		PreferenceHelper.setValue(key, value, PREF_NAME);
	}

	/**
	 * A literal 0 default from a caller widens to long before boxing, so it is passed as a Long.
	 */
	private static long getLongConfig(String key, long defValue) {
		return (long) PreferenceHelper.getValue(key, defValue, PREF_NAME);
	}

	private static void setLongConfig(String key, long value) {
		PreferenceHelper.setValue(key, value, PREF_NAME);
	}

	/**
	 * Returns the stored flag and then always writes false: the result is true while the key is
	 * unset and false on every later call.
	 */
	public static boolean consumeFirstMultiFxPreview() {
		boolean firstMultiFxPreviewKey = getBooleanConfig("sp_key_first_multi_fx_preview", true);
		setBooleanConfig("sp_key_first_multi_fx_preview", false);
		return firstMultiFxPreviewKey;
	}

	public static void clearFirstMultiFx() {
		setBooleanConfig("sp_key_first_multi_fx", false);
	}

	public static void markBoomerangUsed() {
		setBooleanConfig("boomerang_use_flag", false);
	}

	public static boolean isBoomerangUnused() {
		return getBooleanConfig("boomerang_use_flag", true);
	}

	/**
	 * Follows the same one-shot pattern, but writes only while the flag is still true, so later
	 * calls make no write.
	 */
	public static boolean consumeMemeAnimFlag() {
		boolean testKey = getBooleanConfig("meme_anim_flag", true);
		if (testKey) {
			setBooleanConfig("meme_anim_flag", false);
			return true;
		}
		return false;
	}

	public static void markVideoUsed() {
		setBooleanConfig("video_use_flag", false);
	}

	public static boolean isVideoUnused() {
		return getBooleanConfig("video_use_flag", true);
	}

	public static void markMemeUsed() {
		setBooleanConfig("meme_use_flag", false);
	}

	public static boolean isMemeUnused() {
		return getBooleanConfig("meme_use_flag", true);
	}

	/**
	 * True only while no time has ever been stored, because markSubscribeShown writes the current
	 * time into this key.
	 */
	public static boolean isFirstLaunchSubscribe() {
		return getLongConfig("sp_key_launch_show_subscribe", 0) == 0;
	}

	public static void markSubscribeShown() {
		setLongConfig("sp_key_launch_show_subscribe", System.currentTimeMillis());
	}

	public static boolean shouldShowSubscribe() {
		long lastShown = getLongConfig("sp_key_launch_show_subscribe", 0);
		// The window is 24*60*60*1000 = 86,400,000 ms. If the prompt was shown at T, this returns
		// false up to T+86,400,000 and true from one millisecond later. A clock set back before T
		// gives a negative gap, so the result stays false.
		return lastShown == 0 || (System.currentTimeMillis() - lastShown) > 24 * 60 * 60 * 1000;
	}

	public static boolean isFirstMultiFx() {
		return getBooleanConfig("sp_key_first_multi_fx", true);
	}

	public static String getFilterItemPath() {
		return getStringConfig("filter_item_path", "");
	}

	public static void setFilterItemPath(String path) {
		setStringConfig("filter_item_path", path);
	}

	/**
	 * Builds <app files dir>/temp_<stamp>.jpg from the shared formatter, for example
	 * temp_yyyyMMdd_HHmmss.jpg, and then temp_yyyyMMdd_HHmmss_1.jpg for another call in the same
	 * second.
	 */
	public static String getTempImagePath(Context context, long time) {
		if (dateFormatter == null) {
			dateFormatter = new TimestampFormatter("yyyyMMdd_HHmmss");
		}

		synchronized (dateFormatter) {
			return context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "temp_" + dateFormatter.format(time) + ".jpg";
		}
	}

	public static String getCollageImagePath(Context context, int collageIndex) {
		// The name depends only on the index, so a second call with the same index returns the
		// same path, and a file written there replaces the earlier one.
		return context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "temp_collage_" + collageIndex + ".jpg";
	}

	/**
	 * 获取collage 拼接后的临时视频路径
	 */
	public static String getCollageVideoPath(Context context, int collageIndex) {
		return context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "temp_collage_" + collageIndex + ".mp4";
	}

	/**
	 * Has the same form as getTempImagePath, but with .mp4 and the current time instead of a
	 * caller-given time.
	 */
	public static String getTempVideoPath(Context context) {
		if (dateFormatter == null) {
			dateFormatter = new TimestampFormatter("yyyyMMdd_HHmmss");
		}

		synchronized (dateFormatter) {
			return context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "temp_" + dateFormatter.format(System.currentTimeMillis()) + ".mp4";
		}
	}

	/**
	 * Creates the save folder when it is missing, then names the file with a fixed prefix and the
	 * stamp. The sequence is shared with every other builder, so a GIF and a JPG stamped in the
	 * same second get different suffixes.
	 */
	public static String getGifPath(long time) {
		if (dateFormatter == null) {
			dateFormatter = new TimestampFormatter("yyyyMMdd_HHmmss");
		}

		File dir = new File(StoragePaths.saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		synchronized (dateFormatter) {
			return StoragePaths.saveDir + File.separator + "SweetSnapLite_" + dateFormatter.format(time) + ".gif";
		}
	}

	/**
	 * Follows the same steps as getGifPath, with an .mp4 extension.
	 */
	public static String getMp4Path(long time) {
		if (dateFormatter == null) {
			dateFormatter = new TimestampFormatter("yyyyMMdd_HHmmss");
		}

		File dir = new File(StoragePaths.saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		synchronized (dateFormatter) {
			return StoragePaths.saveDir + File.separator + "SweetSnapLite_" + dateFormatter.format(time) + ".mp4";
		}
	}

	/**
	 * Follows the same steps as getGifPath, with a .jpg extension.
	 */
	public static String getJpgPath(long time) {
		if (dateFormatter == null) {
			dateFormatter = new TimestampFormatter("yyyyMMdd_HHmmss");
		}

		File dir = new File(StoragePaths.saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		synchronized (dateFormatter) {
			return StoragePaths.saveDir + File.separator + "SweetSnapLite_" + dateFormatter.format(time) + ".jpg";
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns 0 or -1, then flushes and closes both streams, so
	 * the caller must not use either stream afterwards. An IOException is printed and swallowed,
	 * so to the caller a failed copy looks the same as a finished one.
	 */
	public static void copyStream(InputStream in, OutputStream out) {
		try {
			byte[] b = new byte[1024];
			int len;
			while ((len = in.read(b)) > 0) {
				out.write(b, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses the same loop over two newly opened file streams; an existing file at newPath is
	 * truncated. If oldPath cannot be opened, the exception is caught before newPath is opened, so
	 * no output file is created.
	 */
	public static void copyFile(String oldPath, String newPath) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(oldPath);
			os = new FileOutputStream(newPath);
			byte[] b = new byte[1024];
			int len;
			while ((len = is.read(b)) > 0) {
				os.write(b, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The caller's name is used as the store key itself, and a key never written reads as true.
	 */
	public static boolean isFilterStrengthShown(String name) {
		return getBooleanConfig(name, true);
	}

	public static void setFilterStrengthShown(String name, boolean shown) {
		setBooleanConfig(name, shown);
	}

	/**
	 * A key that was never written reads as 0.65.
	 */
	public static float getStrength(String key) {
		return getFloatConfig(key, 0.65f);
	}

	public static void setStrength(String key, float value) {
		setFloatConfig(key, value);
	}

	public static void markSavedPhotoOrVideo() {
		setBooleanConfig("sp_key_saved_photo_or_video", true);
	}

	/**
	 * Compares only the default locale's language code, so every Arabic region counts.
	 */
	public static boolean isArabic() {
		return Locale.getDefault().getLanguage().equalsIgnoreCase("ar");
	}

	public static void markMoreBtnNew() {
		setBooleanConfig("sp_key_more_btn_new_flag", true);
	}

	public static void markCollagePreviewBtnNew() {
		setBooleanConfig("sp_key_collage_previewbtn_new_flag", true);
	}

	/**
	 * Stores the value only under an Arabic locale. A call made under any other locale is dropped,
	 * so after a switch to Arabic the earlier stored value, or true, applies.
	 */
	public static void setAutoOpenStickerPage(boolean autoOpen) {
		if (isArabic()) {
			setBooleanConfig("auto_open_sticker_page", autoOpen);
		}// 非阿语，可以不设置，保留false即可
	}

	public static boolean shouldOpenStickerPage() {
		if (isArabic()) { // 阿语默认打开功能
			return getBooleanConfig("auto_open_sticker_page", true);
		}

		return false; // 非阿语默认不开启
	}

	/**
	 * Falls back to sticker/<default id>.bundle, the same form that StickerUtils.getStickerByPath
	 * parses back into an id.
	 */
	public static String getDefaultStickerPath() {
		return getStringConfig("default_sticker_v6", "sticker/" + getDefaultStickerId() + ".bundle");
	}

	public static boolean isCutoutGuideShown() {
		return AppPrefs.getBooleanConfig("sp_key_show_cutout_guide ", false);
	}

	public static void markCutoutGuideShown() {
		setBooleanConfig("sp_key_show_cutout_guide ", true);
	}

	public static int getDefaultStickerId() {
		return 2394;
	}

	/**
	 * Defaults to the same id used in the fallback path of getDefaultStickerPath.
	 */
	public static int getDefaultStickerResId() {
		return getIntConfig("default_sticker_res_id_v6", getDefaultStickerId());
	}

	public static void setDefaultStickerResId(int id) {
		setIntConfig("default_sticker_res_id_v6", id);
	}

	public static int getDefaultSceneResId() {
		return getIntConfig("default_scene_res_id_v6", 150);
	}

	public static void setDefaultSceneResId(int id) {
		setIntConfig("default_scene_res_id_v6", id);
	}

	public static void setDefaultStickerPath(String path) {
		setStringConfig("default_sticker_v6", path);
	}

	public static String getPreUseParticle() {
		return getStringConfig("pre_use_particle", "");
	}

	public static void setPreUseParticle(String path) {
		setStringConfig("pre_use_particle", path);
	}

	/**
	 * Accepts any key name; a key that was never written reads as true.
	 */
	public static boolean isFlagEnabled(String name) {
		return getBooleanConfig(name, true);
	}

	public static void setFlagByKey(String name, boolean flag) {
		setBooleanConfig(name, flag);
	}

	public static int getIntOrDefault(String name, int defValue) {
		return getIntConfig(name, defValue);
	}

	public static void setIntByKey(String name, int value) {
		setIntConfig(name, value);
	}

	/**
	 * Both the device check and the stored error flag must allow hardware decoding. Once
	 * markHardDecodeError has run this stays false, because nothing here clears that flag.
	 */
	public static boolean isHardDecodeEnabled() {
		return BZDeviceUtils.hardDecoderEnable() && !getBooleanConfig("sp_key_hard_decode_error", false);
	}

	public static void markHardDecodeError() {
		setBooleanConfig("sp_key_hard_decode_error", true);
	}
	@SuppressLint("CommitPrefEdits")
	public static void markPrivacyPolicyShown() {
		setBooleanConfig("sp_key_show_privacy_policy", true);
	}

	public static boolean isPrivacyPolicyShown() {
		return getBooleanConfig("sp_key_show_privacy_policy", false);
	}
	public static boolean isStickerCleanupEnabled() {
		return getBooleanConfig("sp_key_remove_sticer_by_14_days_unused", false);
	}

	public static boolean consumeFirstHorFx() {
		// Returns true while the key is unset, and every call writes false.
		boolean key = getBooleanConfig("key_first_use_hor_fx", true);
		setBooleanConfig("key_first_use_hor_fx", false);
		return key;
	}

	public static void incrementCounter() {
		counter++;
	}

	public static int getCounter() {
		return counter;
	}
	public static void resetCounter() {
		counter = 0;
	}

	public static boolean isSwitchStickerTipShown() {
		return getBooleanConfig("switch_sticker_tip", true);
	}

	public static boolean isParticleVideoTipShown() {
		return getBooleanConfig("open_particle__video_tip", true);
	}
	public static boolean isMemeTipShown() {
		return getBooleanConfig("open_meme_tip", true);
	}

	public static void setMemeTip(boolean flag) {
		setBooleanConfig("open_meme_tip", flag);
	}



	public static void setVideoTip(boolean flag) {
		setBooleanConfig("open_video_tip", flag);
	}

	public static void setParticleVideoTip(boolean flag) {
		setBooleanConfig("open_particle__video_tip", flag);
	}


	/**
	 * Maps the display's Surface rotation constant to degrees; any value outside the four
	 * constants is treated as 0.
	 */
	public static int getDisplayRotation(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = windowManager.getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0:
				return 0;
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			default:
				return 0;
		}
	}

	public static void setStickerRecommendRedId(int id) {
		setIntConfig("sp_key_sticker_recommend_time_red_id", id);
	}

	public static void setLastJudgeTime(long lastJudgeTime, int index) {
		// Each index gets its own key through the suffix, for example index 3 uses
		// sp_key_last_judge_time_3, and an index never set reads as 0.
		setLongConfig("sp_key_last_judge_time_" + index, lastJudgeTime);
	}

	public static long getLastJudgeTime(int index) {
		return AppPrefs.getLongConfig("sp_key_last_judge_time_" + index, 0);
	}

	public static long getStickerUseTime(int index) {
		// Uses the same per-index key scheme as getLastJudgeTime, with its own prefix.
		return AppPrefs.getLongConfig("sp_key_sticker_use_time_" + index, 0);
	}

	public static void setStickerUseTime(long timeMills, int index) {
		setLongConfig("sp_key_sticker_use_time_" + index, timeMills);
	}

	public static boolean isFeatureDisabled() {
		return false;
	}

	public static void setOpenBeautyTip(boolean flag) {
		setBooleanConfig("sp_key_open_beauty_tip", flag);
	}

	// ---- the forms other parts call these settings by ----

	public static boolean getBoolean(String key) {
		// Unlike most flags here, a key never written reads as true, because isFlagEnabled
		// defaults to true.
		return isFlagEnabled(key);
	}

	public static void putBoolean(String key, boolean value) {
		setFlagByKey(key, value);
	}

	public static int getInt(String key, int defValue) {
		return getIntOrDefault(key, defValue);
	}

	public static boolean isHardDecode() {
		return isHardDecodeEnabled();
	}

	public static boolean isWatermarkEnabled() {
		return isWatermark();
	}

	public static boolean isMirrorSaved() {
		return isMirror();
	}

	public static String getLastStickerPath() {
		return getDefaultStickerPath();
	}

	public static void saveStickerPath(String path) {
		setDefaultStickerPath(path);
	}

	/** The sticker list position last chosen; -1 when none. */
	public static void saveStickerIndex(int index) {
		setIntConfig("sticker_index", index);
	}

	public static String getLastFilterPath() {
		return getFilterItemPath();
	}

	/** A new file path for a recorded clip. */
	public static String getCapturePath(Context context) {
		return getTempVideoPath(context);
	}

	public static ScreenInfo getScreenInfo(Context context) {
		// Goes through getScreenSize, so the same width and height rules and the log call apply.
		ScreenSize size = getScreenSize(context);
		return new ScreenInfo(size.getWidth(), size.getHeight());
	}

	/** The user's country: the SIM's, else the network's, else the locale's (lower case, may be empty). */
	public static String getCountry(Context context) {
		String country = null;
		// A null context skips the telephony lookup and goes straight to the locale.
		if (context != null) {
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				country = tm.getSimCountryIso();
				if (country == null || country.isEmpty()) {
					country = tm.getNetworkCountryIso();
				}
			}
		}
		if (country == null || country.isEmpty()) {
			country = Locale.getDefault().getCountry();
		}
		// Lower-casing with Locale.US keeps the result independent of the case rules of the device
		// language.
		return country == null ? "" : country.toLowerCase(Locale.US);
	}

	public static String getCountryCode(Context context) {
		return getCountry(context).toUpperCase(Locale.US);
	}

	/**
	 * Uses only the locale and skips the SIM and network sources that getCountry tries first.
	 */
	public static String getCountryCode() {
		String country = Locale.getDefault().getCountry();
		return country == null ? "" : country.toUpperCase(Locale.US);
	}

	public static boolean isPushShown() {
		return getBooleanConfig("sp_key_push_shown", false);
	}

	/** True until setFinishTipsShown is called. */
	public static boolean isShowFinishTips() {
		return getBooleanConfig("sp_key_show_finish_tips", true);
	}

	public static void setFinishTipsShown() {
		setBooleanConfig("sp_key_show_finish_tips", false);
	}

	/** True on the first horizontal capture only. */
	public static boolean isShowHorizontalTips() {
		// Consumes the same flag as shouldShowHorizontalTips and consumeFirstHorFx, so whichever
		// of them runs first gets true and every later call to any of them gets false.
		return consumeFirstHorFx();
	}

	public static boolean shouldShowHorizontalTips() {
		return consumeFirstHorFx();
	}

	/** True on the first multi-capture preview only. */
	public static boolean shouldShowFirstTips() {
		// Shares its one-shot flag with consumeFirstMultiFxPreview, so a call to either uses it up
		// for both.
		return consumeFirstMultiFxPreview();
	}

	public static void setShowGifTip(boolean show) {
		setBooleanConfig("sp_key_show_gif_tip", show);
	}

	public static void setShowNormalTip(boolean show) {
		setBooleanConfig("sp_key_show_normal_tip", show);
	}

	/** A new file path for a clip being recorded. */
	public static String getRecordPath(Context context) {
		return getTempVideoPath(context);
	}

	/** Where a finished video taken at time is saved. */
	public static String getSaveVideoPath(Context context, long time) {
		// Only the time decides the path, which goes into the save folder; the folder is created
		// if it is missing.
		return getMp4Path(time);
	}

	public static void setCameraStickerId(int id) {
		// Writes the same key as setDefaultStickerResId, so getDefaultStickerResId returns this id
		// afterwards.
		setDefaultStickerResId(id);
	}

	public static boolean getCameraStickerState() {
		return getBooleanConfig("camera_sticker_state", false);
	}

	public static void setLastCameraStickerState(boolean state) {
		setBooleanConfig("last_camera_sticker_state", state);
	}
}
