/*
 * Abstract base for the form field views: a RelativeLayout that keeps its own enabled flag, which
 * isEnabled reads back, and a small per-field state made of an object plus key and value strings.
 * reset clears that state and returns the view for chaining, and subclasses override reset and
 * setEnabled and chain to these versions.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseFieldView extends RelativeLayout {
    public static final String CONTROL_CHAR_1 = Character.toString((char) 17);
    public static final String CONTROL_CHAR_2 = Character.toString((char) 18);

    private Object object;
    public String keyString, valueString;

    /**
     * Starts true, so a field counts as enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public BaseFieldView(Context context){
        super(context);
    }
    public BaseFieldView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public BaseFieldView reset(){
        this.object=null;
        this.keyString=null;
        this.valueString=null;
        return this;
    }
    public Object getObject() {
        return object;
    }
    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
    }


}
