/*
 * Declares the HTTP endpoints the app calls through Retrofit. Each method maps to a relative path,
 * and every argument goes out as a URL query parameter, with Token and Email leading every call.
 * Retrofit builds the implementation from these annotations. Each returned Call does nothing until
 * it is executed or enqueued, and it can run only once. Most methods return the raw ResponseBody
 * for the caller to parse, while four ask Retrofit's converter for SalesHistoryResponse,
 * PaymentScheduleResponse or BaseResponse. The POST and DELETE methods also carry their data in
 * the query string, so they send no request body.
 */
package com.dalbeto.esalesmustika.app.api2;

import com.dalbeto.esalesmustika.app.model.BaseResponse;
import com.dalbeto.esalesmustika.app.model.PaymentScheduleResponse;
import com.dalbeto.esalesmustika.app.model.SalesHistoryResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Sends only the two credentials; the caller must read and close the raw body it gets back.
     */
    @GET("GetListCustomer")
    Call<ResponseBody> getListCustomer(@Query("Token") String token,
                                       @Query("Email") String email
    );

    /**
     * Adds ProspectID to the credentials; regisProspectFusa takes the same parameter.
     */
    @GET("GetListProspectFUSA")
    Call<ResponseBody> getListProspectFusa(@Query("Token") String token,
                                           @Query("Email") String email,
                                           @Query("ProspectID") String prospectID
    );

    /**
     * Dari and Sampai are sent exactly as given, so the caller must format them as the server
     * expects; the reply is converted into SalesHistoryResponse.
     */
    @GET("GetHistoryPenjualan")
    Call<SalesHistoryResponse> getHistoryPenjualan(@Query("Token") String token,
                                                   @Query("Email") String email,
                                                   @Query("Dari") String dari,
                                                   @Query("Sampai") String sampai
    );

    /**
     * SifatDP and SifatAng are bytes and are turned into text before sending, for example 1
     * becomes SifatDP=1; the amounts and counts are strings and go out unchanged.
     */
    @GET("GetKalkulatorCB")
    Call<PaymentScheduleResponse> getKalkulatorCb(@Query("Token") String token,
                                                  @Query("Email") String email,
                                                  @Query("NilaiKontrak") String nilaiKontrak,
                                                  @Query("JumDP") String jumDP,
                                                  @Query("SifatDP") byte sifatDP,
                                                  @Query("NilaiDP") String nilaiDP,
                                                  @Query("JumAng") String jumAng,
                                                  @Query("SifatAng") byte sifatAng,
                                                  @Query("NilaiAng") String nilaiAng
    );

    /**
     * Takes contract, down payment and installment values but no counts, unlike
     * getDownloadKalkulatorCb, and returns the unparsed body.
     */
    @GET("GetDownloadKalkulator")
    Call<ResponseBody> getDownloadKalkulator(@Query("Token") String token,
                                             @Query("Email") String email,
                                             @Query("NilaiKontrak") String nilaiKontrak,
                                             @Query("NilaiDP") String nilaiDP,
                                             @Query("NilaiInstallment") String nilaiInstallment
    );

    /**
     * Even though this is a POST, every field goes into the URL, including the free text Ket, so
     * long text makes the URL longer; Aktivitas is an int and Progres a boolean, both sent as
     * text.
     */
    @POST("RegisActivity")
    Call<ResponseBody> regisActivity(@Query("Token") String token,
                                     @Query("Email") String email,
                                     @Query("Tgl") String tgl,
                                     @Query("JamMulai") String jamMulai,
                                     @Query("JamSelesai") String jamSelesai,
                                     @Query("Aktivitas") int aktivitas,
                                     @Query("Progres") boolean progress,
                                     @Query("LokasiID") String lokasiID,
                                     @Query("Ket") String ket
    );

    /**
     * Takes the same fields as regisActivity, with ActivityID inserted after Email.
     */
    @POST("UpdateActivity")
    Call<ResponseBody> updateActivity(@Query("Token") String token,
                                      @Query("Email") String email,
                                      @Query("ActivityID") String activityID,
                                      @Query("Tgl") String tgl,
                                      @Query("JamMulai") String jamMulai,
                                      @Query("JamSelesai") String jamSelesai,
                                      @Query("Aktivitas") int aktivitas,
                                      @Query("Progres") boolean progress,
                                      @Query("LokasiID") String lokasiID,
                                      @Query("Ket") String ket
    );

    /**
     * Has the same amount and count parameters as getKalkulatorCb without the two byte fields; the
     * reply is converted into BaseResponse instead of being returned raw.
     */
    @GET("GetDownloadKalkulatorCB")
    Call<BaseResponse> getDownloadKalkulatorCb(@Query("Token") String token,
                                               @Query("Email") String email,
                                               @Query("NilaiKontrak") String nilaiKontrak,
                                               @Query("JumDP") String jumDP,
                                               @Query("NilaiDP") String nilaiDP,
                                               @Query("JumAng") String jumAng,
                                               @Query("NilaiAng") String nilaiAng
    );

    /**
     * Has the same fields as getDownloadKalkulatorCb plus EmailTujuan, which is a separate
     * parameter from the Email credential.
     */
    @POST("SendEmailKalkulatorCB")
    Call<BaseResponse> sendEmailKalkulatorCb(@Query("Token") String token,
                                             @Query("Email") String email,
                                             @Query("NilaiKontrak") String nilaiKontrak,
                                             @Query("JumDP") String jumDP,
                                             @Query("NilaiDP") String nilaiDP,
                                             @Query("JumAng") String jumAng,
                                             @Query("NilaiAng") String nilaiAng,
                                             @Query("EmailTujuan") String emailTujuan
    );

    /**
     * Sends the credentials only.
     */
    @GET("GetListDraftKontrak")
    Call<ResponseBody> getListDraftKontrak(@Query("Token") String token,
                                           @Query("Email") String email
    );

    /**
     * Sends FollowUpID, the same key that regisCommentFusa posts with.
     */
    @GET("GetListCommentFUSA")
    Call<ResponseBody> getListCommentFusa(@Query("Token") String token,
                                          @Query("Email") String email,
                                          @Query("FollowUpID") String followUpID
    );

    /**
     * Posts KetFU in the query string for the given ProspectID.
     */
    @POST("RegisProspectFUSA")
    Call<ResponseBody> regisProspectFusa(@Query("Token") String token,
                                         @Query("Email") String email,
                                         @Query("ProspectID") String prospectID,
                                         @Query("KetFU") String ketFu
    );

    /**
     * Project, NoStock and IDScheme are all strings, and the result comes back as raw bytes.
     */
    @GET("GetDownloadSimulasiCB")
    Call<ResponseBody> getDownloadSimulasiCb(@Query("Token") String token,
                                             @Query("Email") String email,
                                             @Query("Project") String project,
                                             @Query("NoStock") String noStock,
                                             @Query("IDScheme") String idScheme
    );

    /**
     * The argument nilaInstallment is sent under the NilaiInstallment key, the same key
     * getDownloadKalkulator uses; NamaFile is the only file-name parameter in the interface.
     */
    @POST("SendEmailKalkulator")
    Call<ResponseBody> sendEmailKalkulator(@Query("Token") String token,
                                           @Query("Email") String email,
                                           @Query("NilaiKontrak") String nilaiKontrak,
                                           @Query("NilaiDP") String nilaiDP,
                                           @Query("NilaiInstallment") String nilaInstallment,
                                           @Query("EmailTujuan") String emailTujuan,
                                           @Query("NamaFile") String namaFile
    );

    @GET("GetListTestimonial")
    Call<ResponseBody> getListTestimonial(@Query("Token") String token,
                                          @Query("Email") String email
    );

    /**
     * Project is the only parameter besides the credentials; getMasterVideo takes the same three
     * parameters.
     */
    @GET("GetProjectInformation ")
    Call<ResponseBody> getProjectInformation(@Query("Token") String token,
                                           @Query("Email") String email,
                                           @Query("Project") String project
    );

    /**
     * Komentar travels in the URL query string like every other field.
     */
    @POST("RegisCommentFUSA")
    Call<ResponseBody> regisCommentFusa(@Query("Token") String token,
                                        @Query("Email") String email,
                                        @Query("FollowUpID") String followUpID,
                                        @Query("Komentar") String komentar
    );

    /**
     * All five filters are strings here, including Aktivitas, which regisActivity and
     * updateActivity send as an int.
     */
    @GET("GetFilterMasterActivity")
    Call<ResponseBody> getFilterMasterActivity(@Query("Token") String token,
                                               @Query("Email") String email,
                                               @Query("Dari") String dari,
                                               @Query("Sampai") String sampai,
                                               @Query("Aktivitas") String aktivitas,
                                               @Query("SumberID") String sumberID,
                                               @Query("LokasiID") String lokasiID
    );

    @GET("GetMasterActivity")
    Call<ResponseBody> getMasterActivity(@Query("Token") String token,
                                         @Query("Email") String email
    );

    @GET("GetMasterVideo")
    Call<ResponseBody> getMasterVideo(@Query("Token") String token,
                                                   @Query("Email") String email,
                                                   @Query("Project") String project
    );

    @GET("GetListDomisili")
    Call<ResponseBody> getListDomisili(@Query("Token") String token,
                                       @Query("Email") String email
    );

    /**
     * Takes the SumberID parameter that getFilterMasterActivity also accepts.
     */
    @GET("GetListSumberLokasi")
    Call<ResponseBody> getListSumberLokasi(@Query("Token") String token,
                                           @Query("Email") String email,
                                           @Query("SumberID") String sumberID
    );

    @GET("GetListSumber")
    Call<ResponseBody> getListSumber(@Query("Token") String token,
                                     @Query("Email") String email
    );


    /**
     * A POST carrying only ActivityID, the same parameters deleteActivity sends with DELETE.
     */
    @POST("StopActivity")
    Call<ResponseBody> stopActivity(@Query("Token") String token,
                                    @Query("Email") String email,
                                    @Query("ActivityID") String activityID
    );

    @DELETE("DeleteActivity")
    Call<ResponseBody> deleteActivity(@Query("Token") String token,
                                      @Query("Email") String email,
                                      @Query("ActivityID") String activityID
    );
}
