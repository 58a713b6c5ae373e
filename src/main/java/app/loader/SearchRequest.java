/*
 * Sends a station search for a free-text query through searchStations and reports progress through
 * SearchCallback. The constructor stores the query and, when a callback is given, calls onStart
 * synchronously and enqueues the call. The asynchronous reply yields onSuccess with the response
 * data as text, or onError.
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

public class SearchRequest {
    public interface SearchCallback {
        void onStart();

        void onError();

        void onSuccess(String response);
    }

    private SearchCallback callback;
    private String query;

    public SearchRequest(String query, SearchCallback callback) {
        this.callback = callback;
        this.query = query;
        // Start-up exceptions, whether from onStart, Retrofit setup or buildParams, become an
        // immediate onError.
        try {
            if (callback != null) {
                callback.onStart();

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .searchStations(buildParams())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                callback.onError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("DataRadio", "Done" + response);
                                // Only statuses 200-299 with an ApiResponse body reach onSuccess.
                                // Other statuses, cast failures and exceptions from onSuccess
                                // itself lead to onError.
                                if (response.isSuccessful()) {
                                    try {
                                        callback.onSuccess(String.valueOf(((ApiResponse) response.body()).getData()));
                                        return;
                                    } catch (Exception ignored) {
                                    }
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
     * lc falls back to the empty string and cc to USA, matching CountryPageRequest rather than the
     * US used by the locale requests. The query goes into the map under search exactly as given,
     * with no trimming or other change.
     */
    private Map buildParams() {

        String lc = "";
        try {
            lc = AppApplication.getLanguageCode();
        } catch (Exception e) {

        }


        String cc = "USA";
        try {
            cc = AppApplication.getCountryCode();
        } catch (Exception e) {
        }

        Map<String, String> params = new HashMap<>();
        params.put("cc", cc);
        params.put("lc", lc);
        params.put("search", query);
        return params;
    }
}
