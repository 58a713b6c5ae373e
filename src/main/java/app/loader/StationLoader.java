/*
 * Sends one "station not working" report for a stream link and reports progress through its own
 * Callback. The constructor starts everything: it calls onStarted() synchronously and then queues
 * the request. Later, on Retrofit's callback, the listener gets onLoaded with the body's JSON text
 * or onFailed.
 */
package app.loader;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import app.model.ApiResponse;
import app.network.RadioApiService;
import app.network.RetrofitFactory;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Each instance sends one reportStationError request ("not working" report) for a stream URL.
 */
public class StationLoader {
    /**
     * onStarted() comes first, during the constructor; onLoaded or onFailed follows once the
     * request finishes.
     */
    public interface Callback {
        void onStarted();
        void onFailed();
        void onLoaded(String result);
    }

    private Callback callback;
    private String url;

    public StationLoader(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
        try {
            // With a null callback no request is sent at all, so a report always needs a listener.
            if (callback != null) {
                callback.onStarted();

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .reportStationError(buildParams())
                        .enqueue(new retrofit2.Callback<ApiResponse>() {
                            @Override
                            public void onFailure(Call<ApiResponse> call, Throwable t) {
                                callback.onFailed();
                            }

                            @Override
                            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                                Log.e("DataRadio", "Done" + response);
                                // Only 2xx answers can reach onLoaded; any other code falls
                                // through to onFailed below.
                                if (response.isSuccessful()) {
                                    try {
                                        // A null body makes getData() throw; the exception is
                                        // caught, and the code drops through to onFailed. With a
                                        // body, the JSON text is passed on, for example
                                        // {"status":1} as that exact string.
                                        callback.onLoaded(String.valueOf(response.body().getData()));
                                        return;
                                    } catch (Exception ignored) {}
                                }
                                callback.onFailed();
                            }
                        });
            }
        } catch (Exception e) {
            callback.onFailed();
        }
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // The stream link goes under the same st_link name the API uses for a station's link.
        params.put("st_link", url);
        return params;
    }
}
