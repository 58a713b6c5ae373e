/*
 * Issues a fetchTopRadios request with the app's language and country codes and reports progress
 * through LocaleLogRetryCallback. onStart is called synchronously before the call is enqueued. The
 * asynchronous reply then yields onSuccess with the response data as text, or onError. Parameter
 * building matches LocaleLogRequest; only the service method differs.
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

public class LocaleLogRetryRequest {
    public interface LocaleLogRetryCallback {
        void onStart();
        void onError();
        void onSuccess(String response);
    }

    private LocaleLogRetryCallback callback;
    public LocaleLogRetryRequest(LocaleLogRetryCallback callback) {
        this.callback = callback;
        // Start-up failures, such as Retrofit setup throwing, are reported as an immediate
        // onError.
        try {
            if (callback != null) {
                callback.onStart();

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .fetchTopRadios(buildParams())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                callback.onError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("DataRadio", "Done"+response);
                                // Statuses outside 200-299 and bodies that fail the ApiResponse
                                // cast both reach onError below.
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
     * Separate try blocks give independent fallbacks: lc stays empty if its getter throws, and cc
     * stays US if its getter throws. The logged language code is whatever value ends up in lc,
     * which may be the empty fallback.
     */
    private Map buildParams() {
        String lc = "";
        try {
            lc = AppApplication.getLanguageCode();
        }catch (Exception e){

        }
        Log.e("Language Code", "-----: "+lc );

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
