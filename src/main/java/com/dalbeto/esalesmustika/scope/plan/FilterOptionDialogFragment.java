/*
 * Lets the user choose a start and end date in a dialog, checks each pick against fixed
 * day-of-month rules, and on Filter asks WeeklyPlanActivity.PlanRepository.fetchPlans for the
 * plans in that range. Each accepted pick keeps three forms of its date in fields: a Date for the
 * ordering check, a "dd MMMM yyyy" label for display and a "yyyy-MM-dd" parameter for the request.
 * An end date can only be accepted after a start date, because its check compares against
 * startDate. When the fetch answers, the callback writes the items, the range text and both
 * parameters into the host activity and closes the dialog.
 */
package com.dalbeto.esalesmustika.scope.plan;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dialog that lets the user pick a start and end date for the weekly plan list and pushes the
 * result into the hosting WeeklyPlanActivity, which it casts getActivity() to.
 */
public class FilterOptionDialogFragment extends DialogFragment {

    public FilterOptionDialogFragment() {
        // Required empty public constructor
    }

    public static FilterOptionDialogFragment newInstance() {
        return new FilterOptionDialogFragment();
    }

    /**
     * The two text fields also serve as the "date chosen" flags that applyFilter tests, so
     * clearing their text is enough to block filtering.
     */
    EditText dateFromField, dateUntilField;
    /**
     * Set only by an accepted start pick and never cleared, so after a reset an end pick is still
     * checked against the last start that was chosen.
     */
    Date startDate;
    Spinner salesSpinner;
    /**
     * The labels are the display text joined into the activity's range line, and the params are
     * the yyyy-MM-dd strings sent to fetchPlans and copied into the activity; all four stay null
     * until a valid pick sets them.
     */
    String startDateLabel, endDateLabel, startDateParam, endDateParam;
    List<WeeklyPlanActivity.PlanFilterItem> salesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_filter_option_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Button filterButton = view.findViewById(R.id.filterButton);
        Button resetButton = view.findViewById(R.id.resetButton);

        dateFromField = view.findViewById(R.id.dateFromEditText);
        dateUntilField = view.findViewById(R.id.dateUntilEditText);

        Button dateFromButton = view.findViewById(R.id.dateFromButton);
        Button dateUntilButton = view.findViewById(R.id.dateUntilButton);

        salesSpinner = view.findViewById(R.id.salesListSpinner);
        salesSpinner.setVisibility(View.GONE);

        // Allowed start days of the month; the raw list holds Integer values, so contains with the
        // autoboxed day from Calendar matches by value. For example the 8th passes, while the 9th
        // only shows a toast and changes nothing.
        final List allowedStartDays = new ArrayList();
        allowedStartDays.add(26);
        allowedStartDays.add(1);
        allowedStartDays.add(8);
        allowedStartDays.add(15);
        allowedStartDays.add(22);

        dateFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date; inside the listener the parameters year, month
                // and dayOfMonth shadow these locals.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);

                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar choosed = Calendar.getInstance();
                        // Only the date fields are set and the current time of day stays, so
                        // startDate and the end Date carry the time at which each pick was made.
                        choosed.set(year, month, dayOfMonth);

