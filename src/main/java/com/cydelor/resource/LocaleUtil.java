/*
 * Chooses the app's display locale from a saved list index and applies it to a Context's
 * resources. The index, stored through SettingsHelper, points into SUPPORTED_LOCALES, whose slot 0
 * is the system locale. Any index outside 1..size-1 resolves to the system locale. applyLocale
 * updates the Resources configuration in place and saves the index, while wrapContext builds a new
 * configuration Context on Android 7.0 and later. The system locale comes from a cached LocaleList
 * when one is present.
 */
package com.cydelor.resource;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.cydelor.common.utils.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleUtil {

    /**
     * Language codes that applyLocale accepts. Both "id"/"in" and "fil"/"tl" appear, so either
     * spelling returned by Locale.getLanguage passes.
     */
    public static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("en", "es", "fil", "fr", "id", "in", "ja", "ko", "ms", "pt",
            "ru", "th", "tl", "vi", "ar","hi");

    private static LocaleList localeList;

    static {
        // This static block comes before SUPPORTED_LOCALES in the source, so localeList is already
        // filled when getSystemLocale runs for slot 0 of that list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localeList = LocaleList.getDefault();
        }
    }

    //start===资源包配置注意！！！
    //语言顺序不可变动，添加只能顺序添加在后面，保存的语言设置为列表下标
    private static final List<String> SUPPORTED_LANGUAGE_NAMES = Arrays.asList("Auto", "English", "Español", "Português", "हिंदी", "Français", "Bahasa Indonesia", "日本語", "한국어", "عربى", "Filipino", "Bahasa Melayu", "ภาษาไทย", "Tiếng Việt", "Русский");
    /**
     * Matches SUPPORTED_LANGUAGE_NAMES position by position. Slot 0 is the system locale captured
     * at class load, and the Filipino slot holds whatever getTagalogLocale picked.
     */
    public static final List<Locale> SUPPORTED_LOCALES = Arrays.asList(getSystemLocale(), Locale.ENGLISH, new Locale("es"), new Locale("pt"), new Locale("hi"), Locale.FRENCH, new Locale("in"), Locale.JAPANESE, Locale.KOREA, new Locale("ar"), getTagalogLocale(), new Locale("ms"), new Locale("th"), new Locale("vi"), new Locale("ru"));
    //end===资源包配置注意！！！

    public static void setLocaleList(LocaleList localeList) {
        // Replaces the cached list that getSystemLocale prefers; passing null makes it fall back
        // to LocaleList.getDefault.
        LocaleUtil.localeList = localeList;
    }

    /**
     * 获得当前选择的语言
     */
    public static int getSavedLocaleIndex(Context context) {
        return SettingsHelper.getLanguageSet(context);
    }

    public static Locale getCurrentLocale(Context context) {
        int languageId = getSavedLocaleIndex(context);
        // Index 0 never reads the list, so Auto yields a freshly computed system locale rather
        // than the one captured in slot 0. For example, saved 7 gives Locale.JAPANESE, while saved
        // 15 or -1 gives the system locale.
        if (languageId > 0 && languageId < SUPPORTED_LOCALES.size()) {
            return SUPPORTED_LOCALES.get(languageId);
        } else {
            return getSystemLocale();
        }
    }

    public static boolean isLocaleChanged(Context context) {
        // Compares the locale in the resources' current configuration with the one the saved index
        // resolves to.
        return !context.getResources().getConfiguration().locale.equals(getCurrentLocale(context));
    }

    public static void refreshLocale(Context context) {

        Locale systemLocale = getSystemLocale();
        int languageType = getSavedLocaleIndex(context);

        // Re-applies the saved index, which applyLocale writes back either unchanged or normalized
        // to 0.
        applyLocale(context, languageType);
    }

    //for Android 7.0 or latter
    @TargetApi(24)
    private static Context createLocaleContext(Context context) {
        Resources resources = context.getResources();
        Locale current = getCurrentLocale(context);
        Configuration configuration = resources.getConfiguration();
        // The Configuration returned by getResources is changed in place before a separate Context
        // is built from it.
        configuration.setLocale(current == null ? getSystemLocale() : current);
        configuration.setLocales(new LocaleList(current == null ? getSystemLocale() : current));
        Context currentContext = context.createConfigurationContext(configuration);
        return currentContext;
    }

    /**
     * 切换语言
     */
    public static void applyLocale(Context context, int index) {

        Locale newLocale;

        // An index outside 1..size-1 is normalized to 0, and that 0 is what gets saved at the end.
        if (index > 0 && index < SUPPORTED_LOCALES.size()) {
            newLocale = SUPPORTED_LOCALES.get(index);
        } else {
            newLocale = getSystemLocale();
            index = 0;
        }

        //决定是否保持当前系统语言
        if (!SUPPORTED_LANGUAGES.contains(newLocale.getLanguage()) && !"zh".equalsIgnoreCase(newLocale.getLanguage())) {
            //不在支持语言列表里面，英文
            LogUtils.logDebug("LanguageUtil", "用户设置的系统语言不支持,直接使用默认的英文");
            // For example, Auto on a German system gives "de", which is neither listed nor "zh",
            // so English is applied while index 0 is still saved. Chinese is accepted even though
            // it is not in SUPPORTED_LANGUAGES.
            newLocale = Locale.ENGLISH;
        }

        Resources resource = context.getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        Configuration conf = resource.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(newLocale);
        } else {
            conf.locale = newLocale;
        }
        // updateConfiguration changes the Resources of this context itself. On 7.0 and later,
        // wrapContext builds its Context from the same saved index.
        resource.updateConfiguration(conf, dm);
        //保存用户设置的语言
        SettingsHelper.setLanguageSet(context, index);
    }

    /**
     * 获得tl,如果没有匹配上，则使用fil
     */
    private static Locale getTagalogLocale() {
        // Returns a new bare "tl" locale if any available locale has that language, otherwise
        // "fil". The result is fixed into SUPPORTED_LOCALES at class load.
        Locale tlLocale = null;
        Locale[] availableLocales = Locale.getAvailableLocales();
        if (availableLocales != null) {
            for (Locale loc : availableLocales) {
                if ("tl".equals(loc.getLanguage())) {
                    tlLocale = new Locale("tl");
                    break;
                }
            }
        }

        if (tlLocale == null) {
            tlLocale = new Locale("fil");
        }
        return tlLocale;
    }

    /**
     * 返回计算要使用的context，并非所有方式都返回的是原context
     */
    public static Context wrapContext(Context ctx) {
        // Below 7.0 the context is returned unchanged, and the locale takes effect only through
        // applyLocale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return ctx;
        } else {
            return createLocaleContext(ctx);
        }
    }

    /**
     * 获取系统默认语言
     */
    private static Locale getSystemLocale() {
        Locale locale = Locale.getDefault();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Order of preference on 7.0 and later: the cached list, then the current default
            // list, then Locale.getDefault. Below 7.0 only Locale.getDefault is used.
            if (localeList != null && localeList.size() > 0) {
                locale = localeList.get(0);
            } else if (LocaleList.getDefault().size() > 0) {
                locale = LocaleList.getDefault().get(0);
            }
        }
        return locale;
    }
}
