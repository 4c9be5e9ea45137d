/*
 * Drives the unit screens in the order a user meets them. The location list filters as text is
 * typed and opens the stock table. The table lays out floors and unit cells, and only an available
 * cell opens the unit detail. The detail shows its fields and the button picked by KodeActivity,
 * and the unit list filters by unit number. The backend starts once for the class, and before each
 * test signedIn resets the database and signs in. One test stops the backend and starts it again
 * in finally. Helpers build the intents with the extras each screen reads and read text out of
 * rows and cells.
 */
package com.dalbeto.esalesmustika.scope.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.app.engine.view.table.TableStockCellView;
import com.dalbeto.esalesmustika.scope.customer.SimulasiBayarActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Unit locations, the stock table, the unit detail and the unit list, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnitStockTest {

    /** The project record as the project list hands it on (DATA_PROJECT). */
    static String project(String kode, String name) throws Exception {
        // Builds the record as a JSON string. Ket is empty and the photo link is built from the
        // lower-cased code, so "MGR" gives a link ending in "project_mgr.png".
        return new JSONObject().put("Kode", kode).put("NamaProject", name).put("Ket", "")
                .put("LinkFoto", "http://127.0.0.1/files/project_" + kode.toLowerCase() + ".png").toString();
    }

    /**
     * The project code used by the location, stock-table and detail tests; the unit-list test uses
     * "MTH" instead.
     */
    static final String MGR = "MGR";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
    }

    private static String rowText(ListView list, int position, int id) {
        // Asks the adapter for a new row view (no view to recycle), so the text is that of the
        // item now at this position, after any filtering.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int position) {
        // Passes the adapter's view and the position, also as the row id, so the list's item click
        // listener fires as it would on a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        // Sets the component from the application context and the class, so callers only build the
        // extras.
        return Screens.start(intent.setClass(RuntimeEnvironment.getApplication(), type));
    }

    private static Intent stockTableIntent(int kodeActivity) throws Exception {
        // Gives the extras the stock table reads: the project JSON, the location code, "0" as
        // Prospect, and the caller's activity code, which the table passes on to the unit detail.
        return new Intent().putExtra("DATA_PROJECT", project(MGR, "Mustika Grande Residence"))
                .putExtra("KodeLokasi", "MGR-ANG").putExtra("Prospect", "0").putExtra("KodeActivity", kodeActivity);
    }

    private static TableStockCellView cell(TableLayout grid, int floor, int unit) {
        // The grid holds one TableRow per floor, each holding one cell per unit, so (0, 0) is
        // floor A, unit 01.
        return (TableStockCellView) ((TableRow) grid.getChildAt(floor)).getChildAt(unit);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String texts(ViewGroup group) {
        // Each child's text is followed by '|', so a whole strip compares as one string, e.g.
        // "01|02|03|04|". Every child must be a TextView, or the cast fails.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            sb.append(((TextView) group.getChildAt(i)).getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void locationsOfTheProjectAreFilteredAsTypedAndATapOpensTheStockTable() throws Exception {
        Intent intent = new Intent().putExtra("DATA_PROJECT", project(MGR, "Mustika Grande Residence"))
                .putExtra("KodeActivity", 12);
        LokasiUnitListActivity screen = start(LokasiUnitListActivity.class, intent);
        ListView list = screen.findViewById(R.id._1_lsvw_11);

        // The locations load in the background, so the test waits until the adapter holds both of
        // the project's locations.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals("Cluster Bougenville", rowText(list, 0, R.id._1_txvw_01));
        assertEquals("Cluster Anggrek", rowText(list, 1, R.id._1_txvw_01));

        ((EditText) screen.findViewById(R.id.search_edittext)).setText("ANGG");
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);

        // The intent that the tap passed to startActivity. It carries the tapped row's location
        // code and the caller's extras.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TableStockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MGR-ANG", next.getStringExtra("KodeLokasi"));
        assertEquals(12, next.getIntExtra("KodeActivity", 0));
        assertEquals("0", next.getStringExtra("Prospect"));                 // none chosen (home path)
        // The project JSON is passed on unchanged, so the string compares equal.
        assertEquals(intent.getStringExtra("DATA_PROJECT"), next.getStringExtra("DATA_PROJECT"));
    }

    @Test
    public void stockTableShowsFloorsUnitsAndCellsAndOnlyAnAvailableCellOpensTheUnit() throws Exception {
        TableStockActivity screen = start(TableStockActivity.class, stockTableIntent(12));
        TableLayout grid = screen.findViewById(R.id._1_tbll_01);

        // Three table rows, one per floor A, B and C, appear once the stock load completes.
        assertTrue(Screens.idleUntil(() -> grid.getChildCount() == 3, 5000));
        // Unit numbers run along the header strip, and floor letters down the side strip.
        assertEquals("01|02|03|04|", texts(screen.findViewById(R.id._1_lily_01)));
        assertEquals("A|B|C|", texts(screen.findViewById(R.id._1_lily_02)));
        TableStockCellView a01 = cell(grid, 0, 0);
        assertEquals("A-01", text(a01, R.id._1_txvw_01));
        // The price gets an "Rp. " prefix and dots between thousands, so 675000000 shows as "Rp.
        // 675.000.000".
        assertEquals("Rp. 675.000.000", text(a01, R.id._1_txvw_02));
        assertEquals("AVAILABLE", text(a01, R.id._1_txvw_03));
        assertEquals("SOLD", text(cell(grid, 0, 1), R.id._1_txvw_03));
        assertEquals("", text(cell(grid, 2, 3), R.id._1_txvw_01));   // C-04 is not built

        cell(grid, 0, 1).performClick();                               // A-02 is sold
        // Clicking the sold cell starts nothing, so the next started intent is null.
        assertNull(shadowOf(screen).getNextStartedActivity());
        a01.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnitDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tapped cell's unit record travels as a JSON string in DATA.
        JSONObject unit = new JSONObject(next.getStringExtra("DATA"));
        assertEquals("A-01", unit.getString("NoUnit"));
        assertEquals("STK-MGR-001", unit.getString("NoStock"));
        // FLAG_1 is "true" when coming from the stock table; the unit-list test expects "false".
        assertEquals("true", next.getStringExtra("FLAG_1"));
        assertEquals(12, next.getIntExtra("KodeActivity", 0));
    }

    private static String unitA01() throws Exception {
        // A unit record with the same keys the stock table puts in DATA. Its number, stock, status
        // and price match cell A-01 above, so the detail can be opened directly without going
        // through the table.
        return new JSONObject().put("Lantai", "A").put("Unit", "01").put("NoUnit", "A-01")
                .put("NoStock", "STK-MGR-001").put("Status", "Available").put("Pricelist", 675000000L)
                .put("Project", MGR).put("Jenis", "36/72").put("Tipe", "Anggrek").put("LuasSemiGross", 40.5)
                .put("LuasNett", 36).put("KodeLokasi", "MGR-ANG").put("Lokasi", "Cluster Anggrek").toString();
    }

    private static Intent unitDetailIntent(int kodeActivity) throws Exception {
        return new Intent().putExtra("DATA_PROJECT", project(MGR, "Mustika Grande Residence"))
                .putExtra("DATA", unitA01()).putExtra("FLAG_1", "true").putExtra("Prospect", "0")
                .putExtra("KodeActivity", kodeActivity);
    }

    @Test
    public void unitDetailShowsTheUnitAndItsButtonOpensTheSimulationWithTheProjectsSchemes() throws Exception {
        UnitDetailActivity screen = start(UnitDetailActivity.class, unitDetailIntent(12));

        assertEquals("A-01", text(screen.getWindow().getDecorView(), R.id._1_txvw_01));
        assertEquals("Available", text(screen.getWindow().getDecorView(), R.id._1_txvw_02));
        TableLayout rows = screen.findViewById(R.id._1_tbll_01);
        // Each table row holds a label and a ": value" text. Project shows the code, Tipe shows
        // the Jenis value "36/72" and not Tipe, and the areas keep 40.5 and 36 as given, with "
        // m2" added.
        assertEquals("Project|: MGR|", texts((ViewGroup) rows.getChildAt(0)));
        assertEquals("Lokasi|: Cluster Anggrek|", texts((ViewGroup) rows.getChildAt(1)));
        assertEquals("Tipe|: 36/72|", texts((ViewGroup) rows.getChildAt(2)));
        assertEquals("Luas Semi Gross|: 40.5 m2|", texts((ViewGroup) rows.getChildAt(3)));
        assertEquals("Luas Nett|: 36 m2|", texts((ViewGroup) rows.getChildAt(4)));
        // With KodeActivity 12, only the first button shows.
        assertEquals(View.GONE, screen.findViewById(R.id._1_btn_02).getVisibility());
        View button = screen.findViewById(R.id._1_btn_01);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();

        // The click loads the project's schemes before starting the next screen, so the start is
        // awaited for up to 5000 ms instead of read at once.
        Intent next = Screens.nextStarted(screen, 5000);
        assertEquals(SimulasiBayarActivity.class.getName(), next.getComponent().getClassName());
        JSONArray schemes = new JSONArray(next.getStringExtra("DATA_SCHEME"));
        // The project's three schemes are passed on as one JSON array string; the first has
        // IDScheme "1".
        assertEquals(3, schemes.length());
        assertEquals("1", schemes.getJSONObject(0).getString("IDScheme"));
        assertEquals("Tunai Keras", schemes.getJSONObject(0).getString("Nama"));
        // The unit JSON reaches the simulation unchanged and is compared as a string.
        assertEquals(unitA01(), next.getStringExtra("DATA"));
        assertEquals(12, next.getIntExtra("KodeActivity", 0));
    }

    @Test
    public void unitDetailShowsTheButtonOfTheCallerOrNone() throws Exception {
        // With KodeActivity 11, the buttons swap: the first is hidden and the second is shown and
        // enabled.
        UnitDetailActivity position = start(UnitDetailActivity.class, unitDetailIntent(11));
        assertEquals(View.GONE, position.findViewById(R.id._1_btn_01).getVisibility());
        assertEquals(View.VISIBLE, position.findViewById(R.id._1_btn_02).getVisibility());
        assertTrue(position.findViewById(R.id._1_btn_02).isEnabled());

        Intent noCode = unitDetailIntent(11);
        // With no KodeActivity extra, neither button shows and a toast reports it.
        noCode.removeExtra("KodeActivity");
        UnitDetailActivity fromList = start(UnitDetailActivity.class, noCode);
        assertEquals(View.GONE, fromList.findViewById(R.id._1_btn_01).getVisibility());
        assertEquals(View.GONE, fromList.findViewById(R.id._1_btn_02).getVisibility());
        assertEquals("kode activity is null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unitListShowsTheProjectsUnitsWithStatusFilteredByNumberAndATapOpensTheUnit() throws Exception {
        UnitListActivity screen = start(UnitListActivity.class,
                new Intent().putExtra("DATA_PROJECT", project("MTH", "Mustika Town House")));
        ListView list = screen.findViewById(R.id._1_lsvw_11);

        // The four units of "MTH" arrive with TH-2B in the first row and TH-1A in the last; the
        // rows are compared as the screen orders them.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 4, 5000));
        assertEquals("TH-2B", rowText(list, 0, R.id._1_txvw_01));
        assertEquals("Available", rowText(list, 0, R.id._1_txvw_02));
        assertEquals("TH-1A", rowText(list, 3, R.id._1_txvw_01));
        assertEquals("Sold", rowText(list, 3, R.id._1_txvw_02));

        ((EditText) screen.findViewById(R.id.search_edittext)).setText("1a");
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnitDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TH-1A", new JSONObject(next.getStringExtra("DATA")).getString("NoUnit"));
        assertEquals("false", next.getStringExtra("FLAG_1"));
    }

    @Test
    public void locationsWhenTheBackendCannotBeReachedShowTheCodeAndClose() throws Exception {
        // Stopping the backend makes the location load fail. The screen then shows the failure in
        // a toast and finishes.
        Backend.stop();
        try {
            LokasiUnitListActivity screen = start(LokasiUnitListActivity.class, new Intent()
                    .putExtra("DATA_PROJECT", project(MGR, "Mustika Grande Residence")).putExtra("KodeActivity", 12));
            assertTrue(Screens.idleUntil(screen::isFinishing, 5000));
            assertEquals("[Connect Failed] !", ShadowToast.getTextOfLatestToast());
        } finally {
            // Started again in finally, so the later tests in the class find the backend running.
            Backend.start();
        }
    }
}
