/*
 * Fetches the default first station with no parameters and writes the result into app-wide state
 * instead of reporting to a caller. On an HTTP 200-299 reply it parses the response data as JSON.
 * When success is 1 and a data array exists, it builds a Station from the array's first element.
 * That station becomes the current one only if none is loaded yet, and the element's ads flag sets
 * keepAlive. Network failures are only logged, other statuses are ignored, and parsing errors are
 * printed and dropped.
 */
package app.loader;

import android.util.Log;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import org.json.JSONObject;

import app.model.ApiResponse;
import app.model.Station;
import app.network.RadioApiService;
import app.network.RetrofitFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CurrentStationLoader {
    public CurrentStationLoader() {
        Log.e("DataRadio", "blank");
        RetrofitFactory.buildRetrofit()
                .create(RadioApiService.class)
                .fetchFirstDefault()
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        Log.e("DataRadio", "Error" + t);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            try {
                                // Any JSON problem in this block lands in the catch below and
                                // leaves app state as it was up to that point. Examples are a
                                // missing key, or an empty data array that makes getJSONObject(0)
                                // throw.
                                JSONObject jsonObject = new JSONObject(String.valueOf(((ApiResponse) response.body()).getData()));
                                // org.json getInt also accepts numeric text, so "1" passes this
                                // check as well as 1.
                                int success = jsonObject.getInt("success");
                                if (success == 1) {
                                    if (jsonObject.has("data")) {
                                        Station station = new Station();
                                        station.setStationId(jsonObject.getJSONArray("data").getJSONObject(0).getString("st_id"));
                                        station.setName(jsonObject.getJSONArray("data").getJSONObject(0).getString("name"));
                                        station.setImage(jsonObject.getJSONArray("data").getJSONObject(0).getString("image"));
                                        station.setGenre(jsonObject.getJSONArray("data").getJSONObject(0).getString("genre"));
                                        station.setRegion(jsonObject.getJSONArray("data").getJSONObject(0).getString("region"));
                                        station.setStreamLink(jsonObject.getJSONArray("data").getJSONObject(0).getString("st_link"));
                                        station.setCountryName(jsonObject.getJSONArray("data").getJSONObject(0).getString("country_name"));
                                        // An already loaded station is kept, so this default only
                                        // fills an empty slot.
                                        if (AppApplication.getInstance().loadCurrentStation() == null){
                                            AppApplication.getInstance().setCurrentStation(station);
                                        }
                                        // This check runs after the current station may already
                                        // have been set. A missing ads key therefore leaves that
                                        // station in place while keepAlive keeps its old value.
                                        // Any value other than 1, for example 0 or 2, sets
                                        // keepAlive to false.
                                        if (jsonObject.getJSONArray("data").getJSONObject(0).getInt("ads") == 1){
                                            AppApplication.getInstance().setKeepAlive(true);
                                        }else {
                                            AppApplication.getInstance().setKeepAlive(false);
                                        }

                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
