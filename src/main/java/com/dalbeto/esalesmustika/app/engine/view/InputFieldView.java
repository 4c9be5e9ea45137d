/*
 * Adds key and value accessors that return null until a subclass overrides them, plus a listener
 * field that subclasses notify with the field, its key and the new value.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.content.Context;
import android.util.AttributeSet;

public abstract class InputFieldView extends BaseFieldView{
	protected ValueChangeListener changeListener;

	public InputFieldView(Context context){
		super(context);
	}
	public InputFieldView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public CharSequence getKey(){
		return null;
	}
	public CharSequence getValue(){
		return null;
	}

	public interface ValueChangeListener {
		public void onValueChanged(InputFieldView inputFieldView,
								   CharSequence key,
								   CharSequence newValue);
	}
}
