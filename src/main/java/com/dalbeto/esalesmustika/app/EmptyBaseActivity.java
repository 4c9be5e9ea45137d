package com.dalbeto.esalesmustika.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Base of a screen that makes no backend request: onCreate hands over to init, which sets the
 * content view.
 */
public abstract class EmptyBaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    protected abstract String getLogTag();

    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            init(savedInstanceState);
        } catch (Exception | Error e) {
            Log.e(getLogTag(), Log.getStackTraceString(e));
        }
    }
}
