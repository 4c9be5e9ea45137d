/*
 * SmartImageView that is always exactly as tall as it is wide, keeping the width that the normal
 * measurement chose.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImageView;

@SuppressLint("AppCompatCustomView")
public class SquareImageView extends SmartImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The superclass measures first, so getMeasuredWidth holds its result. A width of 300 then
		// gives a 300 by 300 view, whatever height was measured.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
