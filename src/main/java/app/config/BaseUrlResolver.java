package app.config;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;

/**
 * Where the radio API lives: the default SharedPreferences key "api_base_url" when set, else the
 * string resource api_base_url.
 */
public class BaseUrlResolver {
    public static final String PREF_KEY = "api_base_url";

    public static String resolve(Context app, boolean forceFetch) {
        String url = PreferenceManager.getDefaultSharedPreferences(app).getString(PREF_KEY, null);
        if (url == null || url.isEmpty()) {
            url = app.getString(R.string.api_base_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
