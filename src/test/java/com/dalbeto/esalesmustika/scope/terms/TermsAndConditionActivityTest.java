/*
 * Robolectric checks of the two terms screens. The first test signs in on a fresh database and
 * waits for the loaded terms to reach the title view, the action bar and the web view. The second
 * stops the backend so the registration terms screen cannot load, and expects it to finish with a
 * cancelled result; it then starts the backend again for the tests that follow.
 */
package com.dalbeto.esalesmustika.scope.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void showsTheLatestTermsTitleAndHtml() throws Exception {
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);

        TermsAndConditionActivity terms = Robolectric.buildActivity(TermsAndConditionActivity.class).setup().get();

        TextView title = terms.findViewById(R.id._1_txvw_01);
        // The title arrives only after a background load, so the test polls for up to 5000 ms
        // instead of reading it at once.
        assertTrue(Screens.idleUntil(() -> "Syarat dan Ketentuan eSales".contentEquals(title.getText()), 5000));
        assertEquals("Syarat dan Ketentuan eSales", terms.getSupportActionBar().getTitle().toString());
        WebView page = terms.findViewById(R.id.webv_termsAndConditions);
        // Only the start of the HTML given to loadDataWithBaseURL is compared, so the rest of the
        // terms text can change without breaking the test.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith("<h3>Syarat dan Ketentuan</h3><ol><li>Akun eSales"));
    }

    @Test
    public void registrationTermsThatCannotBeLoadedAreNotTakenAsAgreed() throws Exception {
        Screens.freshDatabase();
        Backend.stop();
        try {
            TermsAndConditionRegisterActivity terms = Robolectric.buildActivity(TermsAndConditionRegisterActivity.class).setup().get();
            assertTrue(Screens.idleUntil(terms::isFinishing, 5000));
            // RESULT_CANCELED is what tells the registration screen that the terms were not agreed
            // to; finishing alone would not show this.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
        } finally {
            // The backend is started again in finally, so a failed assertion does not leave it
            // down for later tests.
            Backend.start();
        }
    }
}
