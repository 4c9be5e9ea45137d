/*
 * Shows a read-only date field that is filled only through a DatePickerDialog. Focusing the text
 * or pressing the picker button opens the dialog, and the chosen date is written back as text
 * using the supplied SimpleDateFormat. When a minDateSource field is given, its current text is
 * parsed with this field's format and used as the dialog's earliest date, which lets two fields
 * form a start and end date pair. Key and value are the layout's hint and the edit text, and
 * label, value and enabled state can also come from the mocx XML attributes.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DatePickerFieldView extends InputFieldView {
	private EditText editText;
	private TextInputLayout inputLayout;
	private Button pickerButton;
	private ImageView iconView;
	private Context context;
	private final SimpleDateFormat dateFormat;
	private DatePickerFieldView minDateSource;
	
	public DatePickerFieldView(Context context, @IdRes int id, SimpleDateFormat dateFormat) {
		this(context, id, dateFormat, null, null);
	}
	public DatePickerFieldView(Context context, @IdRes int id, SimpleDateFormat dateFormat, DatePickerFieldView minDateSource) {
		this(context, id, dateFormat, minDateSource, null);
	}
	/**
	 * Views are looked up before the attributes are applied because setEnabled below reaches into
	 * editText and pickerButton. When attrs is null, no attribute is found and each optional step
	 * is skipped.
	 */
	public DatePickerFieldView(Context context, @IdRes int id, SimpleDateFormat dateFormat, DatePickerFieldView minDateSource, AttributeSet attrs) {
		super(context, attrs);
		setId(id);
		this.context = context;
		this.dateFormat = dateFormat;
		this.minDateSource = minDateSource;
		LayoutInflater.from(context).inflate(R.layout.cr_view_textinputv7f1dd, this, true);
		this.editText = findViewById(R.id._1_edtx_01);
		this.inputLayout = findViewById(R.id._1_tily_01);
		this.pickerButton = findViewById(R.id._1_bttn_01);
		this.iconView = findViewById(R.id._1_imvw_01);
		this.iconView.setVisibility(VISIBLE);
		this.iconView.setImageResource(R.drawable.ic_date_range_gray_24dp);
		// The button never takes focus itself. It only reacts to clicks, including the simulated
		// click from the focus listener below.
		this.pickerButton.setFocusable(false);

		this.pickerButton.setOnClickListener(getOnClickListener());
		// With no key listener the text cannot be typed, so it changes only through the picker,
		// setText or clear.
		this.editText.setKeyListener(null);
		this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});
		// Gaining focus simulates a button click, so tapping or moving into the field opens the
		// date dialog at once.
		this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) pickerButton.callOnClick();
			}
		});

		TypedArray typedArray;
		// get styling attribute
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.mocx);
		// get Key label attribute
		String labelText = typedArray.getString(R.styleable.mocx_key);
		if (labelText != null) this.inputLayout.setHint(labelText);
		// get Value attribute
		String inputText = typedArray.getString(R.styleable.mocx_value);
		if (inputText != null) this.editText.setText(inputText);
		// get Enabled attribute
		String isEnabled = typedArray.getString(R.styleable.mocx_enabled);
		// Only the exact string true enables the field; any other given value disables it.
		if (isEnabled != null) this.setEnabled(isEnabled.equals("true"));
		// recycle
		typedArray.recycle();
	}

	/**
	 * Only empties the text; the base object, keyString and valueString are left untouched.
	 */
	@Override
	public BaseFieldView reset(){
		return clear();
	}
	public DatePickerFieldView setText(CharSequence text){
		this.editText.setText(text);
		return this;
	}
	public DatePickerFieldView clear(){
		this.editText.setText("");
		return this;
	}
	public DatePickerFieldView setHint(CharSequence hintText){
		this.inputLayout.setHint(hintText);
		return this;
	}

	@Override
	public CharSequence getKey() {
		return this.inputLayout.getHint();
	}

	/**
	 * Returns an empty string whenever the field is not VISIBLE, whether INVISIBLE or GONE, so
	 * hidden fields read as blank. getValue below returns the raw text regardless of visibility.
	 */
	public CharSequence getText() {
		return (this.getVisibility() == VISIBLE)?
				(this.editText.getText() == null)?"":this.editText.getText():
				"";
	}

	@Override
	public CharSequence getValue() {
		return this.editText.getText();
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		this.editText.setClickable(clickable);
		this.inputLayout.setClickable(clickable);
	}

	/**
	 * Also toggles focusability and the picker button, so a disabled field can neither be focused
	 * into the dialog nor clicked open. super records the flag that isEnabled returns.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.editText.setEnabled(enabled);
		this.editText.setFocusable(enabled);
		this.editText.setFocusableInTouchMode(enabled);
		this.pickerButton.setEnabled(enabled);
	}

	public void setErrorEnabled(boolean enabled){
		this.inputLayout.setErrorEnabled(enabled);
	}
	public void setHintAnimationEnabled(boolean enabled){
		this.inputLayout.setHintAnimationEnabled(enabled);
	}
	public void setHintEnabled(boolean enabled){
		this.inputLayout.setHintEnabled(enabled);
	}

	/**
	 * Each click builds a new dialog preset to today's date in the default time zone, then decides
	 * from minDateSource whether to show it.
	 */
	private OnClickListener getOnClickListener(){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
				DatePickerDialog datePickerDialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener(){
							@Override
							public void onDateSet(DatePicker view, int year, int month, int dayOfMonth){
								Calendar calendar = Calendar.getInstance();
								calendar.set(year, month, dayOfMonth);
								editText.setText( dateFormat.format(calendar.getTime()) );
							}
						},
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE)
				);
				// If the source field is empty, a toast naming its key is shown and no dialog
				// opens. If this field's format cannot parse the source text, no dialog opens and
				// nothing is shown. Otherwise dates before the parsed source date cannot be
				// picked.
				boolean showPicker = true;
				if(	minDateSource != null ){
					if ( minDateSource.getValue().toString().isEmpty() ){
						Toast.makeText(
								context,
								"Please Input "+minDateSource.getKey(), Toast.LENGTH_SHORT)
								.show();
						showPicker = false;
					}else try{
						datePickerDialog.getDatePicker().setMinDate( dateFormat.parse( minDateSource.getValue().toString() ).getTime() );
					}catch(Exception e){
						showPicker = false;
					}
				}
				if (showPicker) datePickerDialog.show();
			}
		};
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
	}
}
