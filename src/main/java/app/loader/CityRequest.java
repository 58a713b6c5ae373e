/*
 * Sends one request for a city's recommended stations and reports progress through CityCallback.
 * The constructor does all the work. It stores the location, calls onStart synchronously, then
 * enqueues an asynchronous Retrofit call whose parameters come from buildParams. Later the reply
 * leads to onSuccess, with the response data rendered as text, or to onError. The constructor
 * itself returns no result.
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

public class CityRequest {
    public interface CityCallback {
        void onStart();
        void onError();
        void onSuccess(String response);
    }

    private CityCallback callback;
    /**
     * These fields are public and set only when a callback is supplied. With a null callback they
     * keep their defaults (null, null and the empty string) and no request is made.
     */
    public String city, state;
    public String countryCode = "";

    public CityRequest(String city, String state, String countryCode, CityCallback callback) {
        this.callback = callback;
        // Exceptions thrown while starting, whether from onStart, Retrofit setup or buildParams,
        // become a synchronous onError call instead of reaching the caller.
        try {
            if (callback != null) {
                callback.onStart();
                this.city = city;
                this.state = state;
                this.countryCode = countryCode;

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .fetchRecommendedList(buildParams())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                callback.onError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("DataRadio", "Done"+response);
                                // isSuccessful covers HTTP 200-299. Any other status, or a body
                                // that cannot be cast to ApiResponse, ends in onError. An
                                // exception thrown by onSuccess is caught here too, so the caller
                                // then also receives onError.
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
     * Builds the parameter map from the app-wide language and country codes plus this request's
     * fields. A getter that throws leaves its fallback in place: the empty string for lc and US
     * for cc.
     */
    private Map buildParams() {

        String lc = "";
        try {
            lc = AppApplication.getLanguageCode();
        }catch (Exception e){

        }


        String cc = "US";
        try {
            cc = AppApplication.getCountryCode();
        }catch (Exception e){}

        Map<String, String> params = new HashMap<>();
        params.put("lc", lc);
        params.put("cc", cc);
        params.put("city", city);
        params.put("state", state);
        params.put("country_code", countryCode);
        return params;
    }
}
