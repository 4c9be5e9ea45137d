/*
 * Collects the filter for a weekly-plan report download and hands it to the listener supplied by
 * LaporanListActivity. The user picks a period (month and year) with MonthYearPicker, then a week
 * code M0 to M4. The week code fills the from and until fields with fixed day ranges of that
 * month, and the user picks a sales name from the spinner. Saving parses the period back into a
 * Calendar and submits the week code, two-digit month, four-digit year and sales name in that
 * order. The period must be chosen before the week code, because the date ranges are computed from
 * it.
 */
package com.dalbeto.esalesmustika.scope.laporan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.scope.plan.MonthYearPicker;
import com.dalbeto.esalesmustika.scope.plan.WeeklyPlanActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FilterOptionDialog extends DialogFragment {
    /**
     * Set by newInstance, or taken from the host when the system recreated the dialog. The
     * spinner is filled from salesList, and listener receives the submitted filter.
     */
    List<WeeklyPlanActivity.PlanFilterItem> salesList;
    LaporanListActivity.ReportFilterListener listener;

    public static FilterOptionDialog newInstance(List<WeeklyPlanActivity.PlanFilterItem> salesList, LaporanListActivity.ReportFilterListener listener) {
        FilterOptionDialog dialog = new FilterOptionDialog();
        dialog.listener = listener;
        dialog.salesList = salesList;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.lp_download_laporan, container, false);
    }

    /**
     * Digits in the pattern are not pattern letters, so they are copied as written: "1-MM-yy"
     * gives "1-" plus month and year. A bad pattern is logged and returns "".
     */
    public String formatDate(long millis, String format) {
        String date = "";

        try {
            date = new SimpleDateFormat(format).format(millis);
        } catch (Exception | Error e) {
            Log.e(FilterOptionDialog.class.getSimpleName(), Log.getStackTraceString(e));
        }

        return date;
    }

    EditText periodeEdit;
    EditText dateTypeEdit;
    EditText dateFromEdit;
    EditText dateUntilEdit;
    Spinner salesSpinner;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must be a LaporanListActivity, or this cast throws.
        LaporanListActivity activity = (LaporanListActivity) getActivity();
        // Recreated by the system (e.g. after a rotation) through the no-argument constructor:
        // the listener and salesList come from the host, no list yet meaning an empty list.
        if (listener == null) {
            listener = activity.reportListener;
            salesList = activity.salesList != null ? activity.salesList : new ArrayList<WeeklyPlanActivity.PlanFilterItem>();
        }
        periodeEdit = view.findViewById(R.id.periodeEditText);
        dateTypeEdit = view.findViewById(R.id.dateTypeEditText);
        dateFromEdit = view.findViewById(R.id.dateFromEditText);
        dateUntilEdit = view.findViewById(R.id.dateUntilEditText);
        salesSpinner = view.findViewById(R.id.salesListSpinner);
        Button saveButton = view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is refused only when both date fields are empty; one filled field is
                // enough.
                if (dateFromEdit.getText().toString().isEmpty() &&
                        dateUntilEdit.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Select Date.", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Calendar calendar = Calendar.getInstance();
                    try {
                        // The period text is parsed in the same "MMMM yyyy" shape the picker
                        // writes. If parsing fails, the calendar keeps the current time, so the
                        // current month and year are sent.
                        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
                        Date date = format.parse(periodeEdit.getText().toString().trim());

                        calendar.setTimeInMillis(date.getTime());
                    } catch (Exception | Error e) {

                    }
                    // The order matches what LaporanListActivity's listener reads: week code, "MM"
                    // month, "yyyy" year, selected sales name.
                    listener.submit(dateTypeEdit.getText().toString(),
                            formatDate(calendar.getTimeInMillis(), "MM"),
                            formatDate(calendar.getTimeInMillis(), "yyyy"),
                            salesSpinner.getSelectedItem().toString());
                    dismiss();
                }
            }
        });

        Button dateSpinnerBtn = view.findViewById(R.id.periodeButton);
        dateSpinnerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MonthYearPicker picker = new MonthYearPicker(getActivity());
                picker.build(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes month name and year in the shape that the save and week handlers
                        // parse back with "MMMM yyyy".
                        periodeEdit.setText(picker.getSelectedMonthName() + " " + picker.getSelectedYear());
                    }
                }, null);
                picker.show();
            }
        });

        Button dateTypeBtn = view.findViewById(R.id.dateTypeButton);
        dateTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Minggu ke-");
                // The index the user picks is used both to fetch the code from this array and as
                // the case in the switch below.
                final String[] weekCodes = {"M0", "M1", "M2", "M3", "M4"};
                builder.setItems(weekCodes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The period is required first, because the from and until dates are
                        // derived from it.
                        if (periodeEdit.getText().toString().trim().isEmpty()) {
                            Toast.makeText(getActivity(), "Please Select Periode.", Toast.LENGTH_SHORT)
                                    .show();
                            dialog.dismiss();
                        } else {
                            dateTypeEdit.setText(weekCodes[which]);
                            dialog.dismiss();
                            Calendar calendar = Calendar.getInstance();
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
                                Date date = format.parse(periodeEdit.getText().toString().trim());

                                calendar.setTimeInMillis(date.getTime());
                            } catch (Exception | Error e) {

                            }
                            // Each week code maps to fixed days of the period month: M1 is days 1
                            // to 7, M2 is 8 to 14, M3 is 15 to 21 and M4 is 22 to 25. For a period
                            // in month 05, M2 gives "8-05-yy" and "14-05-yy".
                            switch (which) {
                                case 0:
                                    // M0 steps back one month before formatting, so it covers days
                                    // 26 to 30 of the previous month. For a period in month 01,
                                    // both the month and the two-digit year come from the December
                                    // before.
                                    calendar.add(Calendar.MONTH, -1);
                                    dateFromEdit.setText(formatDate(calendar.getTimeInMillis(), "26-MM-yy"));
                                    dateUntilEdit.setText(formatDate(calendar.getTimeInMillis(), "30-MM-yy"));
                                    break;
                                case 1:
                                    dateFromEdit.setText(formatDate(calendar.getTimeInMillis(), "1-MM-yy"));
                                    dateUntilEdit.setText(formatDate(calendar.getTimeInMillis(), "7-MM-yy"));
                                    break;
                                case 2:
                                    dateFromEdit.setText(formatDate(calendar.getTimeInMillis(), "8-MM-yy"));
                                    dateUntilEdit.setText(formatDate(calendar.getTimeInMillis(), "14-MM-yy"));
                                    break;
                                case 3:
                                    dateFromEdit.setText(formatDate(calendar.getTimeInMillis(), "15-MM-yy"));
                                    dateUntilEdit.setText(formatDate(calendar.getTimeInMillis(), "21-MM-yy"));
                                    break;
                                case 4:
                                    dateFromEdit.setText(formatDate(calendar.getTimeInMillis(), "22-MM-yy"));
                                    dateUntilEdit.setText(formatDate(calendar.getTimeInMillis(), "25-MM-yy"));
                                    break;
                            }
                        }
                    }
                });
                builder.show();
            }
        });

        if (salesList != null) {
            // Entry 0 is always "All", followed by the sales names in list order. With no sales the
            // spinner holds "All" alone.
            String[] names = new String[salesList.size() + 1];
            names[0] = "All";
            for (int i = 0; i < salesList.size(); i++) {
                names[i + 1] = salesList.get(i).getName();
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            salesSpinner.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the superclass step, the window is widened to the full screen width with height
        // wrapped to the content, and the changed attributes are written back to the window.
        ViewGroup.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) lp);
    }
}
