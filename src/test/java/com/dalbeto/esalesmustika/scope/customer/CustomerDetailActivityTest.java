/*
 * Checks the customer detail screen for the two kinds of row it is opened with. Type 1 is a
 * contract customer and type 2 a draft contract. open() passes the row as a JSON string under
 * "DATA_CUSTOMER" and the type under "TIPE_CS". The profile fields are filled from that JSON. The
 * list of closings is fetched from the backend afterwards, so tests wait for its count before
 * reading rows.
 */
package com.dalbeto.esalesmustika.scope.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signIn() throws Exception {
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    private static CustomerDetailActivity open(JSONObject customer, int tipe) {
        // The customer travels as JSON text, the same form the list screens pass, not as a
        // parcelable object.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class)
                .putExtra("DATA_CUSTOMER", customer.toString()).putExtra("TIPE_CS", tipe);
        return Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String field(CustomerDetailActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void contractCustomerShowsTheProfileAndItsClosings() throws Exception {
        // A row of the Contract tab (GetListCustomer), as CustomerListFragment passes it.
        JSONObject customer = new JSONObject().put("Project", "MGR").put("NoCustomer", "MGR-C0001")
                .put("Nama", "Andi Wijaya").put("NoUnit", "A-02, B-01").put("NoKTP", "3275011702840003")
                .put("TglKTPAkhir", "1900-01-01T00:00:00").put("KTPSU", true)
                .put("RepeatOrder", true).put("KodeProject", "MTH").put("AdminSales", "Nur Aini");
        CustomerDetailActivity screen = open(customer, 1);

        assertEquals("Andi Wijaya", ((TextView) screen.findViewById(R.id._1_txvw_01)).getText().toString());
        assertEquals("3275011702840003", field(screen, R.id._1_edtx_09));
        // With KTPSU true, the ID card's end date reads "Seumur Hidup" and not the 1900-01-01 date
        // the row carries.
        assertEquals("Seumur Hidup", field(screen, R.id._1_edtx_10));
        assertEquals("MTH", field(screen, R.id._1_edtx_20));
        assertEquals("Nur Aini", field(screen, R.id._1_edtx_22));

        // The button shows the closings section, whose list fills only once the backend answers.
        screen.findViewById(R.id._1_bttn_02).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id._1_incl_02).getVisibility());
        ListView closings = screen.findViewById(R.id._1_lsvw_01);
        // The list is filled after the answer comes back, so its adapter count is polled up to
        // 5000 ms before rows are built.
        assertTrue(Screens.idleUntil(() -> closings.getAdapter().getCount() == 2, 5000));
        View first = closings.getAdapter().getView(0, null, closings);
        assertEquals("B-01", text(first, R.id._1_txvw_01));
        assertEquals("02 Jul 2024", text(first, R.id._1_txvw_02));
        assertEquals("607,500,000", text(first, R.id._1_txvw_03));
        assertEquals("Tunai Keras", text(first, R.id._1_txvw_04));
        // Percentages show with a space before the sign, and both closings of this customer come
        // back in the order asserted.
        assertEquals("100 %", text(first, R.id._1_txvw_05));
        assertEquals("60 %", text(closings.getAdapter().getView(1, null, closings), R.id._1_txvw_05));
    }

    @Test
    public void aLifetimeCardWithNoExpiryDateStillShowsTheFieldsAfterIt() throws Exception {
        JSONObject customer = new JSONObject().put("Project", "MGR").put("NoCustomer", "MGR-C0003")
                .put("Nama", "Rina Kartika Sari").put("TglKTPAkhir", "").put("KTPSU", true)
                .put("Pekerjaan", "Wiraswasta").put("Keterangan", "Pembelian kedua");
        CustomerDetailActivity screen = open(customer, 1);

        // An empty end date with KTPSU true still gives "Seumur Hidup", and the fields after it
        // are filled. So the empty date does not stop the rest of the profile from loading.
        assertEquals("Seumur Hidup", field(screen, R.id._1_edtx_10));
        assertEquals("Wiraswasta", field(screen, R.id._1_edtx_12));
        assertEquals("Pembelian kedua", field(screen, R.id._1_edtx_23));
    }

    @Test
    public void draftCustomerShowsTheContactsAndTheDraftsClosing() throws Exception {
        // A row of the Draft Contract tab (GetListDraftKontrak), as DraftContractFragment passes it.
        JSONObject draft = new JSONObject().put("IDApproval", "101").put("Project", "MGR").put("Nama", "Dewi Lestari")
                .put("Email", "dewi.lestari@mail.example").put("NoTelp", "-").put("NoHP", "081977665544")
                .put("NoUnit", "A-03");
        // Type 2 reads a draft row, which has an approval id, email and phones in place of the
        // contract fields.
        CustomerDetailActivity screen = open(draft, 2);

        assertEquals("dewi.lestari@mail.example", field(screen, R.id._1_edtx_05));
        assertEquals("081977665544", field(screen, R.id._1_edtx_07));
        ListView closings = screen.findViewById(R.id._1_lsvw_01);
        // A draft has exactly one closing, taken from its own unit and scheme.
        assertTrue(Screens.idleUntil(() -> closings.getAdapter().getCount() == 1, 5000));
        View row = closings.getAdapter().getView(0, null, closings);
        assertEquals("A-03", text(row, R.id._1_txvw_01));
        assertEquals("KPR DP 20% 6x", text(row, R.id._1_txvw_04));
        assertEquals("0.77 %", text(row, R.id._1_txvw_05));
    }
}
