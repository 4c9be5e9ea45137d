/*
 * Turns each backend call into the request string that BaseActivity.fetchData(requestId, request)
 * sends through SocketRequest, which places it after "GET /api/". Every public method fixes one
 * call name and hands it to request together with the caller's Bundle. request then appends the
 * Bundle's entries as URL-encoded key=value pairs. The class keeps no state besides its lazily
 * created single instance, so each result depends only on the arguments.
 */
package com.dalbeto.esalesmustika.app;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the request of each backend call for SocketRequest: the call's name and its parameters,
 * taken from the Bundle, as "Name?key=value&...".
 */
public class ApiClient {

    /**
     * Created by the first getInstance call and never reset.
     */
    private static ApiClient instance;

    /**
     * Synchronized so that concurrent first calls cannot each create an instance; the object has
     * no fields, so a second instance would behave the same anyway.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private String request(String name, Bundle params) {
        // The call name goes in unencoded, so it must already be valid in a URL path; every name
        // passed below is plain letters.
        StringBuilder sb = new StringBuilder(name);
        // A null or empty Bundle gives the bare name with no '?', e.g. "Logout".
        if (params != null) {
            // '?' goes before the first pair and '&' before each later one, so keys Email and
            // Password give "Login?Email=...&Password=...", in the order keySet yields them.
            char separator = '?';
            for (String key : params.keySet()) {
                // get returns the value of whatever type was put, so numbers and booleans are sent
                // through toString: an int 5 gives "5" and true gives "true". A null value is sent
                // as an empty string, "Key=".
                Object value = params.get(key);
                try {
                    sb.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Java requires every platform to support UTF-8, so this is not expected to
                    // run; it is there because the exception is checked.
                    throw new IllegalStateException(e);
                }
                separator = '&';
            }
        }
        return sb.toString();
    }

    /**
     * Each method below only fixes the call name. Which keys the Bundle must hold is up to the
     * caller and is not checked here; a key that is absent is simply left out of the query.
     */
    public String login(Bundle params) {
        return request("Login", params);
    }

    public String logout(Bundle params) {
        return request("Logout", params);
    }

    public String activation(Bundle params) {
        return request("Activation", params);
    }

    public String resendActivation(Bundle params) {
        return request("ResendActivation", params);
    }

    public String forgotPassword(Bundle params) {
        return request("ForgotPassword", params);
    }

    public String changePassword(Bundle params) {
        return request("ChangePassword", params);
    }

    public String signUpInHouse(Bundle params) {
        return request("SignUpInHouse", params);
    }

    public String signUpFreelance(Bundle params) {
        return request("SignUpFreelance", params);
    }

    public String signUpAgent(Bundle params) {
        return request("SignUpAgent", params);
    }

    public String getTermAndCondition(Bundle params) {
        return request("GetTermAndCondition", params);
    }

    public String getSalesStatistic(Bundle params) {
        return request("GetSalesStatistic", params);
    }

    public String getPointSummary(Bundle params) {
        return request("GetPointSummary", params);
    }

    public String getListHelp(Bundle params) {
        return request("GetListHelp", params);
    }

    public String getListCustomer(Bundle params) {
        return request("GetListCustomer", params);
    }

    public String getCustomerClosing(Bundle params) {
        return request("GetCustomerClosing", params);
    }

    public String getDraftKontrakClosing(Bundle params) {
        return request("GetDraftKontrakClosing", params);
    }

    public String getListSales(Bundle params) {
        return request("GetListSales", params);
    }

    public String getListProject(Bundle params) {
        return request("GetListProject", params);
    }

    public String closingApproval(Bundle params) {
        return request("ClosingApproval", params);
    }

    public String getRingkasanPembayaran(Bundle params) {
        return request("GetRingkasanPembayaran", params);
    }

    public String sendEmailTTS(Bundle params) {
        return request("SendEmailTTS", params);
    }

    public String sendEmailBF(Bundle params) {
        return request("SendEmailBF", params);
    }

    public String sendEmailSKPU(Bundle params) {
        return request("SendEmailSKPU", params);
    }

    public String getListEvent(Bundle params) {
        return request("GetListEvent", params);
    }

    public String getKomisi(Bundle params) {
        return request("GetKomisi", params);
    }

    public String getKomisiProject(Bundle params) {
        return request("GetKomisiProject", params);
    }

    public String getDownloadLapWP(Bundle params) {
        return request("GetDownloadLapWP", params);
    }

    public String getLapWPDefault(Bundle params) {
        return request("GetLapWPDefault", params);
    }

    public String salesPlan(Bundle params) {
        return request("SalesPlan", params);
    }

    public String getListProspectSA(Bundle params) {
        return request("GetListProspectSA", params);
    }

    public String getFilterProspectSA(Bundle params) {
        return request("GetFilterProspectSA", params);
    }

    public String getListSumberSA(Bundle params) {
        return request("GetListSumberSA", params);
    }

    public String getListLokasiSA(Bundle params) {
        return request("GetListLokasiSA", params);
    }

    public String updateProspectSA(Bundle params) {
        return request("UpdateProspectSA", params);
    }

    public String deleteProspectSA(Bundle params) {
        return request("DeleteProspectSA", params);
    }

    public String saveProspek(Bundle params) {
        return request("SaveProspek", params);
    }

    public String getListLokasi(Bundle params) {
        return request("GetListLokasi", params);
    }

    public String getListLokasiTS(Bundle params) {
        return request("GetListLokasiTS", params);
    }

    public String getTableStock(Bundle params) {
        return request("GetTableStock", params);
    }

    public String getScheme(Bundle params) {
        return request("GetScheme", params);
    }

    public String getListUnit(Bundle params) {
        return request("GetListUnit", params);
    }

    public String getJadwalTagihan(Bundle params) {
        return request("GetJadwalTagihan", params);
    }

    public String sendEmailSimulasiCB(Bundle params) {
        return request("SendEmailSimulasiCB", params);
    }

    public String getListSalesPlan(Bundle params) {
        return request("GetListSalesPlan", params);
    }

    public String assignProspectSA(Bundle params) {
        return request("AssignProspectSA", params);
    }

    public String getListNews(Bundle params) {
        return request("GetListNews", params);
    }

    public String getProjectInformation(Bundle params) {
        return request("GetProjectInformation", params);
    }
}
