/*
 * Opens the about screen through Robolectric's full lifecycle and checks the version name it shows
 * and its action bar title.
 */
package com.dalbeto.esalesmustika.scope.about;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dalbeto.esalesmustika.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {

    @Test
    public void showsItsVersion() {
        // setup() runs create, start and resume, so the views and the support action bar exist
        // when they are read.
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();

        assertEquals("1.2.5", ((TextView) about.findViewById(R.id.txvw_versionName)).getText().toString());
        assertEquals("About", about.getSupportActionBar().getTitle().toString());
    }
}
