package app.network;

import app.config.BaseUrlResolver;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import yd.d0_2;
import yd.w_2;
import yd.z_2;

public abstract class RetrofitFactory {
    /**
     * Overwritten on every call; each call also builds a new client.
     */
    private static Retrofit retrofit;

    public static Retrofit buildRetrofit() {

        final z_2.a_2  okHttpClient = new z_2.a_2 ();
        // Every request made through this client gets the Content-Type and x-access-token headers
        // added.
        okHttpClient.a(new w_2() {
            @Override
            public d0_2 a(w_2.a_2 chain) {
                return chain.a(chain.request().h()
                        .a("Content-Type","application/json")
                        .a("x-access-token","YOUR_ACCESS_TOKEN")
                        .b());
            }
        });

        z_2  client = okHttpClient.b();
        retrofit = new Retrofit.Builder()
                .baseUrl(resolveBaseUrl(false))
                .client(client)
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
        return BaseUrlResolver.resolve(AppApplication.getInstance(), forceFetch);
    }

}
