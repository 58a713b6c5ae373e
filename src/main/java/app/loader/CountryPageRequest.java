/*
 * Requests one page of stations for a country and state through fetchStations and reports progress
 * through CountryCallback. The constructor stores its arguments, calls onStart synchronously and
 * enqueues the call. The asynchronous reply yields onSuccess with the data as text, or onError.
 * The fields are written before the callback check, so they hold the arguments even when no
 * request is made.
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

public class CountryPageRequest {
    public interface CountryCallback {
        void onStart();
        void onError();
        void onSuccess(String response);
    }

    private CountryCallback callback;
    private String countryCode;
    private int page;
    private String state;

    public CountryPageRequest(String countryCode, int page, String state, CountryCallback callback) {
        // Anything thrown while starting, including from buildParams, is turned into an immediate
        // onError call.
        try {
            this.countryCode = countryCode;
            this.page = page;
            this.callback = callback;
            this.state = state;
            if (callback != null) {
                callback.onStart();

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .fetchStations(buildParams())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                callback.onError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("DataRadio", "Done"+response);
                                // Only HTTP 200-299 with an ApiResponse body reaches onSuccess.
                                // Other statuses and cast failures fall through to onError.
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
        }catch (Exception e){
            callback.onError();
        }
    }

    /**
     * If the app getter throws, cc defaults to USA here, unlike the US used by the locale
     * requests, and lc defaults to the empty string.
     */
    private Map buildParams() {

        String lc = "";
        try {
            lc = AppApplication.getLanguageCode();
        }catch (Exception e){

        }

        String cc = "USA";
        try {
            cc = AppApplication.getCountryCode();
        }catch (Exception e){}

        Map<String, String> params = new HashMap<>();
        // The comparison is case-sensitive and tolerates null. State "All" is sent as "Popular"
        // and the field itself is overwritten, while "all" or null pass through unchanged.
        if ("All".equals(state)){
            state = "Popular";
        }
        params.put("cc", cc);
        params.put("lc", lc);
        params.put("state", state);
        params.put("c_code", countryCode);
        // The page number travels as decimal text under the key curentpage; for example, page 3
        // becomes "3".
        params.put("curentpage", String.valueOf(page));
        return params;
    }
}
