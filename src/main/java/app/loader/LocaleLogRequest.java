/*
 * Issues a fetchCountries request carrying the app's language and country codes and reports
 * progress through LocaleLogCallback. With a non-null callback, the constructor calls onStart,
 * builds the parameters and enqueues the call. The asynchronous reply produces onSuccess with the
 * response data as text, or onError.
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

public class LocaleLogRequest {
    public interface LocaleLogCallback {
        void onStart();
        void onError();
        void onSuccess(String response);
    }

    private LocaleLogCallback callback;

    public LocaleLogRequest(LocaleLogCallback callback) {
        this.callback = callback;
        // Exceptions raised while starting become an immediate onError instead of reaching the
        // caller.
        try {
            if (callback != null) {
                callback.onStart();

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .fetchCountries(buildParams())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                callback.onError();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("DataRadio", "Done"+response);
                                // Any status outside 200-299, or a body that is not an
                                // ApiResponse, falls through to onError.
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
     * Each getter has its own try block, so one failing does not affect the other. A language
     * getter that throws leaves lc empty, and a country getter that throws leaves cc as US. The
     * language code is logged before the map is built.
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
