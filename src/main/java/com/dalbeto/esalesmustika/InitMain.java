/*
 * Startup activity that shows a loading screen, runs database and image-loader setup in a
 * BackgroundTask, and then drives the login-to-home sequence. Setup steps report numbers that
 * onProgressUpdate turns into labels, and onPostExecute starts LoginActivity for a result.
 * onActivityResult reads the request code: a successful login starts HomeActivity. When
 * HomeActivity returns, or login is cancelled, this activity finishes.
 */
package com.dalbeto.esalesmustika;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.database.ApSqliteHelper;
import com.dalbeto.esalesmustika.app.database.DbHandler;
import com.dalbeto.esalesmustika.app.engine.logging.DebugLog;
import com.dalbeto.esalesmustika.app.engine.task.BackgroundTask;
import com.dalbeto.esalesmustika.scope.user.LoginActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class InitMain extends BaseActivity {

    /**
     * Request codes read by onActivityResult; a reply under requestRetry restarts login.
     */
    private final int requestLogin = 1;
    private final int requestHome = 2;
    private final int requestRetry = 3;

    //---- View Declaration ----
    TextView loadingText;
    //--------------------------

    // ------ INIT Method --------
    private void startLogin() {
        try {
            // Waits for a result under requestLogin; the TRIGGER extra names this activity as the
            // starter.
            startActivityForResult(new Intent(this, LoginActivity.class).putExtra("TRIGGER", "InitMain"), requestLogin);

        } catch (Exception e) {
            DebugLog.error("InitMain", DebugLog.stackTraceToString(e));
        }
    }

    private void initDatabase() {
        try {
            // Uses the application context, which outlives this activity. A failure is logged and
            // startup still moves on to login.
            ApSqliteHelper.init(getApplicationContext());
        } catch (Exception e) {
            DebugLog.error("InitMain", DebugLog.stackTraceToString(e));
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before findViewById, and loadingText must be bound before the
        // task posts its first step.
        setContentView(getLayoutId());
        loadingText = findViewById(R.id.txt_lb_1_loading);

        try {
            new BackgroundTask(this, false) {
                @Override
                protected Object doInBackground(Object param) {
                    try {
                        DebugLog.setLevel(2);

                        // Each step number picks a label in onProgressUpdate, so the screen shows what
                        // is being set up before the work starts.
                        postProgress(2);
                        initDatabase();

                        postProgress(5);
                        // Runs inside the task before it returns, so ImageLoader is configured
                        // before onPostExecute opens the login screen.
                        initImageLoader();

                        postProgress(0);
                    } catch (Exception | Error e) {
                        DebugLog.error("InitMain", DebugLog.stackTraceToString(e));
                    }
                    // The result is unused; onPostExecute only moves on to login.
                    return null;
                }

                @Override
                protected void onProgressUpdate(Object step) {
                    try {
                        super.onProgressUpdate(step);

                        // Steps 1, 3 and 4 have labels but are never published from
                        // doInBackground; unknown steps fall to the generic label.
                        switch ((int) step) {
                            case 0:
                                loadingText.setText("Loading . . .");
                                break;
                            case 1:
                                loadingText.setText("Loading Directory");
                                break;
                            case 2:
                                loadingText.setText("Loading Database");
                                break;
                            case 3:
                                loadingText.setText("Loading Messanger");
                                break;
                            case 4:
                                loadingText.setText("Loading Utils");
                                break;
                            case 5:
                                loadingText.setText("Loading External Config");
                                break;
                            default:
                                loadingText.setText("Loading . . .");
                                break;
                        }

                    } catch (Exception | Error e) {
                        DebugLog.error("InitMain", DebugLog.stackTraceToString(e));
                    }
                }

                @Override
                protected void onPostExecute(Object result) {
                    try {
                        // Login starts once setup returns, even when a setup step failed and was
                        // only logged.
                        super.onPostExecute(result);
                        startLogin();
                    } catch (Exception | Error e) {
                        DebugLog.error("InitMain", DebugLog.stackTraceToString(e));
                    }
                }
            }.start();

            // Runs right after the task is started, without waiting for it to finish.
            DbHandler dbHandler = new DbHandler(this);
            dbHandler.printAll();

        } catch (Exception | Error e) {
            // Shows the whole stack trace in a long toast as well as logging it.
            Toast.makeText(getApplicationContext(), DebugLog.stackTraceToString(e), Toast.LENGTH_LONG).show();
            DebugLog.logException(getLogTag(), e);
        }
    }

    @Override
    protected String getLogTag() {
        return "InitMain";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_welcome;
    }

    protected void initImageLoader() {
        try {
            // configures and initializes the shared image loader
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());

            // Image loader configuration; the disk cache is limited to 50 MB (50 * 1024 * 1024 =
            // 52,428,800 bytes).
            config.threadPriority(3);
            // Allows up to 20 loading threads. denyCacheImageMultipleSizesInMemory keeps one
            // decoded size per image in the memory cache, and disk cache files are named by an MD5
            // hash of the image URI.
            config.threadPoolSize(20);
            config.denyCacheImageMultipleSizesInMemory();
            config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            config.diskCacheSize(50 * 1024 * 1024);
            // LIFO loads the most recently requested image first. The memory cache may use 30% of
            // the app's available memory.
            config.tasksProcessingOrder(QueueProcessingType.LIFO);
            config.memoryCacheSizePercentage(30);

            // Applies the configuration to the shared singleton that the rest of the app reads
            // through getInstance.
            ImageLoader.getInstance().init(config.build());

        } catch (Exception | Error e) {
            DebugLog.error("InitMain", DebugLog.stackTraceToString(e));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                // Example: RESULT_OK opens HomeActivity under requestHome, and RESULT_CANCELED, as
                // from pressing back, finishes this activity. Any other code, such as
                // RESULT_FIRST_USER, reopens login.
                case requestLogin:
                    if (resultCode == RESULT_OK) {
                        startActivityForResult(new Intent(this, HomeActivity.class).putExtra("TRIGGER", "InitMain"), requestHome);

                    } else if (resultCode == RESULT_CANCELED) {
                        this.finish();
                    } else {
                        startLogin();
                    }
                    break;

                case requestHome:
                    // Whatever HomeActivity returns, this activity finishes, closing the startup
                    // chain.
                    this.finish();
                    break;

                case requestRetry:
                    startLogin();
                    break;

                default:
                    // Unknown request codes also finish this activity.
                    this.finish();
                    break;
            }

        } catch (Exception | Error e) {
            DebugLog.error("InitMain", DebugLog.stackTraceToString(e));
        }
    }

}
