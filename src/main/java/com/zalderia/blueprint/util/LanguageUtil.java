/*
 * Switches the locale used by a Context's resources. applyLanguage reads the global "lang"
 * property, splits a value such as "en_US" into language and country, and calls
 * createLocaleContext. On Nougat and later that returns a new configuration context; on earlier
 * versions it changes the given context's resources in place. Both paths also update the original
 * Resources configuration.
 */
package com.zalderia.blueprint.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.zalderia.blueprint.host.Hoster;

import java.util.Locale;
import java.util.Map;

/**
 * Utility to change locales for a given context.
 */
public class LanguageUtil {

    /**
     * Creates a Context with the given locale.
     *
     * @param context Base Context
     * @param language language to use.  e.g. "en"
     * @param country optional country.  Should be understood by Locale
     */
    public static Context createLocaleContext(Context context, String language, String country) {
        // Callers must use the returned Context, because on Nougat and later it is a different
        // object.
        if (OsVersionUtils.isNougatOrLater()) {
            return createLocaleContextApi24(context, language, country);
        } else {
            return updateLocaleLegacy(context, language, country);
        }
    }

    public static Context updateLocaleLegacy(Context context, String language, String country) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = createLocale(language, country);
        // Configuration.setLocale exists only from Jelly Bean MR1 on, so older versions assign the
        // public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @TargetApi(24)
    public static Context createLocaleContextApi24(Context context, String language, String country) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        // Only this path falls back to the system locale for an empty language. The legacy path
        // passes the empty language on to createLocale.
        Locale newLocale = TextUtils.isEmpty(language) ? getDefaultLocale() : createLocale(language, country);
        configuration.setLocale(newLocale);
        Context context2 = context.createConfigurationContext(configuration);
        // Copies the original's outer context onto the new one by calling non-public methods
        // through reflection, so context must be an implementation that declares getOuterContext
        // and setOuterContext.
        Object outerContext = Reflector.invokeDeclared(context, "getOuterContext");
        Reflector.invokeDeclared(context2, "setOuterContext", new Reflector.TypedObject(outerContext, Context.class));
        // Also updates the original Resources, so the base context sees the new locale as well.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context2;
    }


    public static Locale createLocale(String language, String country) {
        Locale result = null;
        try {
            // A null language or country makes the constructor throw, which is reported, and the
            // default locale is returned instead.
            result = new Locale(language, country);
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
        return (result == null) ? getDefaultLocale() : result;
    }

    public static Locale getDefaultLocale() {
        if (OsVersionUtils.isNougatOrLater()) {
            // Takes the first entry of the default locale list, which is the user's top
            // preference.
            return LocaleList.getDefault().get(0);
        } else {
            return Locale.getDefault();
        }
    }

    public static Context applyLanguage(Context context) {
        Map<String, Object> props = Hoster.getGlobalProperties();
        if (props != null) {
            Object language = props.get("lang");
            if ((language != null) && (language instanceof String)) {
                String country = "";
                String str = (String)language;
                // Splits at the first underscore: "en_US" gives language "en" and country "US",
                // while "zh_Hans_CN" gives "zh" and "Hans_CN". Without an underscore the country
                // stays "", and a missing or non-String "lang" leaves context unchanged.
                int underline = str.contains("_") ? 1 : 0;
                if(underline == 1) {
                    country = str.substring(str.indexOf("_") + 1);
                    language = str.substring(0, str.indexOf("_"));
                }
                context = LanguageUtil.createLocaleContext(context, (String) language, country);
            }
        }
        return context;
    }
}
