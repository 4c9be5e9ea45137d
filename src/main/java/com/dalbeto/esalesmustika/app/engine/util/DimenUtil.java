/*
 * Converts density-independent pixels to whole pixels using the screen's display metrics.
 */
package com.dalbeto.esalesmustika.app.engine.util;

import android.content.Context;
import android.util.TypedValue;

public class DimenUtil {

    /** Density-independent pixels to pixels on this screen. */
    public static int dpToPx(Context context, int dp) {
        // The cast truncates: at density 1.5, 3 dp gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
