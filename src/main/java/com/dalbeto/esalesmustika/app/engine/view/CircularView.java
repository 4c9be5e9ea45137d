/*
 * ImageView that paints its drawable as a circle with a colored ring around it and an optional
 * drop shadow. The constructor reads the border and shadow settings from styled attributes. onDraw
 * turns the current drawable into a bitmap and scales it to the smaller side of the canvas. It
 * then fills a border circle, and on top of it a smaller circle with the bitmap through a shader.
 * viewSize is written by onDraw and read by onMeasure, so it stays 0 until the first draw.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalbeto.esalesmustika.R;

@SuppressLint("AppCompatCustomView")
public class CircularView extends ImageView{

	private Paint bitmapPaint, borderPaint;
	private Bitmap sourceBitmap;
	private int viewSize;
	private int borderWidth;

	public CircularView(Context context) {
		this(context, null);
	}

	public CircularView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circularImageViewStyle);
	}

	@SuppressLint("Recycle")
	public CircularView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularView,defStyle, 0);
		boolean hasBorder = typedArray.getBoolean(R.styleable.CircularView_border, true);
		if (hasBorder) {
			// The default border is 4 dp rounded to pixels; at density 2.0 it is 4*2+0.5 = 8.5,
			// truncated to 8.
			int defaultBorderSize = (int) (4 * getContext().getResources().getDisplayMetrics().density + 0.5f);
			setBorderWidth(typedArray.getDimensionPixelOffset(R.styleable.CircularView_border_width, defaultBorderSize));
			setBorderColor(typedArray.getColor(R.styleable.CircularView_border_color, Color.WHITE));
		}

		boolean hasShadow = typedArray.getBoolean(R.styleable.CircularView_shadow, false);
		if (hasShadow) {
			enableShadow();
		}
	}

	private int measureSize(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Exact and at-most specs both take the offered size, so the view fills whatever the
		// parent allows. An unspecified spec falls back to viewSize, which is 0 until the first
		// onDraw.
		if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
			// Use the size given by the parent.
			result = specSize;
		} else {
			result = viewSize; // The size (diameter) of the bitmap
		}

		return result;
	}

	private int measureSizeWithBorder(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
			// Use the size given by the parent.
			result = specSize;
		} else {
			result = viewSize; // The size (diameter) of the bitmap
		}

		// The height is always 2 pixels more than the chosen size; for an exact spec of 100 the
		// view measures 100 wide and 102 tall.
		return result + 2;
	}

	public Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) { // Don't do anything without a proper drawable
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else {// Bitmap doesn't have a source Bitmap, so do the hard work
			// Bitmap.createBitmap rejects zero or negative sizes, so a drawable with no intrinsic
			// size (a color, a shape without one) gets a 1 pixel side, which onDraw scales up. The
			// drawable is drawn once into the new bitmap at that size.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		}
	}

	public void enableShadow() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, borderPaint);
		// The shadow is black, with blur radius 4, offset 2 pixels down. Only borderPaint carries
		// it, so it appears under the border circle only.
		borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		sourceBitmap = drawableToBitmap(getDrawable()); // We're using the ImageView's Bitmap
		if (sourceBitmap == null) {
			return; // This won't work without a proper source Bitmap
		}

		// Uses the smaller canvas side as the diameter. A 200 by 120 canvas gives viewSize 120,
		// and the circle is drawn at the top left, not centered.
		viewSize = canvas.getWidth(); // We're forcing the view to a perfect square
		if(canvas.getHeight() < viewSize){ viewSize = canvas.getHeight();}

		// The bitmap is stretched to a viewSize square without keeping its aspect ratio. With
		// CLAMP and no shader matrix it lines up with the canvas origin, under the circles drawn
		// below.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap,viewSize, viewSize, false);
		BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
		bitmapPaint.setShader(shader);
		// Draw the border circle, then the bitmap
		int radius = (viewSize -(borderWidth*2) )/ 2;
		// With viewSize 100 and borderWidth 8, radius is 42 and the center is (50, 50). The border
		// circle then has radius 42 + 8 - 4 = 46 and the picture circle 38, so the visible ring is
		// 8 pixels wide and both circles stop 4 pixels inside the square.
		canvas.drawCircle(radius + borderWidth,radius + borderWidth, (viewSize - (borderWidth*2)) / 2 + borderWidth - 4.0f, borderPaint);
		canvas.drawCircle(radius + borderWidth,radius + borderWidth,(viewSize - (borderWidth*2)) / 2 - 4.0f,bitmapPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureSize(widthMeasureSpec);
		int height = measureSizeWithBorder(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}


	public void setBorderColor(int color) {
		if (borderPaint != null) {
			borderPaint.setColor(color);
		}
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		// Requests a new layout and a redraw, although measurement never reads borderWidth; only
		// onDraw uses it.
		this.borderWidth = borderWidth;
		requestLayout();
		invalidate();
	}
}
