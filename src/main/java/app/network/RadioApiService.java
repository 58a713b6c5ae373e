/*
 * Retrofit interface for the radio backend. Each method posts its parameter map as the JSON
 * request body to a PHP endpoint relative to the configured base URL. It returns a Call that
 * decodes the reply into ApiResponse. fetchFirstDefault is the only call sent without a body. Most
 * paths end in a ? that adds an empty query string; fetchNetworkStations has none.
 */
package app.network;

import app.model.ApiResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RadioApiService {
  @POST("language_data.php?")
  Call<ApiResponse> fetchLanguages(@Body Map<String, String> params);

  @POST("network_data.php?")
  Call<ApiResponse> fetchNetworks(@Body Map<String, String> params);

  @POST("country_data.php?")
  Call<ApiResponse> fetchCountries(@Body Map<String, String> params);

  @POST("top_radio.php?")
  Call<ApiResponse> fetchTopRadios(@Body Map<String, String> params);

  @POST("browse_recommended_list.php?")
  Call<ApiResponse> fetchBrowseRecommended(@Body Map<String, String> params);

  @POST("user_anonymous.php?")
  Call<ApiResponse> registerAnonymousUser(@Body Map<String, String> params);

  @POST("genre_stations_data.php?")
  Call<ApiResponse> fetchGenreStations(@Body Map<String, String> params);

  @POST("get_st_info.php?")
  Call<ApiResponse> fetchStationInfo(@Body Map<String, String> params);

  @POST("recommended_list.php?")
  Call<ApiResponse> fetchRecommendedList(@Body Map<String, String> params);

  @POST("search.php?")
  Call<ApiResponse> searchStations(@Body Map<String, String> params);

  @POST("stations_pls.php?")
  Call<ApiResponse> fetchStationPlaylist(@Body Map<String, String> params);

  @POST("firstdefault.php?")
  Call<ApiResponse> fetchFirstDefault();

  @POST("genre_data.php?")
  Call<ApiResponse> fetchGenres(@Body Map<String, String> params);

  @POST("lang_stations_data.php?")
  Call<ApiResponse> fetchLanguageStations(@Body Map<String, String> params);

  @POST("network_stations_data.php")
  Call<ApiResponse> fetchNetworkStations(@Body Map<String, String> params);

  @POST("stations_data.php?")
  Call<ApiResponse> fetchStations(@Body Map<String, String> params);

  @POST("error_station.php?")
  Call<ApiResponse> reportStationError(@Body Map<String, String> params);
}
