/*
 * Fetches a station's playlist by station id through fetchStationPlaylist and reports progress
 * through StationIdCallback. When a callback is given, the constructor calls onStart synchronously
 * and enqueues the call. The asynchronous reply produces onSuccess with the response data as text,
 * or onError.
 */
package app.loader;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import app.model.ApiResponse;
import app.network.RadioApiService;
import app.network.RetrofitFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StationIdRequest {
    public interface StationIdCallback {
        void onStart();
        void onError();
        void onSuccess(String response);
    }

    private Context context;
    private StationIdCallback callback;
    private LinkedList items = null;
    private String stationId;

    public StationIdRequest(Context context, String stationId, StationIdCallback callback) {
        this.context = context;
        this.stationId = stationId;
        this.callback = callback;
        // No try block surrounds this start-up. An exception from onStart, Retrofit setup or
        // buildParams therefore propagates out of the constructor to its caller instead of
        // reaching onError.
        if (callback != null) {
            callback.onStart();

            RetrofitFactory.buildRetrofit()
                    .create(RadioApiService.class)
                    .fetchStationPlaylist(buildParams())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            callback.onError();
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            Log.e("DataRadio", "Done"+response);
                            // Statuses outside 200-299 and bodies that fail the ApiResponse cast
                            // both end in onError.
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
    }

    /**
     * The only parameter is the station id under the key id, passed exactly as the constructor
     * received it.
     */
    private Map buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", stationId);
        return params;
    }
}
