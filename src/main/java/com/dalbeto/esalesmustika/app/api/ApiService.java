/*
 * Declares the backend's GET endpoints for Retrofit, which builds the HTTP calls from these
 * annotations when ApiClient calls create. Each path is relative to the base URL. Every method
 * sends Token and Email as its first query parameters, followed by request-specific values. Each
 * returns a Call whose JSON body is converted to the declared type.
 */
package com.dalbeto.esalesmustika.app.api;

import com.dalbeto.esalesmustika.scope.model.BrosurItem;
import com.dalbeto.esalesmustika.scope.model.CalculatorResult;
import com.dalbeto.esalesmustika.scope.model.GalleryCategory;
import com.dalbeto.esalesmustika.scope.model.GalleryImage;
import com.dalbeto.esalesmustika.scope.model.NewsItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("GetNewsProject")
    Call<List<NewsItem>> getNewsProject(
            @Query("Token") String token,
            @Query("Email") String email,
            @Query("Project") String project
    );

    @GET("GetGallery")
    Call<List<GalleryImage>> getGallery(
            @Query("Token") String token,
            @Query("Email") String email,
            @Query("IDKategori") int idKategori
    );

    /**
     * The byte and int parameters are sent as decimal text, e.g. IDTipe=3 or IDTipe=-1.
     */
    @GET("GetKategoriTipe")
    Call<List<GalleryCategory>> getKategoriType(
            @Query("Token") String token,
            @Query("Email") String email,
            @Query("Project") String project,
            @Query("IDTipe") byte idTipe
    );

    /**
     * The calculator amounts are passed as the caller's strings, unchanged; only SifatDP is typed,
     * as an int.
     */
    @GET("GetKalkulator")
    Call<CalculatorResult> getCalculator(
            @Query("Token") String token,
            @Query("Email") String email,
            @Query("Pricelist") String pricelist,
            @Query("Diskon") String diskon,
            @Query("LebihTanah") String lebihTanah,
            @Query("NilaiLebih") String nilaiLebih,
            @Query("Periode") String periode,
            @Query("Bunga") String bunga,
            @Query("SifatDP") int sifatDP,
            @Query("NilaiDP") String nilaiDP
    );

    @GET("GetProjectDownload")
    Call<List<BrosurItem>> getProjectDownload(
            @Query("Token") String token,
            @Query("Email") String email,
            @Query("Project") String project
    );
}
