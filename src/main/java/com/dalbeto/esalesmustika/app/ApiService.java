package com.dalbeto.esalesmustika.app;

import android.os.Bundle;

import com.dalbeto.esalesmustika.app.api2.ApiClient;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Builds the Retrofit call of a request whose parameters come in a Bundle, for
 * BaseActivity.fetchData.
 */
public class ApiService {

    private static ApiService instance;

    public static synchronized ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    /** GetListSumberLokasi: Email, SumberID */
    public Call<ResponseBody> getListLokasiSA(Bundle params) {
        return ApiClient.getService().getListSumberLokasi(ApiClient.signature, params.getString("Email"), params.getString("SumberID"));
    }

    /** GetListSumber: Email */
    public Call<ResponseBody> getListSumberSA(Bundle params) {
        return ApiClient.getService().getListSumber(ApiClient.signature, params.getString("Email"));
    }
}
