/*
 * Callback that receives a numeric result code and an Intent carrying the result data.
 */
package com.dalbeto.esalesmustika.scope.prospek.adapter;

import android.content.Intent;

public interface ResultListener {

	void onResult(int resultCode, Intent data);
}
