/*
 * Shows a free-text input field: a TextInputLayout wrapping an edit text. Its label, starting text
 * and enabled state can come from the mocx XML attributes or later from setHint, setText and
 * setEnabled. getKey and getValue expose the hint and the typed text to code that reads fields
 * through InputFieldView. getText gives the same text but reads as empty while the view is hidden.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dalbeto.esalesmustika.R;

public class TextInputFieldView extends InputFieldView{
    private TextInputEditText inputField;
    private TextInputLayout inputLayout;
    private Context context;

    public TextInputFieldView(Context context, @IdRes int id){
        this(context, id, null);
    }
    public TextInputFieldView(
            Context context,
            @IdRes int id,
            AttributeSet attrs
    ){
        // The views must be found before the attributes are applied because setEnabled reaches
        // into inputField. Only the exact enabled value true enables the field, and a null attrs
        // skips every attribute.
        super(context, attrs);
        setId(id);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.cr_view_textinputv7f1, this, true);
        inputField = findViewById(R.id._1_edtx_01);
        inputLayout = findViewById(R.id._1_tily_01);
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

    public TextInputFieldView setText(CharSequence text){
        this.inputField.setText(text);
        return this;
    }
    public TextInputFieldView setHint(CharSequence hintText){
        this.inputLayout.setHint(hintText);
        return this;
    }

    /**
     * Reads the hint of the inner edit field, while setHint writes the hint of inputLayout.
     */
    @Override
    public CharSequence getKey() {
        return this.inputField.getHint();
    }

    /**
     * Returns an empty string whenever the view is not VISIBLE, whether INVISIBLE or GONE, so
     * hidden fields read as blank. getValue returns the raw text regardless.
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

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.inputField.setClickable(clickable);
        this.inputLayout.setClickable(clickable);
    }

    /**
     * Turning off focusability along with enabled keeps a disabled field from taking focus. super
     * records the flag that isEnabled returns.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.inputField.setEnabled(enabled);
        this.inputField.setFocusable(enabled);
        this.inputField.setFocusableInTouchMode(enabled);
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
}
