/*
 * Sends a fetchGenres request built from the app's country and language codes and reports progress
 * through LocationCallback. With a non-null callback, the constructor calls onStart and then
 * enqueues the call. The asynchronous reply produces onSuccess with the data as text, or onError.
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

public class LocationRequest {
    public interface LocationCallback {
        void onStart();
        void onError();
        void onSuccess(String response);
    }

    private LocationCallback callback;

    public LocationRequest(LocationCallback callback) {
        this.callback = callback;
        if (callback != null) {
            // Start-up failures, including a code getter inside buildParams that throws, are
            // reported as an immediate onError.
            try {
                callback.onStart();

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .fetchGenres(buildParams())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                callback.onError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("DataRadio", "Done"+response);
                                // Any status outside 200-299, or a failed ApiResponse cast, falls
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
     * The getters have no fallbacks here, so a failure in either one stops the request from being
     * sent at all, and the constructor reports onError.
     */
    private Map buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("cc", AppApplication.getCountryCode());
        params.put("lc", AppApplication.getLanguageCode());
        return params;
    }
}
