/*
 * Forces the app's chosen language onto each subclass activity by replacing its base context
 * during attach. attachBaseContext asks getLocal for a Locale derived from AppLanguage, and wrap
 * builds a context whose configuration carries that locale. All three Hebrew variants map to "iw",
 * and every other language maps to "en".
 */
package com.evvolor.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.evvolor.app.core.analytics.AnalyticsActivity;
import com.evvolor.core.AppLanguage;
import com.evvolor.core.dictionary.Dictionary;
import com.evvolor.logger.Logger;

import java.util.Locale;

public abstract class LocalizationActivity extends AnalyticsActivity {
    public LocalizationActivity(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * getLocal is called here, before the activity has its base context, so it can only rely on
     * static state such as AppLanguage.getLanguage().
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(
                wrap(newBase, getLocal()));
    }

    /**
     * Besides building the returned context, this sets the process-wide default Locale, and on N
     * and later also the default LocaleList. The change therefore reaches code that never sees
     * this context. The result is wrapped in a new ContextWrapper around the configuration
     * context.
     */
    public static Context wrap(Context context, Locale newLocale) {
        Context ctx = context;
        Resources resources = ctx.getResources();
        Configuration configuration = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale.setDefault(newLocale);
            configuration.setLocale(newLocale);

            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);

            ctx = ctx.createConfigurationContext(configuration);

        } else {
            Locale.setDefault(newLocale);
            configuration.setLocale(newLocale);
            ctx = ctx.createConfigurationContext(configuration);
        }

        return new ContextWrapper(ctx);
    }

    /**
     * The HEBREW, HEBREW_MALE and HEBREW_FEMALE cases fall through to one "iw" locale. Every other
     * value of getLanguage() gives "en".
     */
    protected Locale getLocal() {
        switch (getLanguage()) {
            case HEBREW:
            case HEBREW_MALE:
            case HEBREW_FEMALE:
                Logger.d("LocalizationActivity", "In LocalizationActivity, language getLocal() return: iw");

                return new Locale("iw");
            default:
                Logger.d("LocalizationActivity", "In LocalizationActivity, language getLocal() return: en");
                return new Locale("en");
        }

    }

    private Dictionary.Language getLanguage() {
        return AppLanguage.getLanguage();
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
