/*
 * Builds the Retrofit client for the API. An OkHttp interceptor adds a JSON content type and an
 * access token header to every request. The base URL comes from BaseUrlResolver without forcing a
 * fetch, callbacks are posted to the main thread, and Gson converts request and response bodies.
 * Each call to buildRetrofit builds a new client and overwrites the static retrofit field.
 */
package app.network;

import app.config.BaseUrlResolver;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitFactory {
    private static Retrofit retrofit;

    public static Retrofit buildRetrofit() {

        final OkHttpClient.Builder  clientBuilder = new OkHttpClient.Builder ();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Requests are immutable, so the headers go onto a rebuilt copy. addHeader appends
                // rather than replaces, so an existing header with the same name stays as well.
                return chain.proceed(chain.request().newBuilder()
                        .addHeader("Content-Type","application/json")
                        .addHeader("x-access-token","YOUR_ACCESS_TOKEN")
                        .build());
            }
        });

        OkHttpClient  client = clientBuilder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl(resolveBaseUrl(false))
                .client(client)
                // Callbacks on the main thread, as Retrofit does by itself only on Dalvik.
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .addConverterFactory( GsonConverterFactory.create()).build();
        return retrofit;
    }
    
    /**
     * Resolves the API base URL.
     * 
     * @param forceFetch Passed on to the resolver
     * @return Resolved base URL
     */
    private static String resolveBaseUrl(boolean forceFetch) {
        // Needs AppApplication.getInstance() to be set, so buildRetrofit must run after the
        // application object has been created.
        return BaseUrlResolver.resolve(AppApplication.getInstance(), forceFetch);
    }

}
