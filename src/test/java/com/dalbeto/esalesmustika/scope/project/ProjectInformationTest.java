/*
 * Tests ProjectDetailActivity and ProductDetailActivity, which load a project's text from the
 * backend into a WebView as HTML. html reads what was last passed to loadDataWithBaseURL and gives
 * null before any load, so tests poll it with Screens.idleUntil to wait for the answer. Each test
 * signs in through ProjectScreens.signedIn, and Backend is started once for the class.
 */
package com.dalbeto.esalesmustika.scope.project;

import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.intent;
import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ProjectInformationTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once for the class; signedIn runs before every test.
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        ProjectScreens.signedIn();
    }

    private static String html(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        // null means the WebView has not been given HTML yet; otherwise the HTML string itself.
        return data == null ? null : data.data;
    }

    @Test
    public void projectInformationShowsTheNameAndTheInformationWithImagesKeptWithinTheWidth() throws Exception {
        ProjectDetailActivity screen = Screens.start(intent(ProjectDetailActivity.class)
                .putExtra("DATA_PROJECT", project("MGR")).putExtra("TITLE", "Mustika Grande Residence")
                .putExtra("PHOTO_URL", ProjectScreens.photo("MGR")));
        TextView name = screen.findViewById(R.id._1_txvw_02);
        WebView web = screen.findViewById(R.id.webv_isiInformasiProject);

        // Waits until the project information has reached the WebView.
        assertTrue(Screens.idleUntil(() -> html(web) != null, 5000));
        assertEquals("Mustika Grande Residence", name.getText().toString());
        assertEquals("Mustika Grande Residence", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        assertTrue(html(web).contains("Kawasan hunian seluas 25 hektar di Cibubur"));
        // Image tags get an inline max-width of 100% so images fit the WebView's width; the whole
        // string, double space included, must match.
        assertTrue(html(web).contains("<img style=\"max-width: 100% !important;\"  src=\""
                + ProjectScreens.files("siteplan_mgr.png") + "\">"));
        // The content is loaded as text/html.
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
    }

    @Test
    public void productInformationShowsTheProductsOfTheProject() throws Exception {
        ProductDetailActivity screen = Screens.start(intent(ProductDetailActivity.class)
                .putExtra("DATA_PROJECT", project("MTH")));
        WebView web = screen.findViewById(R.id.web_content);

        assertTrue(Screens.idleUntil(() -> html(web) != null, 5000));
        // The project name from DATA_PROJECT titles both the action bar and the title text view.
        assertEquals("Mustika Town House", screen.getSupportActionBar().getTitle());
        assertEquals("Mustika Town House", ((TextView) screen.findViewById(R.id.txvw_title)).getText().toString());
        assertTrue(html(web).contains("Tipe 60/75: 2 lantai, 3 kamar tidur"));
        // The loading spinner is hidden once the content is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.prg_loading).getVisibility());
    }

    @Test
    public void productInformationOfAProjectWithoutAnyShowsTheServersNoData() throws Exception {
        ProductDetailActivity screen = Screens.start(intent(ProductDetailActivity.class)
                .putExtra("DATA_PROJECT", project("MSQ")));

        // For MSQ the server reports no data, shown as a toast; the spinner is hidden and the
        // WebView never gets HTML.
        assertTrue(Screens.idleUntil(() -> "Data tidak ada".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.GONE, screen.findViewById(R.id.prg_loading).getVisibility());
        assertEquals(null, html(screen.findViewById(R.id.web_content)));
    }
}
