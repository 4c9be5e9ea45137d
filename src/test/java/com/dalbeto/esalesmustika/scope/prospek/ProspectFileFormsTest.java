/*
 * Robolectric tests for two prospect forms that are started by hand: the file form, opened on an
 * existing prospect, and the register form for a new one. Each test fills fields and uses pick to
 * wait for the source and location pickers to load from the backend. It then saves, waits for the
 * snackbar to show the server's answer and reads the saved record back through a freshly opened
 * sales prospect list. The backend and the database are reset and sales is signed in before each
 * test, so the seeded PR0002 and the new PR0008 are found where the assertions expect them.
 */
package com.dalbeto.esalesmustika.scope.prospek;

import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.WAIT;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.openList;
import static com.dalbeto.esalesmustika.scope.prospek.ProspekScreens.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.app.engine.view.InputFieldView;
import com.dalbeto.esalesmustika.app.engine.view.ListPickerFieldView;
import com.dalbeto.esalesmustika.app.engine.view.TextInputFieldView;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The older prospect forms; no screen starts them, so they are started as their code reads. */
@RunWith(RobolectricTestRunner.class)
public class ProspectFileFormsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void freshData() throws Exception {
        Backend.restart();
        Screens.freshDatabase();
        ProspekScreens.signInSales();
    }

    @Test
    public void prospectFileShowsTheProspectLoadsSourcesAndLocationsAndSaves() throws Exception {
        // The prospect is taken from the list's adapter, so the form gets the same JSON the list
        // holds.
        ListView rows = openList().findViewById(R.id._1_lsvw_11);
        String prospect = record(rows, "PR0002").getJson().toString();
        SalesProspectFileActivity form = Screens.start(new Intent(RuntimeEnvironment.getApplication(),
                SalesProspectFileActivity.class).putExtra("DATA", prospect));

        LinearLayout fields = form.findViewById(R.id._1_lily_11);
        List<EditText> dates = new ArrayList<>(); // birth date, then prospect date
        // Date fields are found by scanning the form's direct children for the date layout. The
        // size check after the loop confirms there are exactly two, with the birth date first.
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i).getId() == R.id.lnlyt_tanggal) {
                dates.add(fields.getChildAt(i).findViewById(R.id.edtx_tanggal));
            }
        }
        assertEquals(2, dates.size());
        // This prospect has no birth date, and the prospect date shows only its date part.
        assertEquals("", dates.get(0).getText().toString());
        assertEquals("2024-05-11", dates.get(1).getText().toString());
        assertEquals("SAVE", ((Button) form.findViewById(R.id._1_bttn_02)).getText().toString());
        assertEquals("Rina Kusuma", value(form, R.id._0_edcu_03));
        assertEquals("Rumah tipe 36", value(form, R.id._0_edcu_14));
        assertEquals("MEDIUM", value(form, R.id._0_edcu_11));

        dates.get(0).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 is saved below as month 01.
        date.updateDate(1990, 0, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Position 1 is picked in both the source and location pickers, and the saved LokasiID
        // below shows which location that is.
        pick(form, R.id._0_edcu_16, 1);
        pick(form, R.id._0_edcu_17, 1);
        ((TextInputFieldView) form.findViewById(R.id._0_edcu_03)).setText("Rina Kusuma Dewi");
        ((RadioGroup) form.findViewById(R.id._0_edcu_11).findViewById(R.id._1_rdgp_01)).getChildAt(0).performClick();
        // Radio index 0 is saved as Status "3"; in the register test below, index 2 is saved as
        // "1".
        form.findViewById(R.id._1_bttn_02).performClick();

        // The snackbar shows the server's raw reply, and {"Value":"1"} is the answer the test
        // waits for as success.
        assertTrue(Screens.idleUntil(() -> "{\"Value\":\"1\"}".equals(snackbar(form)), WAIT));
        // Opening the list again reloads it from the backend, so the values checked come from the
        // server and not from the form.
        JsonRecord saved = record(openList().findViewById(R.id._1_lsvw_11), "PR0002");
        assertEquals("1990-01-20T00:00:00", saved.getString("TglLahir"));
        assertEquals("Rina Kusuma Dewi", saved.getString("Nama"));
        assertEquals("3", saved.getString("Status"));
        assertEquals("L04", saved.getString("LokasiID"));
        // Fields the test left alone keep their loaded values, so Product and TglProspect come
        // back unchanged.
        assertEquals("Rumah tipe 36", saved.getString("Product"));
        assertEquals("2024-05-11T00:00:00", saved.getString("TglProspect"));
    }

    @Test
    public void registerFileLoadsSourcesAndLocationsAndRegistersAProspect() throws Exception {
        SalesRegisterProspectFileActivity form = Screens.start(new Intent(RuntimeEnvironment.getApplication(),
                SalesRegisterProspectFileActivity.class));

        ((TextInputFieldView) form.findViewById(R.id._0_edcu_03)).setText("Wulan Anggraini");
        ((TextInputFieldView) form.findViewById(R.id._0_edcu_08)).setText("081377770001");
        ((RadioGroup) form.findViewById(R.id._0_edcu_11).findViewById(R.id._1_rdgp_01)).getChildAt(2).performClick();
        // Here the prospect date is set through the field's own button rather than by tapping the
        // text.
        form.findViewById(R.id._0_edcu_12).findViewById(R.id._1_bttn_01).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 6 is July because DatePicker months start at 0, which gives month 07 in the saved
        // TglProspect.
        date.updateDate(2024, 6, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(form, R.id._0_edcu_16, 0);
        pick(form, R.id._0_edcu_17, 1);
        form.findViewById(R.id._1_bttn_02).performClick();

        assertTrue(Screens.idleUntil(() -> "{\"Value\":\"1\"}".equals(snackbar(form)), WAIT));
        // The registered prospect is expected under PR0008 in the reloaded list.
        JsonRecord saved = record(openList().findViewById(R.id._1_lsvw_11), "PR0008");
        assertEquals("Wulan Anggraini", saved.getString("Nama"));
        assertEquals("1", saved.getString("Status"));
        assertEquals("2024-07-01T00:00:00", saved.getString("TglProspect"));
        assertEquals("L02", saved.getString("LokasiID"));
    }

    @Test
    public void disabledPickerFieldsTakeNoTap() throws Exception {
        SalesRegisterProspectFileActivity form = Screens.start(new Intent(RuntimeEnvironment.getApplication(),
                SalesRegisterProspectFileActivity.class));

        // Disabling a picker field must pass down to its button, which is what keeps a tap from
        // opening the dialog.
        for (int field : new int[] {R.id._0_edcu_05, R.id._0_edcu_06}) {
            form.findViewById(field).setEnabled(false);
            assertFalse(form.findViewById(field).findViewById(R.id._1_bttn_01).isEnabled());
        }
    }

    private static JsonRecord record(ListView rows, String prospectId) {
        // Looks the row up by its ProspectID and casts the adapter item, since the list's items
        // are JsonRecord objects.
        return (JsonRecord) rows.getItemAtPosition(position(rows, prospectId));
    }

    private static String value(Activity form, int field) {
        // Returns the field's current value as a string; a null value would throw a
        // NullPointerException.
        return ((InputFieldView) form.findViewById(field)).getValue().toString();
    }

    /** Waits for the picker's choices, opens it and picks the choice at the position. */
    private static void pick(Activity form, int field, int position) {
        ListPickerFieldView picker = form.findViewById(field);
        // The picker counts as loaded only when it holds three rows and its second row is
        // non-null; opening it earlier would show an incomplete choice list.
        assertTrue(Screens.idleUntil(() -> picker.getDataRows().size() == 3 && picker.getDataRows().get(1) != null, WAIT));
        picker.findViewById(R.id._1_bttn_01).performClick();
        // clickOnItem picks by position from the list dialog that the button just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
    }

    private static String snackbar(Activity form) {
        View text = form.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // The snackbar text view exists only while a snackbar is showing, so an empty string is
        // returned until then and the wait keeps polling.
        return text == null ? "" : ((TextView) text).getText().toString();
    }
}
