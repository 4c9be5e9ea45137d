/*
 * Labelled single-line text field with an optional icon, built from an inflated layout and
 * configured from styled attributes. reset and clear both empty the field after the base reset.
 * Two shared Linkify filters serve number-like links: one accepts only matches holding at least
 * five digits, and the other reduces a match to digits and plus signs.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;

import java.util.regex.Matcher;

public class TextInputF6 extends InputFieldView {

	/**
	 * Accepts a match only if it contains at least 5 digits.
	 */
    public static final Linkify.MatchFilter minDigitsFilter = new Linkify.MatchFilter() {
    	// Counts digits only, skipping other characters, and returns as soon as the fifth is
    	// found. For example, "12-34-5" is accepted, while "123-4" has four digits and is not.
    	public final boolean acceptMatch(CharSequence s, int start, int end) {
    		int digitCount = 0;
    
    		for (int i = start; i < end; i++) {
    			if (Character.isDigit(s.charAt(i))) {
    				digitCount++;
    				if (digitCount >= 5) {
    					return true;
    				}
    			}
    		}
    		return false;
    	}
    };
    
    /**
	 * Reduces a match to its digits and '+' signs.
	 */
    public static final Linkify.TransformFilter digitsOnlyTransform = new Linkify.TransformFilter() {
        public final String transformUrl(final Matcher match, String url) {
            return Patterns.digitsAndPlusOnly(match);
        }
    };

	private TextView keyView;
	private EditText valueEdit;
	private ImageView iconView;

	public TextInputF6(Context context) {
		this(context, null);
	}

	public TextInputF6(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs);
	}

	private void setup(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.cr_view_textinputf6, this /* root */, true);

		keyView = findViewById(R.id._1_txvw_01);
		valueEdit = findViewById(R.id._1_edtx_01);
		iconView = findViewById(R.id._1_imvw_01);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.mocx);

		String key = typedArray.getString(R.styleable.mocx_key);
		if (key != null) {
			keyView.setText(key);
		}

		String value = typedArray.getString(R.styleable.mocx_value);
		if (value != null) {
			valueEdit.setText(value);
		}

		// The size defaults to 16 and goes to setTextSize, which reads it as scaled pixels; label
		// and field always share it.
		float size = typedArray.getFloat(R.styleable.mocx_textSize, 16);
		keyView.setTextSize(size);
		valueEdit.setTextSize(size);
				
		// -1 marks an absent icon. The icon view is made visible only when a resource is given;
		// otherwise it keeps its layout visibility.
		int icon = typedArray.getResourceId(R.styleable.mocx_iconSrc, -1);
		if(icon != -1) {
			iconView.setImageResource(icon);
			iconView.setVisibility(View.VISIBLE);
		}
		
		String enabled = typedArray.getString(R.styleable.mocx_enabled);
		if (enabled != null) {
			setEnabled(enabled.equals("true"));
		}
		typedArray.recycle();
	}
	
	@Override
	public BaseFieldView reset() {
		return clear();
	}

	public TextInputF6 clear() {
		// Calls super.reset rather than reset, since reset here delegates back to clear and would
		// recurse without end.
		super.reset();
		valueEdit.setText("");
		return this;
	}

	public final int getInputType() {
		return valueEdit.getInputType();
	}
	
	@Override
	public CharSequence getKey() {
		return keyView.getText();
	}

	@Override
	public CharSequence getValue() {
		return valueEdit.getText();
	}

	@Override
	public boolean isEnabled() {
	    return super.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the edit field follows the flag; the label and the icon are left as they are.
		valueEdit.setEnabled(enabled);
		valueEdit.setFocusable(enabled);
		valueEdit.setFocusableInTouchMode(enabled);
	}

	public final void setInputDigits(String digits) {
		// Replaces the key listener with one that accepts only the characters in digits.
		valueEdit.setKeyListener(DigitsKeyListener.getInstance(digits));
	}

    public final void setMaxLength(int length) {
        // Replaces the whole filter array with one length filter, so any filter set earlier is
        // dropped and the text is limited to length characters.
        valueEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
    }
}
