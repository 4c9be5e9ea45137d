/*
 * Form field for choosing one value from a fixed set of option strings. It inflates a layout
 * holding a disabled text box, a hint-bearing input layout and a radio group, and adds one radio
 * button per option. A change listener on the group records the chosen label and its id, which
 * `getValue` and `getPosition` later report. Hint text doubles as the field's key.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.engine.logging.DebugLog;

import java.util.ArrayList;

public class TextInputSingleSelectView extends InputFieldView {
    /**
     * Holds the options array as its single entry at index 0.
     */
    private ArrayList<String[]> items;
    private EditText editText;
    private RadioGroup radioGroup;
    private String[] options;
    /**
     * Counter used to give radio buttons ids 0, 1, 2 and so on, in option order.
     */
    private int nextId;
    private TextInputLayout inputLayout;
    /**
     * Stays -1 until a radio button is checked.
     */
    private int position = -1;
    /**
     * Label of the checked radio button, or null before any check.
     */
    private String selectedValue;
    private Context context;

	public TextInputSingleSelectView(Context context, int id, String[] options) {
		this(context, id, options, null);
	}

    public TextInputSingleSelectView(Context context, int id, String[] options, AttributeSet attrs) {
        super(context, attrs);
        setId(id);
		this.items = new ArrayList<>();
		this.items.clear();
		this.items.add(0,options);
        this.context = context;

        // Initialize variables
        this.options = options;
        this.nextId = 0;

        // Inflate and set the layout for the controls
        LayoutInflater.from(context).inflate(R.layout.cr_view_textinputv7f1ss, this, true);

        // Obtains the view
        editText = findViewById(R.id._1_edtx_01);
        inputLayout = findViewById(R.id._1_tily_01);
        radioGroup = findViewById(R.id._1_rdgp_01);
        // The text box starts disabled, so selection happens through the radio buttons, not
        // typing.
        editText.setEnabled(false);

        // Loads defined values if exists
        TypedArray attributes = context.obtainStyledAttributes(
            attrs, R.styleable.mocx
        );

        // Adds radio button
        for (String option : this.options) {
            RadioButton radioButton = new RadioButton(this.context);
            // Because ids start at 0 and follow option order, a checked id equals the option's
            // index. For options {"A","B","C"}, checking "B" sets position to 1.
            radioButton.setId(nextId++);
            radioButton.setText(option);
            radioGroup.addView(radioButton);
        }

        // Sets listener
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds which radio button is selected
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                selectedValue = checkedRadioButton.getText().toString();
                position = checkedId;
            }
        });

        // The TypedArray is recycled once construction is done, as the TypedArray API requires.
        attributes.recycle();
    }

    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getKey());
                // Picking an item writes the chosen option into the text box. It does not update
                // `selectedValue` or `position`.
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editText.setText(options[which]);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        };
    }

    @Override
    public BaseFieldView reset() {
        // Sets a single space, so `getText` afterwards returns " " rather than an empty string.
        editText.setText(" ");
        return super.reset();
    }

    public TextInputSingleSelectView selectPosition(int position) {
        try {
            // Indexes the group's children. An out-of-range index gives a null child, and the
            // resulting exception is logged instead of thrown.
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
            radioButton.setChecked(true);
        } catch (Exception | Error e) {
            DebugLog.error("TextInputF1SS", DebugLog.stackTraceToString(e));
        }
        return this;
    }

    public TextInputSingleSelectView setHint(CharSequence hint) {
        inputLayout.setHint(hint);
        return this;
    }

    @Override
    public CharSequence getKey() {
        // The key is whatever hint was last passed to `setHint`.
        return inputLayout.getHint();
    }
    public int getPosition() {
        return position;
    }

    public CharSequence getText() {
        // A hidden field reports empty text, whatever the text box holds.
        if (getVisibility() == VISIBLE) {
            return editText.getText() == null ? "" : editText.getText();
        } else {
            return "";
        }
    }
    @Override
    public CharSequence getValue() {
        // Returns the checked radio label, not the text box contents. It is empty until a button
        // is checked.
        return (selectedValue == null ? "" : selectedValue);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        editText.setClickable(clickable);
        inputLayout.setClickable(clickable);
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        // Focusability follows the enabled state, so a disabled field cannot take focus by touch
        // or key.
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
    }

    public void setErrorEnabled(boolean enabled) {
        inputLayout.setErrorEnabled(enabled);
    }
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
    }
}
