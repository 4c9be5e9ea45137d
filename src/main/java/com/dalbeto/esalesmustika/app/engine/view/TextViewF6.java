/*
 * Shows a label and value pair of text views with an optional icon, set up from the mocx XML
 * attributes or through setKey and setValue. setValue shows a dash in place of blank, null or -1
 * values, then tells the inherited change listener about the new value while the field is enabled.
 * The static Linkify filters help link runs of digits: one keeps only digits and plus signs in the
 * link target, and the other accepts only matches with five or more digits.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;

import java.util.regex.Matcher;

public class TextViewF6 extends InputFieldView{
    private TextView keyView, valueView;
    private ImageView iconView;

    public TextViewF6(Context context){
        this(context, null);
    }
    /**
     * textSize is read as a plain float, defaulting to 16, and applied to both texts through
     * setTextSize, which treats it as sp. The icon keeps its layout visibility unless an iconSrc
     * resource is given, with -1 meaning none.
     */
    public TextViewF6(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cr_view_textviewf6, this, true);
        this.keyView = findViewById(R.id._1_txvw_01);
        this.valueView = findViewById(R.id._1_txvw_02);
        this.iconView = findViewById(R.id._1_imvw_01);
        TypedArray typedArray;
        // get styling attribute
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.mocx);
        // get Key label attribute
        String labelText = typedArray.getString(R.styleable.mocx_key);
        if (labelText != null) this.keyView.setText(labelText);
        // get Value attribute
        String inputText = typedArray.getString(R.styleable.mocx_value);
        if (inputText != null) this.valueView.setText(inputText);
        // get Text Size attribute
        float textSize = typedArray.getFloat(R.styleable.mocx_textSize, 16f);
        this.keyView.setTextSize(textSize);
        this.valueView.setTextSize(textSize);
        // get IconView source attribute
        int iconSrc = typedArray.getResourceId(R.styleable.mocx_iconSrc, -1);
        if (iconSrc != -1) {
            this.iconView.setImageResource(iconSrc);
            this.iconView.setVisibility(VISIBLE);
        }
        // get Enabled attribute
        String isEnabled = typedArray.getString(R.styleable.mocx_enabled);
        if (isEnabled != null) this.setEnabled(isEnabled.equals("true"));
        // recycle
        typedArray.recycle();
    }

    public TextViewF6 setKey(CharSequence key){
        this.keyView.setText(key);
        return this;
    }
    @Override
    public BaseFieldView reset(){
        return clear();
    }
    /**
     * Clears the base state, then empties the value directly rather than through setTextOrDash. A
     * cleared field therefore shows nothing instead of a dash, and no listener is told.
     */
    public TextViewF6 clear(){
        super.reset();
        this.valueView.setText("");
        return this;
    }
    /**
     * The listener gets the value as passed, not the text shown: setValue("-1") displays a dash
     * but reports -1. Nothing is reported while the field is disabled, and exceptions or errors
     * from the listener are swallowed.
     */
    public TextViewF6 setValue(CharSequence value){
        CharSequence keyText = this.keyView.getText();
        setTextOrDash(this.valueView, value.toString());
        if (changeListener != null && isEnabled()) try{
            changeListener.onValueChanged(this, keyText, value);
        }catch (Exception | Error x){}
        return this;
    }

    public final int getInputType() {
        return valueView.getInputType();
    }
    @Override
    public CharSequence getKey(){
        return keyView.getText();
    }
    @Override
    public CharSequence getValue(){
        return valueView.getText();
    }
    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.valueView.setEnabled(enabled);
        this.valueView.setFocusable(enabled);
        this.valueView.setFocusableInTouchMode(enabled);
    }

    /**
     * Restricts typed characters to those listed; for example, 0123456789 allows only numbers.
     */
    public final void setInputDigits(String digits) {
        valueView.setKeyListener(DigitsKeyListener.getInstance(digits));
    }

    /**
     * Replaces every existing input filter with this single length filter.
     */
    public final void setMaxLength(int maxLength) {
        valueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Builds the link target from only the digits and plus signs of the match, so +1 (555)
     * 010-2345 becomes +15550102345.
     */
    public static final Linkify.TransformFilter digitsTransformFilter =
            new Linkify.TransformFilter() {
                @Override
                public final String transformUrl(final Matcher match, String url) {
                    return Patterns.digitsAndPlusOnly(match);
                }
            };
    // accepts a match only when it contains at least five digits
    public static final Linkify.MatchFilter minDigitsMatchFilter = new Linkify.MatchFilter() {
        @Override
        public final boolean acceptMatch(final CharSequence s, final int start, final int end) {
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
     * Blank or whitespace-only text and the literal strings null and -1 all display as a single
     * dash. For example, both a string of spaces and -1 show a dash, while 0 is shown as is.
     */
    void setTextOrDash(TextView textView, CharSequence text){
        if (
                text.toString().trim().isEmpty() ||
                        text.equals("null") ||
                        text.equals("-1")
                ) textView.setText("-");
        else{
            textView.setText(text);
        }
    }
}
