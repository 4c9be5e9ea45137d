/*
 * Holds the app's one Retrofit ApiService and the static calls the screens make with it.
 * getService builds the service on first use, with 20-second timeouts, a lenient Gson converter
 * and callbacks posted to the main looper. On every call it also refreshes signature from the
 * current user. Each fetch, save, send or delete method calls getService first, so signature is
 * current. It then passes signature, the user's email and its own arguments, and enqueues the
 * call, so its callback runs on the main thread.
 */
package com.dalbeto.esalesmustika.app.api2;

import android.os.Handler;
import android.os.Looper;

import com.dalbeto.esalesmustika.app.SocketRequest;
import com.dalbeto.esalesmustika.scope.user.UserProfile;
import com.dalbeto.esalesmustika.scope.user.UserSession;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of ApiService. Each call sends the signed-in user's token, md5(IMEI + Email),
 * and email; the backend's address is the setting "backend.address".
 */
public class ApiClient {

    /**
     * Adds nothing to Retrofit's Callback; it only names the callback type these methods accept.
     */
    public interface ApiCallback<T> extends Callback<T> {
    }

    /** The signed-in user's token, as of the last getService(). */
    public static String signature;

    /**
     * Built once and kept, so a later change of the backend.address setting does not reach it.
     */
    private static ApiService service;

    public static synchronized ApiService getService() {
        // Set before the null check, so the token is read again on every call while the service
        // itself is reused. With no signed-in user it becomes "".
        signature = token();
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
            // The base URL ends in "/", as Retrofit requires, so ApiService's relative paths
            // resolve under /api/. The host:port comes from the same setting that SocketRequest
            // reads.
            service = new Retrofit.Builder()
                    .baseUrl("http://" + System.getProperty("backend.address", SocketRequest.DEFAULT_ADDRESS) + "/api/")
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                    .client(client)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post) // as on Android: callbacks on the main thread
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    private static String email() {
        UserProfile user = UserSession.getInstance().getCurrentUser();
        // With no signed-in user the email sent is "", and the request still goes out.
        return user == null ? "" : user.getEmail();
    }

    private static String token() {
        UserProfile user = UserSession.getInstance().getCurrentUser();
        // Read afresh from the session each time, so a change of user applies from the next
        // request on.
        return user == null ? "" : user.getToken();
    }

    /** GetListCustomer */
    public static void fetchCustomers(ApiCallback<ResponseBody> callback) {
        // Java evaluates getService() before reading the argument signature, so the token passed
        // is the one just refreshed. The same holds for every method below.
        getService().getListCustomer(signature, email()).enqueue(callback);
    }

    /** GetListDraftKontrak */
    public static void fetchDraftContracts(ApiCallback<ResponseBody> callback) {
        getService().getListDraftKontrak(signature, email()).enqueue(callback);
    }

    /** GetDownloadSimulasiCB */
    public static void downloadPaymentSimulation(String project, String noStock, String idScheme, ApiCallback<ResponseBody> callback) {
        // project, noStock and idScheme are passed on as given, in the order the ApiService method
        // takes them.
        getService().getDownloadSimulasiCb(signature, email(), project, noStock, idScheme).enqueue(callback);
    }

    /** GetProjectInformation */
    public static void fetchProjectInformation(String project, ApiCallback<ResponseBody> callback) {
        getService().getProjectInformation(signature, email(), project).enqueue(callback);
    }

    /** GetDownloadKalkulator */
    public static void downloadCalculation(String nilaiKontrak, String nilaiDP, String nilaiInstallment, ApiCallback<ResponseBody> callback) {
        getService().getDownloadKalkulator(signature, email(), nilaiKontrak, nilaiDP, nilaiInstallment).enqueue(callback);
    }

    /** SendEmailKalkulator */
    public static void emailCalculation(String nilaiKontrak, String nilaiDP, String nilaiInstallment, String emailTujuan, String namaFile, ApiCallback<ResponseBody> callback) {
        // emailTujuan and namaFile follow the three values that downloadCalculation also sends.
        getService().sendEmailKalkulator(signature, email(), nilaiKontrak, nilaiDP, nilaiInstallment, emailTujuan, namaFile).enqueue(callback);
    }

