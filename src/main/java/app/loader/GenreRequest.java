/*
 * Loads one page of stations for a named genre through fetchGenreStations and reports progress
 * through GenreCallback. The constructor stores the genre and page. Then, only with a non-null
 * callback, it calls onStart and enqueues the call. The asynchronous reply leads to onSuccess with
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

public class GenreRequest {
    public interface GenreCallback {
        void onStart();
        void onError();
        void onSuccess(String response);
    }

    private GenreCallback callback;
    private String genreName;
    private int page;

    public GenreRequest(String genreName, int page, GenreCallback callback) {
        this.genreName = genreName;
        this.page = page;
        this.callback = callback;
        if (callback != null) {
            // The try sits inside the null check, so a failure during start-up, such as onStart or
            // buildParams throwing, is reported through the callback as an immediate onError.
            try {
                callback.onStart();

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .fetchGenreStations(buildParams())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                callback.onError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("DataRadio", "Done"+response);
                                // Only HTTP 200-299 with an ApiResponse body reaches onSuccess.
                                // Everything else, including an exception from onSuccess itself,
                                // falls through to onError.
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
     * Country and language codes are read without fallbacks, so a getter that throws aborts the
     * request before it is sent. The page goes out as decimal text under curentpage; for example,
     * page 2 becomes "2".
     */
    private Map buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("cc", AppApplication.getCountryCode());
        params.put("lc", AppApplication.getLanguageCode());
        params.put("genre_name", genreName);
        params.put("curentpage", String.valueOf(page));
        return params;
    }
}
