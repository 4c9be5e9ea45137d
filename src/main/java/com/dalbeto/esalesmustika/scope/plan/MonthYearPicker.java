/*
 * Wraps a month and a year NumberPicker in an AlertDialog. build normalises the requested month
 * and year, attaches the one inflated content view to a new dialog and wires the caller's button
 * listeners. show works only after a build, and the getSelected methods read the pickers' current
 * values. Months are zero-based like Calendar.MONTH, with 0 for January.
 */
package com.dalbeto.esalesmustika.scope.plan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.dalbeto.esalesmustika.R;

import java.util.Calendar;

@SuppressLint("InflateParams")
public class MonthYearPicker {
    private static final String[] SHORT_MONTH_NAMES = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    private static final String[] LONG_MONTH_NAMES = { "January", "February", "March", "April",
            "May", "June", "July", "August", "September", "October", "November", "December" };

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private View contentView;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;
    private int currentMonth;
    private int currentYear;
    private boolean built = false;
    private Activity activity;

    /**
     * The content view is inflated once here and reused by every build call, which takes it
     * from the dialog of an earlier build.
     */
    public MonthYearPicker(Activity activity) {
        this.activity = activity;
        contentView = activity.getLayoutInflater().inflate(R.layout.month_year_picker_view, null);
    }

    public void show() {
        if (built) {
            dialog.show();
        } else {
            throw new IllegalStateException("Build picker before use");
        }
    }

    public void build(int month, int year, DialogInterface.OnClickListener positiveListener,
                      DialogInterface.OnClickListener negativeListener) {
        Calendar calendar = Calendar.getInstance();
        currentMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);
        // Out-of-range values fall back to today: a month of 12 or -5 becomes the current month,
        // and a year outside 1970–2099 becomes the current year. -1 is the explicit "use current"
        // value handled below, so build(-1, 1950, ...) opens on the current month and year.
        if (month > 11 || month < -1) {
            month = currentMonth;
        }

        if (year < 1970 || year > 2099) {
            year = currentYear;
        }

        if (month == -1) {
            month = currentMonth;
        }

        if (year == -1) {
            year = currentYear;
        }

        builder = new AlertDialog.Builder(activity);
        // A view can have only one parent, so on a rebuild the view is first detached from the
        // previous dialog; otherwise the new dialog could not add it.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        builder.setView(contentView);
        monthPicker = contentView.findViewById(R.id.monthNumberPicker);
        monthPicker.setDisplayedValues(SHORT_MONTH_NAMES);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(LONG_MONTH_NAMES.length - 1);
        yearPicker = contentView.findViewById(R.id.yearNumberPicker);
        yearPicker.setMinValue(1970);
        yearPicker.setMaxValue(2099);
        // The ranges are set before the values, so a normalised month and year always fall inside
        // the bounds, for example year 2024 within 1970–2099.
        monthPicker.setValue(month);
        yearPicker.setValue(year);
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // values change by scrolling rather than by typing.
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        builder.setTitle(activity.getString(R.string.alert_dialog_title));
        builder.setPositiveButton(activity.getString(R.string.positive_button_text), positiveListener);
        builder.setNegativeButton(activity.getString(R.string.negative_button_text), negativeListener);
        built = true;
        dialog = builder.create();
    }

    public void build(DialogInterface.OnClickListener positiveListener,
                      DialogInterface.OnClickListener negativeListener) {
        build(-1, -1, positiveListener, negativeListener);
    }

    /**
     * Reads the picker directly, so it returns the live value and needs an earlier build; with a
     * value of 2 it returns 2, and getSelectedMonthName returns "March".
     */
    public int getSelectedMonth() {
        return monthPicker.getValue();
    }

    public String getSelectedMonthName() {
        return LONG_MONTH_NAMES[monthPicker.getValue()];
    }

    public int getSelectedYear() {
        return yearPicker.getValue();
    }
}
