/*
 * Table cell for stock data, inflated from a layout with a title, a value text and a status text
 * inside a sized container. Setters fill the three texts through a shared filter that shows
 * placeholder values as blank. Other methods switch the container between a red error style and a
 * green normal style, and adjust the cell's dimensions.
 */
package com.dalbeto.esalesmustika.app.engine.view.table;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.engine.view.BaseFieldView;

public class TableStockCellView extends BaseFieldView {
    private TextView textView;
    private TextView statusView;
    private TextView titleView;
    LinearLayout container;
    RelativeLayout sizeLayout;


    public TableStockCellView(Context context) {
        this(context, null);
    }

    public TableStockCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cr_table_stock, this, true);
        container = findViewById(R.id._1_lily_01);
        sizeLayout = findViewById(R.id._1_rely_01);
        titleView = findViewById(R.id._1_txvw_01);
        textView = findViewById(R.id._1_txvw_02);
        statusView = findViewById(R.id._1_txvw_03);
    }

	public void setSize(int width, int height) {
		// Replaces the sizing layout's params with new RelativeLayout params of exactly this width
		// and height. Any rules or margins set on the old params are discarded.
		sizeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}

	void setTextOrEmpty(TextView textView, CharSequence text) {
		// Text that trims to empty, or equals "null" or "-1", is shown as blank. For example, "  "
		// and "-1" both clear the view, while "0" is displayed.
		if (text.toString().trim().isEmpty() || text.equals("null") || text.equals("-1")) {
			textView.setText("");
		} else {
			textView.setText(text);
		}
    }

    public void setErrorStyle() {
		// Red background, and the container is disabled while in error style.
		container.setBackgroundColor(Color.parseColor("#FFFF0006"));
		container.setEnabled(false);
    }
    public void setNormalStyle() {
        // Green background, and the container is enabled again.
        container.setBackgroundColor(Color.parseColor("#FF68C769"));
		container.setEnabled(true);
	}
    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }
    @Override
    public void setEnabled(boolean enabled) {
        // Only the title view follows the enabled state. The value and status views are left
        // unchanged.
        super.setEnabled(enabled);
		titleView.setEnabled(enabled);
		titleView.setFocusable(enabled);
		titleView.setFocusableInTouchMode(enabled);
    }
    public void setHeight(int height) {
		// Sets a minimum only, so content taller than this height still expands the cell, unlike
		// `setSize`.
		sizeLayout.setMinimumHeight(height);
    }

	public void setText(CharSequence text) {
        if (textView != null) {
			setTextOrEmpty(textView, text);
        }
    }
    public void setTextStatus(CharSequence text) {
        if (statusView != null) {
			setTextOrEmpty(statusView, text);
        }
    }
    public void setTitle(CharSequence text) {
        if (titleView != null) {
			setTextOrEmpty(titleView, text);
        }
    }
    public void setWidth(int width) {
		// Sets a minimum width, so wider content can still grow the cell.
		sizeLayout.setMinimumWidth(width);
    }
}
