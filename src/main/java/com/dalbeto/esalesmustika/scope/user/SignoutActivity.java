/*
 * Signs the current user out: init sends their email to the logout endpoint under calling code 1.
 * On a "200 OK" reply, onFetchResult clears the app cache, deletes local database data, closes the
 * shared SQLite helper, finishes the task's activities and opens InitMain. A reply with another
 * message shows a timeout toast and closes only this screen.
 */
package com.dalbeto.esalesmustika.scope.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalbeto.esalesmustika.InitMain;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.ApiClient;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.database.ApSqliteHelper;
import com.dalbeto.esalesmustika.app.database.DbHandler;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;

public class SignoutActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.lp_activation_account;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        // The content is an empty RelativeLayout, not the layout from getLayoutId, so the screen
        // stays blank while the request runs.
        RelativeLayout mainLayout = new RelativeLayout(this);
        setContentView(mainLayout);

        Bundle params = new Bundle();
        params.putString("Email", UserSession.getInstance().getCurrentUser().getEmail());
        fetchData(1, ApiClient.getInstance().logout(params), true);
    }

    @Override
    protected void onFetchResult(int callingCode, ApiResult result, String status) {
        super.onFetchResult(callingCode, result, status);

        // A non-zero result code is ignored, which leaves this screen open with nothing shown.
        if(callingCode == 1 && result.getCode() == 0) {
            if(result.getMessage().equals("200 OK")) {
                try {
                    Log.v("ActivationUserActivity", "Logout Result - " + result.getData().toString());
                    MyApplication.getInstance().clearAppCache();
                    DbHandler dbh = new DbHandler(getApplicationContext());
                    dbh.deleteAll();
                    // The session's own connection still reads the database file deleted above.
                    ApSqliteHelper.getInstance().close();
                    finishAffinity();
                } catch (Exception | Error e) {
                    Log.e(getLogTag(), Log.getStackTraceString(e));
                } finally {
                    // Runs in finally, so InitMain opens after any "200 OK" reply, even when the
                    // cleanup above throws.
                    startActivity(new Intent(SignoutActivity.this, InitMain.class));
                }
            }
            else {
                Log.e("ActivationUserActivity", "Logout Result - " + result.getData().toString() + " Error code [" + status + "]");
                Toast.makeText(getApplicationContext(), "Connection timeout, please try Again!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected String getLogTag() {
        return "ActivationUserActivity";
    }
}
