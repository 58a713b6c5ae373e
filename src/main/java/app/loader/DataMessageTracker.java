/*
 * Sends one anonymous registration request carrying device and app details, and ignores the
 * answer. Building an instance is all it takes: the constructor creates the API service, queues
 * the call and returns at once. The result arrives later on Retrofit's callback, and either way it
 * is only written to the log.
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

/**
 * Registers this device anonymously (registerAnonymousUser) when built, e.g. after a new push
 * token. It has no callback; failures are only logged.
 */
public class DataMessageTracker {
    public DataMessageTracker() {
        try {
            // A new Retrofit instance and service are built for each call; anything thrown while
            // building or queuing is caught and printed, so the constructor never throws.
            RetrofitFactory.buildRetrofit()
                    .create(RadioApiService.class)
                    .registerAnonymousUser(buildParams())
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            // Failures such as no network or a parse error end here, with nothing
                            // retried.
                            Log.e("DataRadio", "Error" + t);
                        }

                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            // Every HTTP answer is logged, including error codes, because
                            // isSuccessful() is never checked.
                            Log.e("DataRadio", "Done" + response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The five values come straight from the AppApplication getters, one per form key, in no
     * particular order.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("manufacturer", AppApplication.getDeviceManufacturer());
        params.put("model", AppApplication.getDeviceModel());
        params.put("version_code", AppApplication.getVersionCode());
        params.put("cc", AppApplication.getCountryCode());
        params.put("lc", AppApplication.getLanguageCode());
        return params;
    }
}
