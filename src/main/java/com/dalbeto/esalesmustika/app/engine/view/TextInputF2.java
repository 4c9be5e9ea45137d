/*
 * Labelled drop-down input built from an inflated layout holding a label TextView and a Spinner.
 * Items come either as a plain string array or as SpinnerItem objects with a separate label and
 * value, and both are shown through the inner ItemAdapter. getValue reports the selected text
 * while the view is visible, and getObject the selected SpinnerItem's value. Setting items also
 * selects a held pending value, matched against each item's text under a lock.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;

import java.util.ArrayList;

/**
 * Labelled spinner. Can be used with either an array of strings identical
 * for value and display, or a {@link SpinnerItem} collection, where each item
 * associates a label and a value.
 */
public class TextInputF2 extends InputFieldView {

	/**
	 * Guards the reads and clears of pendingValue in both setItem methods.
	 */
	private final Object lock = new Object();

	private Context context;
	private TextView keyView;
	private Spinner spinner;
	/**
	 * Text of an item to select once items are set. It is compared with each item's toString and
	 * cleared on the first match.
	 */
	private String pendingValue;

	public TextInputF2(Context context) {
		this(context, null);
	}

	public TextInputF2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs);
	}

	private void setup(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.cr_view_textinputf3, this /* root */, true);

		keyView = findViewById(R.id._1_txvw_01);
		spinner = findViewById(R.id._1_spnr_01);

		// Reads the label text and an enabled flag given as text. Only the
		// exact text "true" enables; any other text disables, and an absent attribute leaves the
		// state unchanged.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.mocx);

		String key = typedArray.getString(R.styleable.mocx_key);
		if (key != null) {
			keyView.setText(key);
		}

		String enabled = typedArray.getString(R.styleable.mocx_enabled);
		if (enabled != null) {
			setEnabled(enabled.equals("true"));
		}
		typedArray.recycle();
	}

	public TextInputF2 setKey(CharSequence key) {
		keyView.setText(key);
		return this;
	}

	public SpinnerAdapter getAdapter() {
		return spinner.getAdapter();
	}

	@Override
	public CharSequence getKey() {
		return keyView.getText();
	}

	@Override
	public Object getObject() {
		// Needs SpinnerItem entries set through setItem with a list; with an adapter of plain
		// strings, this cast throws ClassCastException. Returns null when nothing is selected, for
		// example with an empty list.
		return spinner.getSelectedItem() == null ? null : ((SpinnerItem) spinner.getSelectedItem()).getValue();
	}

	public AdapterView.OnItemSelectedListener getOnItemSelectedListener() {
		return spinner.getOnItemSelectedListener();
	}

	public int getSelectedItemPosition() {
		return spinner.getSelectedItemPosition();
	}

	@Override
	public CharSequence getValue() {
		// A view that is not visible reports an empty value, and so does a spinner with no
		// selection. Otherwise the selected item's text is returned, which for a SpinnerItem is
		// its label.
		return getVisibility() == View.VISIBLE ? spinner.getSelectedItem() == null ? "" : spinner.getSelectedItem()
				.toString() : "";
	}

	public void setAdapter(ArrayAdapter<String> adapter) {
		// Installs the adapter without looking at pendingValue, unlike setItem.
		spinner.setAdapter(adapter);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The label also loses focusability when disabled; the spinner is only enabled or
		// disabled.
		keyView.setEnabled(enabled);
		keyView.setFocusable(enabled);
		keyView.setFocusableInTouchMode(enabled);
		spinner.setEnabled(enabled);
	}

	/**
	 * Sets the items and selects the pending value, if any.
	 */
	public void setItem(ArrayList<SpinnerItem> items) {
		// The new adapter is installed before the search, so matching runs over these items. For
		// items labelled A, B, C and pending value B, position 1 is selected and the pending value
		// is cleared. Without a match, the value stays pending for the next setItem call.
		spinner.setAdapter(new ItemAdapter(context, items));
		synchronized (lock) {
			if (pendingValue != null) {
				for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
					if (spinner.getAdapter().getItem(i).toString().equals(pendingValue)) {
						spinner.setSelection(i);
						spinner.invalidate();
						pendingValue = null;
						break;
					}
				}
			}
		}
	}

	/**
	 * Sets the items and selects the pending value, if any.
	 */
	public void setItem(String[] data) {
		// Same matching as the list form, but against the array strings themselves.
		spinner.setAdapter(new ItemAdapter(context, data));
		synchronized (lock) {
			if (pendingValue != null) {
				for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
					if (spinner.getAdapter().getItem(i).toString().equals(pendingValue)) {
						spinner.setSelection(i);
						spinner.invalidate();
						pendingValue = null;
						break;
					}
				}
			}
		}
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		spinner.setOnItemSelectedListener(listener);
	}

	public void setSelection(int position) {
		spinner.setSelection(position);
	}

	@SuppressLint("ViewHolder")
	class ItemAdapter extends BaseAdapter {

		private String[] stringItems;
		private ArrayList<SpinnerItem> items;
		private Context context;
		private int mode = 0;

		public ItemAdapter(Context context, ArrayList<SpinnerItem> items) {
			this.context = context;
			this.items = items;
			mode = 2;
		}

		public ItemAdapter(Context context, String[] data) {
			this.context = context;
			this.stringItems = data;
			mode = 1;
		}

		@Override
		public int getCount() {
			return (mode == 1) ? stringItems.length : items.size();
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call, ignoring convertView, using the drop-down row
			// layout. getView below does the same with the layout for the closed spinner.
			final TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.ext_spinner_item_11,
					parent, false);
			switch (mode) {
			case 1:
				textView.setText(stringItems[position]);
				break;
			case 2:
				textView.setText(items.get(position).label);
				break;
			}
			// The single-line limits are applied in a posted runnable, so they take effect only
			// after this method has returned the row.
			textView.post(new Runnable() {

                @Override
                public void run() {
                    textView.setSingleLine(true);
                    textView.setMaxLines(1);
                }
            });
			return textView;
		}

		@Override
		public Object getItem(int position) {
			return (mode == 1) ? stringItems[position] : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so ids cannot tell items apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.ext_simple_dropdown_11,
					parent, false);
			switch (mode) {
			case 1:
				textView.setText(stringItems[position]);
				break;
			case 2:
				textView.setText(items.get(position).label);
				break;
			}
			
			textView.post(new Runnable() {
			
			    @Override
			    public void run() {
			        textView.setSingleLine(true);
			        textView.setMaxLines(1);
			    }
			});
			return textView;
		}
	}
	
	/**
	 * Pairs a display label with an arbitrary value. toString returns the label, which setItem
	 * matches against pendingValue and getValue returns.
	 */
	public static class SpinnerItem {
		Object value;
		
		/**
		 * The id starts at -1 and is only stored; nothing in this class reads it.
		 */
		long id = -1;
		String label = "";

		public Object getValue() {
			return value;
		}

		public final void setId(long id) {
			this.id = id;
		}

		public final void setValue(Object value) {
			this.value = value;
		}

		public final void setLabel(String label) {
			this.label = label;
		}

		@Override
        public String toString() {
	        return label;
        }
	}

}
