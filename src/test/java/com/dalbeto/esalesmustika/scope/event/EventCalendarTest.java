/*
 * Robolectric tests of EventActivity's Caldroid calendar run against the local backend, whose
 * seeded events fall on days set relative to the current month. Before each test a fresh database
 * and a signed-in sales user are set up, the activity is built, its first fragment is taken as the
 * CaldroidFragment, and the test waits until the event card's title has text. day() turns a month
 * offset and a day of the month into a Calendar, and cell() finds that date's view on the month
 * page now shown. marked() and tap() use that cell to check for the green background or to click
 * the day.
 */
package com.dalbeto.esalesmustika.scope.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import hirondelle.date4j.DateTime;

/**
 * The event calendar against the stand-in, whose events (stubs/seed/info.json) fall on today, on
 * the 14th of last month, the 12th of next month and the 7th of the month after.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCalendarTest {

    /**
     * Both fields are set anew in openEvents before each test.
     */
    private EventActivity screen;
    private CaldroidFragment calendar;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void openEvents() throws Exception {
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
        screen = Robolectric.buildActivity(EventActivity.class).setup().get();
        // The calendar is expected to be the first fragment in the activity's support fragment
        // manager.
        calendar = (CaldroidFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // Waits up to 5000 ms for the card title to be filled in before any test checks the
        // screen.
        assertTrue(Screens.idleUntil(() -> text(R.id._1_txvw_02).length() > 0, 5000));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The day of the month `months` after the current one (day 0: today). */
    private static Calendar day(int months, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        // With dayOfMonth 0 the current moment is returned unchanged; any other day keeps the
        // current time of day.
        if (dayOfMonth > 0) {
            // Moving to the 1st before adding months stops the month arithmetic from clamping a
            // late day; for example, on 31 January day(1, 12) goes to 1 January, then 1 February,
            // then 12 February.
            day.set(Calendar.DAY_OF_MONTH, 1);
            day.add(Calendar.MONTH, months);
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        return day;
    }

    /** The cell of the day on the month page shown, and its position in the page's grid. */
    private View cell(Calendar day) {
        // The pager's current item, taken modulo 4, indexes getFragments() to pick the month page
        // in view.
        GridView grid = calendar.getFragments().get(calendar.getDateViewPager().getCurrentItem() % 4).getGridView();
        CaldroidGridAdapter dates = (CaldroidGridAdapter) grid.getAdapter();
        // Calendar months count from 0 while date4j's DateTime counts from 1, hence the +1; the
        // time fields are zeroed so equals() can match the grid's dates.
        DateTime wanted = new DateTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
        for (int i = 0; i < dates.getCount(); i++) {
            if (wanted.equals(dates.getItem(i))) {
                // Assumes grid child i shows adapter item i, that is, that every cell of the page
                // is laid out.
                View cell = grid.getChildAt(i);
                // Stores the position on the cell under a view-tag key so that tap() can pass it
                // to performItemClick.
                cell.setTag(R.id._1_lily_01, i);
                return cell;
            }
        }
        throw new AssertionError("not on the page: " + wanted);
    }

    /**
     * A day counts as marked only when its background is a ColorDrawable whose color equals
     * colorGreen; any other drawable or color means unmarked.
     */
    private boolean marked(Calendar day) {
        Drawable background = cell(day).getBackground();
        return background instanceof ColorDrawable && ((ColorDrawable) background).getColor()
                == ContextCompat.getColor(screen, R.color.colorGreen);
    }

    private void tap(Calendar day) {
        View cell = cell(day);
        // Reads back the grid position that cell() stored, which is used here both as the position
        // and as the id.
        int position = (Integer) cell.getTag(R.id._1_lily_01);
        ((GridView) cell.getParent()).performItemClick(cell, position, position);
    }

    @Test
    public void startMarksTodaysEventWhoseCardOpensItsDetail() throws Exception {
        assertEquals("Open House Cluster Anggrek Mustika Grande Residence", text(R.id._1_txvw_02));
        assertEquals("10:00 - 16:00", text(R.id._1_txvw_03));
        assertTrue(Screens.idleUntil(() -> marked(day(0, 0)), 5000));

        screen.findViewById(R.id._1_lily_03).performClick();

        Intent next = Screens.nextStarted(screen, 5000);
        assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
        if (!ImageLoader.getInstance().isInited()) {   // as InitMain sets it up at the app's start
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(screen.getApplicationContext()));
        }
        EventDetailActivity detail = Screens.start(next);
        // The expected date line is today's date in the full Indonesian format, then the event's
        // hours with "WIB".
        String date = DateFormat.getDateInstance(DateFormat.FULL, new Locale("id", "ID")).format(day(0, 0).getTime());
        assertEquals("Open House Cluster Anggrek Mustika Grande Residence",
                ((TextView) detail.findViewById(R.id._1_txvw_02)).getText().toString());
        assertEquals(date + "\n10:00 - 16:00 WIB", ((TextView) detail.findViewById(R.id._1_txvw_01)).getText().toString());
        assertEquals("Marketing Gallery Mustika Grande Residence, Jl. Alternatif Cibubur Km 5",
                ((TextView) detail.findViewById(R.id._1_txvw_04)).getText().toString());
        assertEquals("Kunjungan rumah contoh tipe 36/72 dan promo DP 10% selama acara.",
                ((TextView) detail.findViewById(R.id._1_txvw_03)).getText().toString());
    }

    @Test
    public void pagingForwardShowsNextMonthsEventsAndLoadsTheMonthAfter() {
        // Each arrow press moves one month, and the event day of that month must become marked
        // within 5000 ms.
        screen.findViewById(R.id.calendar_right_arrow).performClick();
        assertTrue(Screens.idleUntil(() -> marked(day(1, 12)), 5000));

        screen.findViewById(R.id.calendar_right_arrow).performClick();
        assertTrue(Screens.idleUntil(() -> marked(day(2, 7)), 5000));
    }

    @Test
    public void tappingADayShowsItsEventOrNone() {
        // Goes back one month, to where the 14th holds an event.
        screen.findViewById(R.id.calendar_left_arrow).performClick();
        assertTrue(Screens.idleUntil(() -> marked(day(-1, 14)), 5000));

        tap(day(-1, 14));
        assertEquals("Pameran Properti Akhir Bulan Mustika Town House", text(R.id._1_txvw_02));
        assertEquals("09:00 - 21:00", text(R.id._1_txvw_03));
        assertEquals(View.VISIBLE, screen.findViewById(R.id._1_lily_03).getVisibility());

        // The 15th has no event, so the event card is hidden and _1_txvw_01 is shown instead.
        tap(day(-1, 15));
        assertEquals(View.GONE, screen.findViewById(R.id._1_lily_03).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id._1_txvw_01).getVisibility());
    }
}
