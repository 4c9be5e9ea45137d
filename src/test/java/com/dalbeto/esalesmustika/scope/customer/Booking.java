package com.dalbeto.esalesmustika.scope.customer;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalbeto.esalesmustika.Screens;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The extras the booking chain passes along (project, unit, scheme, prospect), and dialog and stand-in helpers. */
final class Booking {

    private Booking() {
    }

    /** A project as the project list (GetListProject) gives it. */
    static String project() throws Exception {
        return new JSONObject().put("Kode", "MGR").put("NamaProject", "Mustika Grande Residence").toString();
    }

    /** A unit of the table stock (GetTableStock), as TableStockActivity passes it on. */
    static String unit(String noStock, String noUnit, long pricelist) throws Exception {
        return new JSONObject().put("NoStock", noStock).put("NoUnit", noUnit).put("Pricelist", pricelist)
                .put("Status", "Available").put("Project", "Mustika Grande Residence").put("Lokasi", "Cluster Anggrek")
                .put("Tipe", "36/72").toString();
    }

    /** The project's schemes (GetScheme), passed on raw by UnitDetailActivity. */
    static final String SCHEMES = "[{\"IDScheme\":\"1\",\"Nama\":\"Tunai Keras\"},"
            + "{\"IDScheme\":\"2\",\"Nama\":\"Tunai Bertahap 12x\"},{\"IDScheme\":\"3\",\"Nama\":\"KPR DP 20% 6x\"}]";

    /** A prospect ready for closing (status 3), as the prospect lists pass it. */
    static String prospect() throws Exception {
        return new JSONObject().put("ProspectID", "PR0007").put("Nama", "Fajar Nugroho")
                .put("Alamat", "Jl. Mawar No. 3, Tangerang").put("Email", "fajar.nugroho@mail.example")
                .put("NoHP", "081234567890").put("Agama", "ISLAM").put("TglLahir", "1991-08-09T00:00:00")
                .put("Status", "3").toString();
    }

    /** The latest dialog, once shown. */
    static AlertDialog dialog() {
        Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the stand-in answers to a call, e.g. "GetListDraftKontrak?Email=...". */
    static String standIn(String call) throws Exception {
        URL url = new URL("http://" + System.getProperty("backend.address") + "/api/" + call);
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
