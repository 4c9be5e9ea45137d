/*
 * Robolectric tests for a project's testimonials. The list shows a name, text and formatted date
 * in each row and alternates between two row view types. A message answer from the server shows a
 * toast instead of the list. Each test signs in through ProjectScreens.signedIn against the
 * backend the class started.
 */
package com.dalbeto.esalesmustika.scope.project.testimonial;

import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.intent;
import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.project.ProjectScreens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestimonialTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        ProjectScreens.signedIn();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void testimonialsAlternateLeftAndRightWithNameTextAndDate() throws Exception {
        TestimonialActivity screen = Screens.start(intent(TestimonialActivity.class).putExtra("DATA_PROJECT", project("MGR")));
        RecyclerView list = screen.findViewById(R.id.rclr_testimonial);
        assertTrue(ProjectScreens.rows(list, 3));

        // The loading indicator is hidden once the rows have arrived.
        assertEquals(View.GONE, screen.findViewById(R.id.prg_loading).getVisibility());
        View first = list.getChildAt(0);
        assertEquals("Dewi Lestari", text(first, R.id.txvw_title));
        assertEquals("Lingkungannya aman dan asri, anak-anak senang bermain di taman.", text(first, R.id.txvw_content));
        assertEquals("Fri, 12 Apr 2024", text(first, R.id.txvw_tanggal));
        assertEquals("Rudi Hartono", text(list.getChildAt(1), R.id.txvw_title));
        // View types alternate by position, so three rows give 0, 1, 0: even rows use one layout
        // and odd rows the other.
        assertEquals(0, list.getChildViewHolder(first).getItemViewType());
        assertEquals(1, list.getChildViewHolder(list.getChildAt(1)).getItemViewType());
        assertEquals(0, list.getChildViewHolder(list.getChildAt(2)).getItemViewType());
    }

    @Test
    public void aMessageAnswerIsShownInsteadOfTheList() throws Exception {
        // This second sign-in replaces the user from signedIn with one that the seeded backend
        // answers with a message instead of testimonials.
        Screens.signIn("SA0009", "Tamu", "tamu@mail.example", 1);
        TestimonialActivity screen = Screens.start(intent(TestimonialActivity.class).putExtra("DATA_PROJECT", project("MGR")));

        assertTrue(Screens.idleUntil(() -> "User tidak ditemukan.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the message the adapter stays unset, so no empty list is shown.
        assertEquals(null, ((RecyclerView) screen.findViewById(R.id.rclr_testimonial)).getAdapter());
    }
}
