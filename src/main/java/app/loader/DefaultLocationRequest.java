/*
 * Sends a fetchLanguages request built from the app's country and language codes and reports
 * progress through DefaultLocationCallback. onStart fires synchronously in the constructor before
 * the call is enqueued. The asynchronous reply then produces onSuccess with the response data as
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

public class DefaultLocationRequest {
    public interface DefaultLocationCallback {
        void onStart();
        void onError();
        void onSuccess(String response);
    }

    private DefaultLocationCallback callback;

    public DefaultLocationRequest(DefaultLocationCallback callback) {
        this.callback = callback;
        // Failures while starting, including a code getter in buildParams that throws, become an
        // immediate onError rather than an exception for the caller.
        try {
            if (callback != null) {
                callback.onStart();

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .fetchLanguages(buildParams())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                callback.onError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("DataRadio", "Done"+response);
                                // Statuses outside 200-299 and bodies that cannot be cast to
                                // ApiResponse both end in onError.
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
     * There are no fallback values here, unlike the requests that wrap these getters in try
     * blocks. If either getter throws, no request is sent and the constructor's catch reports
     * onError.
     */
    private Map buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("cc", AppApplication.getCountryCode());
        params.put("lc", AppApplication.getLanguageCode());
        return params;
    }
}
