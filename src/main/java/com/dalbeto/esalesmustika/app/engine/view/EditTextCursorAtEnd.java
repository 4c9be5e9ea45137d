/*
 * Text input that moves the cursor back to the end of its text whenever the selection changes. A
 * tap or arrow key therefore cannot place the cursor elsewhere or select a range.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

public class EditTextCursorAtEnd extends TextInputEditText {
	public EditTextCursorAtEnd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextCursorAtEnd(Context context) {
		super(context);
	}

	public EditTextCursorAtEnd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Keeps the cursor at the end of the text
	@Override
	protected void onSelectionChanged(int start, int end) {
		// Ignores start and end and collapses any selection to a caret after the last character.
		this.setSelection(getText().length());
	}
}
