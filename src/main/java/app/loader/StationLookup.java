/*
 * Looks up one station's details by id through fetchStationInfo and hands a parsed Station back
 * through StationLookupCallback. The constructor calls onStart synchronously and enqueues the
 * call. On an HTTP 200-299 reply, parseStation turns the response data into a Station, and
 * onSuccess receives it together with the requested id. The callback has no error method. Network
 * failures, other statuses and start-up exceptions therefore produce no further call after
 * onStart.
 */
package app.loader;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.model.ApiResponse;
import app.model.Station;
import app.network.RadioApiService;
import app.network.RetrofitFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StationLookup {
    public interface StationLookupCallback {
        void onStart();
        /**
         * Receives the requested id alongside the result. The station is null when parsing fails
         * or success is not 1.
         */
        void onSuccess(Station station, String stationId);
    }
    private int requestCode = 2211;
    private StationLookupCallback callback;
    private String stationId;
    /**
     * Only parseStation writes this field, and it stays null unless a reply with success equal to
     * 1 is parsed completely.
     */
    private Station station;

    public StationLookup(String stationId, StationLookupCallback callback) {
        this.stationId = stationId;
        this.callback = callback;

        if (callback != null) {
            try {
                callback.onStart();

                RetrofitFactory.buildRetrofit()
                        .create(RadioApiService.class)
                        .fetchStationInfo(buildParams())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("DataRadio", "Done"+response);
                                // An exception in this step, including one thrown by onSuccess, is
                                // swallowed with no callback.
                                if (response.isSuccessful()) {
                                    try {
                                        callback.onSuccess(parseStation(String.valueOf(((ApiResponse) response.body()).getData())), stationId);
                                        return;
                                    } catch (Exception ignored) {}
                                }
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Here data is read as a single object, whereas CurrentStationLoader reads it as an array. A
     * success value other than 1 leaves station untouched, which is null because this runs once
     * per lookup. Any JSON error, such as a missing key, resets it to null. Either way null is
     * returned.
     */
    private Station parseStation(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("success") == 1) {
                // The response text is parsed a second time here. data must be an object holding
                // every key read below, or the whole parse fails.
                JSONObject dataJson = new JSONObject(response).getJSONObject("data");

                station = new Station();
                station.setStationId(dataJson.getString("st_id"));
                station.setName(dataJson.getString("name"));
                station.setGenre(dataJson.getString("genre"));
                station.setRegion(dataJson.getString("region"));
                station.setCountryName(dataJson.getString("country_name"));
                station.setStreamLink(dataJson.getString("st_link"));
                station.setImage(dataJson.getString("image"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            station = null;
        }
        return station;
    }

    private Map buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("st_id", stationId);
        return params;
    }
}
