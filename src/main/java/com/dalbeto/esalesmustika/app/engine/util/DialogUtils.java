/*
 * Makes a progress dialog non-cancelable and sets its message to a fixed loading text; the caller
 * still has to show it.
 */
package com.dalbeto.esalesmustika.app.engine.util;

import android.app.ProgressDialog;

public class DialogUtils {
	public static void configureLoading(ProgressDialog progressDialog) {
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");
	}
}
