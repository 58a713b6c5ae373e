/*
 * Loads one page of stations for a named network through fetchNetworkStations and reports progress
 * through NetworkCallback. The constructor keeps the network name and page. When a callback is
 * given, it calls onStart and enqueues the call. The asynchronous reply leads to onSuccess with
 * the data as text, or onError.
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

public class NetworkRequest {
    public interface NetworkCallback {
        void onStart();
        void onError();
        void onSuccess(String response);
    }

    private NetworkCallback callback;
    private String networkName;
    private int page;

    public NetworkRequest(String networkName, int page, NetworkCallback callback) {
        this.networkName = networkName;
        this.page = page;
        this.callback = callback;
        if (callback != null) {
            // Anything thrown before the call is enqueued, for example by buildParams, becomes an
            // immediate onError.
            try {
                callback.onStart();

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .fetchNetworkStations(buildParams())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                callback.onError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("DataRadio", "Done"+response);
                                // HTTP 200-299 with an ApiResponse body is the only path to
                                // onSuccess. All other outcomes of this reply, including an
                                // exception from onSuccess, end in onError.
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
     * Country and language codes have no fallbacks here, so a getter that throws stops the request
     * before sending. The name goes under network_name, and the page goes as decimal text under
     * curentpage; for example, page 4 becomes "4".
     */
    private Map buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("cc", AppApplication.getCountryCode());
        params.put("lc", AppApplication.getLanguageCode());
        params.put("network_name", networkName);
        params.put("curentpage", String.valueOf(page));
        return params;
    }
}