                        if (!allowedStartDays.contains(choosed.get(Calendar.DAY_OF_MONTH))) {
                            Toast.makeText(getActivity(), "Tanggal awal harus 1/8/15/22/26", Toast.LENGTH_LONG).show();
                        } else {
                            Date date = choosed.getTime();
                            startDate = date;
                            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", new Locale("ID_id"));
                            // The DB format is what applyFilter sends to fetchPlans and stores in
                            // the activity; the "dd MMMM yyyy" text is only shown.
                            SimpleDateFormat formatterDB = new SimpleDateFormat("yyyy-MM-dd");
                            dateFromField.setText(formatter.format(date));
                            // Clearing the end text forces a new end pick after every new start,
                            // since applyFilter will not run while that field is empty;
                            // endDateLabel and endDateParam keep their old values until that pick.
                            dateUntilField.setText("");
                            startDateLabel = formatter.format(date);
                            startDateParam = formatterDB.format(date);
                        }
                    }
                }, year, month, dayofmonth).show();
            }
        });

        // Allowed end days; the last day of the month is accepted by the separate check below.
        final List allowedEndDays = new ArrayList();
        allowedEndDays.add(7);
        allowedEndDays.add(14);
        allowedEndDays.add(21);
        allowedEndDays.add(25);

        dateUntilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);

                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar choosed = Calendar.getInstance();
                        choosed.set(year, month, dayOfMonth);

                        // getActualMaximum gives the real length of the chosen month. Example: 30
                        // April passes because lastDateOfMonth is 30, while 30 March is refused
                        // because March has 31 days.
                        int lastDateOfMonth = choosed.getActualMaximum(Calendar.DAY_OF_MONTH);
                        int chosenDay = choosed.get(Calendar.DAY_OF_MONTH);

                        // the last day of the chosen month is always a valid end date
                        if (!allowedEndDays.contains(chosenDay) && chosenDay != lastDateOfMonth) {
                            Toast.makeText(getActivity(), "Tanggal akhir harus 7/14/21/25/Akhir bulan", Toast.LENGTH_LONG).show();
                        } else {
                            Date date = choosed.getTime();
                            // The end must fall strictly after startDate; if no start has been
                            // chosen, startDate is null and the pick is refused with a toast.
                            if (startDate != null && startDate.before(date)) {
                                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", new Locale("ID_id"));
                                SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
                                SimpleDateFormat formatterDB = new SimpleDateFormat("yyyy-MM-dd");
                                int startDay = Integer.parseInt(dayFormatter.format(startDate));
                                Log.e("FilterOptionDialogFragment", "Tanggal awal " + startDay);
                                dateUntilField.setText(formatter.format(date));
                                endDateLabel = formatter.format(date);
                                endDateParam = formatterDB.format(date);
                            } else {
                                Toast.makeText(getActivity(), "Tanggal Akhir tidak boleh lebih awal dari Tanggal Awal", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, year, month, dayofmonth).show();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(filterButton);
            }
        });

        // Only the visible text is cleared; startDate and the stored labels and params remain, but
        // applyFilter stops at its empty-field check until both dates are picked again.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFromField.setText("");
                dateUntilField.setText("");
            }
        });

        // Builds the spinner entries with "All" at position 0 and each sales name after it, so
        // spinner position i corresponds to salesList.get(i - 1); with a null or empty list, "All"
        // is the only entry.
        if (salesList != null && salesList.size() > 0) {
            String[] salesStringList = new String[salesList.size() + 1];
            salesStringList[0] = "All";
            for (int i = 0; i < salesList.size(); i++) {
                salesStringList[i + 1] = salesList.get(i).getName();
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, salesStringList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            salesSpinner.setAdapter(adapter);
        }
        else
        {
            String arr[] = {"All"};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item,arr);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            salesSpinner.setAdapter(adapter);
        }
    }

    /**
     * Disables the given button for the length of the request so repeated taps do not start
     * overlapping fetches; each path that ends the request enables it again.
     */
    void applyFilter(final Button button)
    {
        button.setEnabled(false);

        salesSpinner.getSelectedItemPosition();
        String email = "";

        String startDateFilter = dateFromField.getText().toString();
        String endDateFilter = dateUntilField.getText().toString();

        // Both fields must hold text; nothing more is checked here, because each field is filled
        // only by a pick that passed its day rules.
        if(startDateFilter.equals("") || endDateFilter.equals("")){
            Toast.makeText(getActivity(), "Mohon pilih tanggal awal dan akhir", Toast.LENGTH_SHORT).show();
            button.setEnabled(true);
        } else {
            WeeklyPlanActivity.PlanRepository.fetchPlans("", email, startDateParam, endDateParam,
                    new WeeklyPlanActivity.ListCallback<List<WeeklyPlanActivity.PlanItem>>() {
                        @Override
                        public void onResult(List<WeeklyPlanActivity.PlanItem> data, boolean success, String errorMessage) {
                            // Success and failure run the same steps, except that failure sets
                            // planItems to null before the adapter refresh; in both cases the
                            // range text and parameters are replaced and the dialog is dismissed.
                            if (success) {
                                ((WeeklyPlanActivity) getActivity()).planItems = data;
                                ((WeeklyPlanActivity) getActivity()).planList.getAdapter().notifyDataSetChanged();
                                ((WeeklyPlanActivity) getActivity()).rangeText.setText(startDateLabel + " - " + endDateLabel);
                                ((WeeklyPlanActivity) getActivity()).startDateParam = startDateParam;
                                ((WeeklyPlanActivity) getActivity()).endDateParam = endDateParam;
                                dismiss();
                            } else {
                                ((WeeklyPlanActivity) getActivity()).planItems = null;
                                ((WeeklyPlanActivity) getActivity()).planList.getAdapter().notifyDataSetChanged();
                                ((WeeklyPlanActivity) getActivity()).rangeText.setText(startDateLabel + " - " + endDateLabel);
                                ((WeeklyPlanActivity) getActivity()).startDateParam = startDateParam;
                                ((WeeklyPlanActivity) getActivity()).endDateParam = endDateParam;
                                dismiss();
                            }
                            // Runs after dismiss as well, so the button is enabled again whatever
                            // the result.
                            button.setEnabled(true);
                        }
                    });

        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, after the dialog window exists, and widens the dialog to full
        // screen width while its height follows its content; getAttributes returns
        // WindowManager.LayoutParams, which is why the cast back succeeds.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }
}
