/*
 * Defines a fixed set of two languages, Simplified Chinese and American English, built once in a
 * static block and looked up by the config strings "zh_CN" and "en_US". Instances are immutable
 * and are only created here. The current language comes from a shared language manager instance,
 * while the default is the zh_CN entry.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import com.privilin.hmcp.language.AbsLanguageManager;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class Language {
    private static final String TAG = "Language";
    /**
     * getSupportedLanguages returns this same list object, so any change made through it also
     * changes what isSupportConfig and getLanguageByConfig find.
     */
    private static final ArrayList<Language> SUPPORTED_LANGUAGES = new ArrayList<>(2);
    /**
     * The empty braces create an anonymous subclass that adds nothing to AbsLanguageManager.
     */
    private static final AbsLanguageManager LANGUAGE_MANAGER = new AbsLanguageManager() {
    };
    private final String mName;
    private final String mConfig;
    private final Locale mLocale;

    static {
        //init supported language list
        SUPPORTED_LANGUAGES.add(new Language(Locale.CHINA.getDisplayName(Locale.CHINA), getSimplifiedChineseConfig(), Locale.CHINA));
        // Each name is the locale's display name in its own language; for example, Locale.US gives
        // "English (United States)".
        SUPPORTED_LANGUAGES.add(new Language(Locale.US.getDisplayName(Locale.US), getAmericanEnglishConfig(), Locale.US));
        Iterator<Language> iterator = SUPPORTED_LANGUAGES.iterator();
        while (iterator.hasNext()) {
            LogUtils.d(TAG, "static init SupportedLanguages " + iterator.next());
        }
    }

    private Language(String name, String config, Locale locale) {
        mName = name;
        mConfig = config;
        mLocale = locale;
    }

    public String getName() {
        return mName;
    }

    public String getConfig() {
        return mConfig;
    }

    public Locale getLocale() {
        return mLocale;
    }

    @Override
    public String toString() {
        return "Language{" +
                "name='" + mName + '\'' +
                ", config='" + mConfig + '\'' +
                ", Locale=" + mLocale +
                '}';
    }

    /**
     * get SupportedLanguages
     *
     * @return SupportedLanguages supportedLanguages
     */
    public static ArrayList<Language> getSupportedLanguages() {
        return SUPPORTED_LANGUAGES;
    }

    /**
     * get default language
     *
     * @return Default language
     */
    public static Language getDefaultLanguage() {
        // zh_CN is in the list, so this returns a non-null entry as long as the list is not
        // altered.
        return getLanguageByConfig(getSimplifiedChineseConfig());
    }

    /**
     * get Simplified Chinese Config
     *
     * @return zh_CN
     */
    public static String getSimplifiedChineseConfig() {
        return "zh_CN";
    }

    /**
     * get American English Config
     *
     * @return en_US
     */
    public static String getAmericanEnglishConfig() {
        return "en_US";
    }

    /**
     * check config
     *
     * @param config config to check
     * @return false if not supported
     */
    public static boolean isSupportConfig(String config) {
        // Null and empty strings are rejected before scanning; matching is exact and
        // case-sensitive, so "en_us" fails.
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        ArrayList<Language> supportLanguageList = getSupportedLanguages();
        for (Language language : supportLanguageList) {
            if (TextUtils.equals(language.mConfig, config)) {
                return true;
            }
        }
        return false;
    }

    /**
     * get language by config
     *
     * @param config config
     * @return target language
     */
    public static Language getLanguageByConfig(String config) {
        // Returns null for any config that isSupportConfig rejects.
        Language targetLanguage = null;
        // The list is scanned twice, once by isSupportConfig and again here; the first equal
        // config wins, so "en_US" picks the second entry.
        if (isSupportConfig(config)) {
            ArrayList<Language> supportedLanguageList = getSupportedLanguages();
            for (Language language : supportedLanguageList) {
                if (TextUtils.equals(language.mConfig, config)) {
                    targetLanguage = language;
                    break;
                }
            }
        }
        return targetLanguage;
    }

    /**
     * get current language
     *
     * @return current language from the language manager
     */
    public static Language getCurrentLanguage() {
        // Delegates to the single manager created in the static field.
        return LANGUAGE_MANAGER.getCurrentLanguage();
    }

    public static final String LANGUAGE_CONFIG = "language_config";
}
