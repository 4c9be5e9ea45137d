/*
 * Sends the app's backend requests through one lazily built Retrofit instance and hands each
 * outcome to a ResultCallback. Every public method first calls getRetrofit, which re-reads IMEI
 * and email from the current UserSession and recomputes the token as md5(IMEI + email). Each
 * method then builds a call from ApiService, with that token and email as the first two query
 * values. Calls run asynchronously through enqueue. Results arrive on the main thread as (body,
 * true, "Success"), (null, false, HTTP reason) or (null, false, stack trace text). The static
 * credential fields are shared by all methods, so a user switch takes effect on the next request.
 */
package com.dalbeto.esalesmustika.app.api;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalbeto.esalesmustika.app.engine.logging.DebugLog;
import com.dalbeto.esalesmustika.scope.model.CalculatorResult;
import com.dalbeto.esalesmustika.scope.model.BrosurItem;
import com.dalbeto.esalesmustika.scope.model.GalleryCategory;
import com.dalbeto.esalesmustika.scope.model.GalleryImage;
import com.dalbeto.esalesmustika.scope.model.NewsItem;
import com.dalbeto.esalesmustika.scope.user.MyApplication;
import com.dalbeto.esalesmustika.scope.user.UserSession;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Static initializers run when the class is first loaded, so UserSession must already hold a
     * current user at that point; getRetrofit overwrites all three values before each request
     * anyway.
     */
    static String imei = UserSession.getInstance().getCurrentUser().getImei();
    static String email = UserSession.getInstance().getCurrentUser().getEmail();
    static String token = md5(imei + email);
    /**
     * Built once on first use and then reused; only the credential fields change between calls.
     */
    static Retrofit retrofit;

    /**
     * Receives every outcome: data is the parsed body on success and null otherwise, success tells
     * which, and message is "Success", the HTTP reason phrase, or a failure stack trace.
     */
    public interface ResultCallback<T> {
        void onResult(T data, boolean success, String message);
    }

    /**
     * Refreshing the credentials before the null check keeps token and email current even though
     * the Retrofit instance itself is built only once.
     */
    private static Retrofit getRetrofit(){
         email = UserSession.getInstance().getCurrentUser().getEmail();
         imei = UserSession.getInstance().getCurrentUser().getImei();
         // Java string concatenation turns a null IMEI or email into the text "null", so md5 gets
         // a non-null string here.
         token = md5(imei+email);

        if (retrofit == null) {

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Each of connect, read and write waits at most 20 seconds; a timeout ends in
            // onFailure.
            clientBuilder.connectTimeout(20, TimeUnit.SECONDS);
            clientBuilder.readTimeout(20, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(20, TimeUnit.SECONDS);

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            // Requests (their URL carries the token), headers and bodies reach the log only in a
            // debuggable build.
            interceptor.setLevel((MyApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            clientBuilder.addInterceptor(interceptor);

            // Lenient parsing accepts JSON that strict Gson would reject, such as unquoted names
            // or single-quoted strings.
            Gson gson = new GsonBuilder().setLenient().create();
            // The host comes from the backend.address system property, with a built-in default;
            // the trailing slash in "/api/" makes each relative path in ApiService resolve below
            // /api/.
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://" + System.getProperty("backend.address", "203.0.113.10:7002") + "/api/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(clientBuilder.build())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post) // as on Android: callbacks on the main thread
                    .build();
        }

        // Logged on every call: IMEI and token are shown only as "***" or "null", while the email
        // is written as is.
        Log.e("ApiRetrofit", "IMEI = " + (imei == null ? "null" : "***") + ", Email = " + email); // the token is md5(IMEI + Email)
        Log.e("ApiRetrofit", "Token = " + (token == null ? "null" : "***"));

        return retrofit;
    }

    /**
     * Hashes the platform-default-charset bytes of s and returns 32 lowercase hex digits; any
     * exception or error, such as a null s, is logged and yields null.
     */
    static String md5(String s) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0x0100 + (messageDigest[i] & 0x00FF)).substring(1, 3));

            hash = hexString.toString();
        } catch (Exception | Error ex) {
            Log.e("ApiRetrofit", Log.getStackTraceString(ex));
        }
        return hash;
    }

    /**
     * Fetches the news list for one project; every request method below repeats this
     * enqueue-and-report pattern.
     */
    public static void getNewsProject(ResultCallback<List<NewsItem>> callback, String project) {
        ApiService service = getRetrofit().create(ApiService.class);
        Call<List<NewsItem>> call = service.getNewsProject(token, email, project);

        call.enqueue(new Callback<List<NewsItem>>() {
            @Override
            public void onResponse(Call<List<NewsItem>> call, Response<List<NewsItem>> response) {
                // isSuccessful is true only for HTTP 2xx; other status codes still reach
                // onResponse rather than onFailure, so they are reported here with the reason
                // phrase.
                if (response.isSuccessful()) {
                    callback.onResult(response.body(), true, "Success");
                } else {
                    callback.onResult(null, false, response.message());
                }
            }

            @Override
            public void onFailure(Call<List<NewsItem>> call, Throwable t) {
                // onFailure covers network errors, timeouts and body conversion failures; the full
                // stack trace becomes the message.
                String errorMessage = DebugLog.stackTraceToString(t);
                callback.onResult(null, false, errorMessage);
            }
        });
    }

    public static void getGallery(ResultCallback<List<GalleryImage>> callback, String project, int idKategori) {
        ApiService service = getRetrofit().create(ApiService.class);
        Call<List<GalleryImage>> call = service.getGallery(token, email, idKategori);
        call.enqueue(new Callback<List<GalleryImage>>() {
            @Override
            public void onResponse(Call<List<GalleryImage>> call, Response<List<GalleryImage>> response) {
                if (response.isSuccessful()) {
                    callback.onResult(response.body(), true, "Success");
                } else {
                    callback.onResult(null, false, response.message());
                }
            }

            @Override
            public void onFailure(Call<List<GalleryImage>> call, Throwable t) {
                Log.d("INFO", DebugLog.stackTraceToString(t));
                callback.onResult(null, false,DebugLog.stackTraceToString(t));
            }
        });
    }

    public static void getKategoriType(ResultCallback<List<GalleryCategory>> callback, String project, Byte idTipe) {
        ApiService service = getRetrofit().create(ApiService.class);
        // idTipe is unboxed here, so a null Byte throws NullPointerException before any request is
        // made.
        Call<List<GalleryCategory>> call = service.getKategoriType(token, email, project, idTipe.byteValue());

        call.enqueue(new Callback<List<GalleryCategory>>() {
            @Override
            public void onResponse(Call<List<GalleryCategory>> call, Response<List<GalleryCategory>> response) {
                if (response.isSuccessful()) {
                    callback.onResult(response.body(), true, "Success");
                } else {
                    callback.onResult(null, false, response.message());
                }
            }

            @Override
            public void onFailure(Call<List<GalleryCategory>> call, Throwable t) {
                Log.d("INFO", DebugLog.stackTraceToString(t));
                callback.onResult(null, false, DebugLog.stackTraceToString(t));
            }
        });
    }

    /**
     * The amounts travel as the caller's strings and are interpreted by the server; unlike the
     * other methods, the callback is the last parameter.
     */
    public static void getCalculator(String pricelist, String diskon, String lebihTanah, String nilaiLebih, String periode, String bunga, int sifatDP, String nilaiDP, ResultCallback<CalculatorResult> callback) {
        ApiService service = getRetrofit().create(ApiService.class);
        Call<CalculatorResult> call = service.getCalculator(
                token,
                email,
                pricelist,
                diskon,
                lebihTanah,
                nilaiLebih,
                periode,
                bunga,
                sifatDP,
                nilaiDP
        );
        call.enqueue(new Callback<CalculatorResult>() {
            @Override
            public void onResponse(Call<CalculatorResult> call, Response<CalculatorResult> response) {
                if (response.isSuccessful()) {
                    callback.onResult(response.body(), true, "Success");
                } else {
                    callback.onResult(null, false, response.message());
                }
            }

            @Override
            public void onFailure(Call<CalculatorResult> call, Throwable t) {
                String errorMessage = DebugLog.stackTraceToString(t);
                callback.onResult(null, false, errorMessage);
            }
        });
    }

    public static void getProjectDownload(ResultCallback<List<BrosurItem>> callback, String project) {
        ApiService service = getRetrofit().create(ApiService.class);
        Call<List<BrosurItem>> call = service.getProjectDownload(token, email, project);

        call.enqueue(new Callback<List<BrosurItem>>() {
            @Override
            public void onResponse(Call<List<BrosurItem>> call, Response<List<BrosurItem>> response) {
                if (response.isSuccessful()) {
                    callback.onResult(response.body(), true, "Success");
                } else {
                    callback.onResult(null, false, response.message());
                }
            }

            @Override
            public void onFailure(Call<List<BrosurItem>> call, Throwable t) {
                Log.d("INFO", DebugLog.stackTraceToString(t));
                callback.onResult(null, false, DebugLog.stackTraceToString(t));
            }
        });
    }
}
