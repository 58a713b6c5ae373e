package app.loader;

import android.util.Log;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import java.util.HashMap;
import java.util.Map;

import app.model.ApiResponse;
import app.network.RadioApiService;
import app.network.RetrofitFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads one page of stations for a named language through fetchLanguageStations and reports
 * progress through LanguageCallback. The arguments are stored first. With a non-null callback,
 * onStart runs synchronously and the call is enqueued. The asynchronous reply then produces
 * onSuccess with the data as text, or onError.
 */
public class LanguageRequest {
    public interface LanguageCallback {
        void onStart();
        void onError();
        void onSuccess(String response);
    }

    private LanguageCallback callback;
    private String languageName;
    private int page;

    public LanguageRequest(String languageName, int page, LanguageCallback callback) {
        this.languageName = languageName;
        this.page = page;
        this.callback = callback;

        // Start-up exceptions, including those from buildParams, are converted into an immediate
        // onError.
        try {
            if (callback != null) {
                callback.onStart();

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .fetchLanguageStations(buildParams())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                callback.onError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("DataRadio", "Done"+response);
                                // Only HTTP 200-299 with an ApiResponse body yields onSuccess.
                                // Other statuses and cast failures end in onError.
                                if (response.isSuccessful()) {
                                    try {
                                        callback.onSuccess(String.valueOf(((ApiResponse) response.body()).getData()));
                                        return;
                                    } catch (Exception ignored) {}
                                }
                                callback.onError();
                            }
                        });
            }
        } catch (Exception e) {
            callback.onError();
        }
    }

    /**
     * No lc entry is sent here, unlike the genre and network requests; the language goes under
     * lang_name. The country getter has no fallback, so if it throws the constructor reports
     * onError and no call is made. Page 1 is sent as "1".
     */
    private Map buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("cc", AppApplication.getCountryCode());
        params.put("lang_name", languageName);
        params.put("curentpage", String.valueOf(page));
        return params;
    }
}
