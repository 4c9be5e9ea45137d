/*
 * Shows a read-only text field filled by choosing one string from a list dialog. items, the labels
 * offered in the dialog, comes from the first row whenever the constructor or setData fills
 * dataRows; the other rows can carry related data. Focusing the field or pressing its button opens
 * the dialog. Picking an entry writes its label, records its index for getPosition and notifies an
 * optional OnItemSelectedListener, while cancelling reports that nothing was selected.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;

import java.util.ArrayList;

public class ListPickerFieldView extends InputFieldView{
	private TextInputEditText inputField;
	private TextInputLayout inputLayout;
	private Button pickerButton;
	private Context context;
	private String[] items;
	private ArrayList<String[]> dataRows;
	private ImageView iconView;
	private AdapterView.OnItemSelectedListener itemSelectedListener;
	/**
	 * Stays -1 until the user picks an item; reset sets it back.
	 */
	private int selectedIndex = -1;

	public ListPickerFieldView(Context context, @IdRes int id, String[] items) {
		this(context, id, items, null);
	}
	/**
	 * items becomes row 0 of dataRows. The views are looked up before the XML attributes are
	 * applied because setEnabled reaches into inputField and pickerButton; only the exact enabled
	 * value true enables the field.
	 */
	public ListPickerFieldView(Context context, @IdRes int id, String[] items, AttributeSet attrs) {
		super(context, attrs);
		setId(id);
		this.dataRows = new ArrayList<String[]>();
		this.context = context;
		this.items = items;
		dataRows.add(0, this.items);
		LayoutInflater.from(context).inflate(R.layout.cr_view_textinputv7f1dd, this, true);
		this.inputField = findViewById(R.id._1_edtx_01);
		this.inputLayout = findViewById(R.id._1_tily_01);
		this.pickerButton = findViewById(R.id._1_bttn_01);
		this.iconView = findViewById(R.id._1_imvw_01);
		this.iconView.setVisibility(VISIBLE);
		this.pickerButton.setFocusable(false);
		// With no key listener the text cannot be typed, so it changes only through the dialog,
		// setText or reset.
		this.inputField.setKeyListener(null);
		this.inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});
		// Gaining focus simulates a button click, so entering the field opens the list at once.
		this.inputField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) pickerButton.callOnClick();
			}
		});
		this.pickerButton.setOnClickListener(getOnClickListener());
		TypedArray typedArray;
		// get styling attribute
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.mocx);
		// get Key label attribute
		String labelText = typedArray.getString(R.styleable.mocx_key);
		if (labelText != null) this.inputLayout.setHint(labelText);
		// get Value attribute
		String inputText = typedArray.getString(R.styleable.mocx_value);
		if (inputText != null) this.inputField.setText(inputText);
		// get Enabled attribute
		String isEnabled = typedArray.getString(R.styleable.mocx_enabled);
		if (isEnabled != null) this.setEnabled(isEnabled.equals("true"));
		// recycle
		typedArray.recycle();
	}

	/**
	 * Empties the text, the labels and the data rows, forgets the selection, and then clears the
	 * base fields. A dialog opened afterwards lists nothing until setData is called.
	 */
	@Override
	public BaseFieldView reset(){
		inputField.setText("");
		items = new String[0];
		dataRows = new ArrayList<String[]>();
		selectedIndex = -1;
		return super.reset();
	}
	public ListPickerFieldView setText(CharSequence text){
		this.inputField.setText(text);
		return this;
	}
	/**
	 * data must hold at least one row, since its first row becomes the dialog labels. The rows are
	 * copied into the existing dataRows list, and selectedIndex and the shown text are left as
	 * they are. For example, data [[Red, Blue], [R, B]] offers Red and Blue, and row 1 holds a
	 * value for each label at the same column.
	 */
	public ListPickerFieldView setData(ArrayList<String[]> data){
		this.items = data.get(0);
		this.dataRows.clear();
		this.dataRows.addAll(data);
		return this;
	}
	@Deprecated
	public String getCell(int row, int column){
		try{
			return getDataRows().get(row)[column];
		}catch(Exception | Error e){
			return "";
		}
	}

	public ListPickerFieldView setHint(CharSequence hintText){
		this.inputLayout.setHint(hintText);
		return this;
	}

	@Override
	public CharSequence getKey() {
		return this.inputLayout.getHint();
	}

	/**
	 * Index into items of the last pick. Text set through setText leaves it unchanged.
	 */
	public int getPosition(){
		return this.selectedIndex;
	}

	/**
	 * Returns an empty string whenever the field is not VISIBLE, so hidden fields read as blank.
	 * getValue returns the raw text regardless.
	 */
	public CharSequence getText() {
		return (this.getVisibility() == VISIBLE)?
				(this.inputField.getText() == null)?"":this.inputField.getText():
				"";
	}

	@Override
	public CharSequence getValue() {
		return this.inputField.getText();
	}

	/**
	 * Returns the field's own list. Changes made to it are seen by getCell until reset swaps in a
	 * new list.
	 */
	public ArrayList<String[]> getDataRows(){
		return dataRows;
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		this.inputField.setClickable(clickable);
		this.inputLayout.setClickable(clickable);
	}

	/**
	 * Also toggles focusability and the picker button, so a disabled field cannot open the list.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.inputField.setEnabled(enabled);
		this.inputField.setFocusable(enabled);
		this.inputField.setFocusableInTouchMode(enabled);
		this.pickerButton.setEnabled(enabled);
	}

	public void setHintAnimationEnabled(boolean enabled){
		this.inputLayout.setHintAnimationEnabled(enabled);
	}
	public void setHintEnabled(boolean enabled){
		this.inputLayout.setHintEnabled(enabled);
	}

	/**
	 * Each click builds a fresh dialog from the current items and titles it with the hint, so
	 * setData or reset takes effect the next time the list opens.
	 */
	private OnClickListener getOnClickListener(){
		callOnClick();
		return new OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getKey());
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into items. The listener receives a null parent, the
						// clicked view, that index and an id of 0.
						inputField.setText(items[which]);
						selectedIndex = which;
						if (itemSelectedListener != null)
							itemSelectedListener.onItemSelected(null, v, which, 0L);
						dialog.dismiss();
					}
				});
				// The back key or an outside touch cancels the dialog and reports
				// onNothingSelected, leaving the text and selectedIndex as they were.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (itemSelectedListener != null) itemSelectedListener.onNothingSelected(null);
					}
				});
				builder.show();
			}
		};
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener){
		this.itemSelectedListener = itemSelectedListener;
	}
}