    /** GetFilterMasterActivity */
    public static void fetchSalesActivitiesFiltered(String dari, String sampai, String aktivitas, String sumberId, String lokasiId, ApiCallback<ResponseBody> callback) {
        // All five filters are passed on as given; an empty or null filter is left for the backend
        // to interpret.
        getService().getFilterMasterActivity(signature, email(), dari, sampai, aktivitas, sumberId, lokasiId).enqueue(callback);
    }

    /** GetMasterActivity */
    public static void fetchSalesActivities(ApiCallback<ResponseBody> callback) {
        getService().getMasterActivity(signature, email()).enqueue(callback);
    }

    /** GetListSumber */
    public static void fetchSources(ApiCallback<ResponseBody> callback) {
        getService().getListSumber(signature, email()).enqueue(callback);
    }

    /** GetListSumberLokasi */
    public static void fetchSourceLocations(String sumberId, ApiCallback<ResponseBody> callback) {
        getService().getListSumberLokasi(signature, email(), sumberId).enqueue(callback);
    }

    /** UpdateActivity */
    public static void updateSalesActivity(String activityId, String tgl, String jamMulai, String jamSelesai, int aktivitas, boolean progres, String lokasiId, String ket, ApiCallback<ResponseBody> callback) {
        // aktivitas is an int and progres a boolean; how they appear in the request is decided by
        // ApiService's declaration.
        getService().updateActivity(signature, email(), activityId, tgl, jamMulai, jamSelesai, aktivitas, progres, lokasiId, ket).enqueue(callback);
    }

    /** StopActivity */
    public static void stopSalesActivity(String activityId, ApiCallback<ResponseBody> callback) {
        getService().stopActivity(signature, email(), activityId).enqueue(callback);
    }

    /** DeleteActivity */
    public static void deleteSalesActivity(String activityId, ApiCallback<ResponseBody> callback) {
        getService().deleteActivity(signature, email(), activityId).enqueue(callback);
    }

    /** RegisActivity */
    public static void createSalesActivity(String tgl, String jamMulai, String jamSelesai, int aktivitas, boolean progres, String lokasiId, String ket, ApiCallback<ResponseBody> callback) {
        // Takes the same fields as updateSalesActivity, less activityId.
        getService().regisActivity(signature, email(), tgl, jamMulai, jamSelesai, aktivitas, progres, lokasiId, ket).enqueue(callback);
    }

    /** RegisCommentFUSA */
    public static void saveFollowUpComment(String followUpId, String komentar, ApiCallback<ResponseBody> callback) {
        // followUpId ties the comment to a follow-up, as fetchFollowUpComments reads them back.
        getService().regisCommentFusa(signature, email(), followUpId, komentar).enqueue(callback);
    }

    /** GetListCommentFUSA */
    public static void fetchFollowUpComments(String followUpId, ApiCallback<ResponseBody> callback) {
        getService().getListCommentFusa(signature, email(), followUpId).enqueue(callback);
    }

    /** GetListProspectFUSA */
    public static void fetchFollowUps(String prospectId, ApiCallback<ResponseBody> callback) {
        getService().getListProspectFusa(signature, email(), prospectId).enqueue(callback);
    }

    /** RegisProspectFUSA */
    public static void saveFollowUp(String prospectId, String ketFu, ApiCallback<ResponseBody> callback) {
        // prospectId ties the follow-up to a prospect, as fetchFollowUps lists them.
        getService().regisProspectFusa(signature, email(), prospectId, ketFu).enqueue(callback);
    }

    /** GetListDomisili */
    public static void fetchDomiciles(ApiCallback<ResponseBody> callback) {
        getService().getListDomisili(signature, email()).enqueue(callback);
    }

    /** GetListTestimonial */
    public static void fetchTestimonials(ApiCallback<ResponseBody> callback) {
        getService().getListTestimonial(signature, email()).enqueue(callback);
    }

    /** GetMasterVideo */
    public static void fetchVideos(String project, ApiCallback<ResponseBody> callback) {
        getService().getMasterVideo(signature, email(), project).enqueue(callback);
    }
}
