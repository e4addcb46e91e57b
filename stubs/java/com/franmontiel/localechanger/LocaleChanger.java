/*
 * Stand-in for com.franmontiel.localechanger.LocaleChanger (franmontiel LocaleChanger), which is not
 * served by the package registry here. It applies the chosen locale, Locale.getDefault() (set by
 * MyAsyncTask.changeLanguage), to an activity's base context.
 */
package com.franmontiel.localechanger;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleChanger {

    public static Context configureBaseContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.getDefault());
        return context.createConfigurationContext(configuration);
    }
}
