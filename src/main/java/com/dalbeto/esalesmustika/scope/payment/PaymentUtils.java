/*
 * Helpers shared by the calculator and payment screens: input watchers that format amounts and
 * percentages while the user types, hiding the soft keyboard, setting a font from the assets and
 * making random transaction ids.
 */
package com.dalbeto.esalesmustika.scope.payment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PaymentUtils {
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Keeps only the digits of the field and groups them by thousands with commas as the user
     * types, e.g. "1500000" shows as "1,500,000"; callers strip the commas before using the value.
     * The caret is put at the end after each rewrite. Each field needs its own watcher.
     */
    public static TextWatcher rupiahWatcher(final EditText editText) {
        return new TextWatcher() {
            private boolean editing;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing) {
                    return;
                }
                String digits = s.toString().replaceAll("[^0-9]", "");
                String grouped = digits.isEmpty() ? ""
                        : new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigInteger(digits));
                if (!grouped.equals(s.toString())) {
                    editing = true;
                    editText.setText(grouped);
                    editText.setSelection(grouped.length());
                    editing = false;
                }
            }
        };
    }

    /**
     * Lets the field hold a percentage: digits with one "." as decimal point and at most two
     * decimals, not above 100. A keystroke that would break this is undone.
     */
    public static TextWatcher percentWatcher(final EditText editText) {
        return new TextWatcher() {
            private boolean editing;
            private String previous = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!editing) {
                    previous = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing) {
                    return;
                }
                String text = s.toString().replaceAll("[^0-9.]", "");
                int point = text.indexOf('.');
                if (point >= 0) {
                    String decimals = text.substring(point + 1).replace(".", "");
                    if (decimals.length() > 2) {
                        decimals = decimals.substring(0, 2);
                    }
                    text = (point == 0 ? "0" : text.substring(0, point)) + "." + decimals;
                }
                if (!text.isEmpty() && new BigDecimal(text.endsWith(".") ? text + "0" : text).compareTo(HUNDRED) > 0) {
                    text = previous;
                }
                if (!text.equals(s.toString())) {
                    editing = true;
                    editText.setText(text);
                    editText.setSelection(text.length());
                    editing = false;
                }
            }
        };
    }

    /** Hides the soft keyboard shown for the view's window; a null view is ignored. */
    public static void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Sets the font at assetPath (under assets/, e.g. "fonts/dokuregular.ttf") on the view. */
    public static void applyFont(Context context, TextView view, String assetPath) {
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
    }

    /** A random id of the given number of digits, e.g. for a transaction id. */
    public static String randomId(int length) {
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            id.append(RANDOM.nextInt(10));
        }
        return id.toString();
    }
}
