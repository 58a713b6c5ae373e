/*
 * Requests fetchBrowseRecommended with the app's language and country codes and reports progress
 * through LocaleCallback. The constructor calls onStart and enqueues the call only when the
 * callback is non-null. The asynchronous reply then produces onSuccess with the response data as
 * text, or onError.
 */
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

public class LocaleRequest {
    public interface LocaleCallback {
        void onStart();
        void onError();
        void onSuccess(String response);
    }

    private LocaleCallback callback;

    public LocaleRequest(LocaleCallback callback) {
        this.callback = callback;
        if (callback != null) {
            // This try is inside the null check, so the catch always has a callback to report to.
            // Any failure during start-up becomes an immediate onError.
            try {
                callback.onStart();

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .fetchBrowseRecommended(buildParams())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                callback.onError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("DataRadio", "Done"+response);
                                // Only HTTP 200-299 with an ApiResponse body reaches onSuccess. An
                                // exception inside that step, including one from onSuccess, falls
                                // through to onError.
                                if (response.isSuccessful()) {
                                    try {
                                        callback.onSuccess(String.valueOf(((ApiResponse) response.body()).getData()));
                                        return;
                                    } catch (Exception ignored) {}
                                }
                                callback.onError();
                            }
                        });
            } catch (Exception e) {
                callback.onError();
            }
        }
    }

    /**
     * Fallbacks apply per getter: lc becomes the empty string and cc becomes US if the
     * corresponding getter throws. Unlike the log variants, nothing is written to the log here.
     */
    private Map buildParams() {
        String lc = "";
        try {
            lc = AppApplication.getLanguageCode();
        }catch (Exception e){

        }
        String cc = "US";
        try {
            cc = AppApplication.getCountryCode();
        }catch (Exception e){}

        Map<String, String> params = new HashMap<>();
        params.put("lc", lc);
        params.put("cc", cc);
        return params;
    }
}
