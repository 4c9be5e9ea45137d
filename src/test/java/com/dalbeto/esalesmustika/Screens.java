package com.dalbeto.esalesmustika;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.dalbeto.esalesmustika.app.database.ApSqliteHelper;
import com.dalbeto.esalesmustika.scope.user.LoginActivity;
import com.dalbeto.esalesmustika.scope.user.UserProfile;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests and the start share: a fresh database, waiting for the app, following screens. */
public final class Screens {

    private Screens() {
    }

    /**
     * FileProvider keeps the storage roots it first saw in a static cache, while each Robolectric
     * test has its own storage folder: forget them, as a fresh app process has none.
     */
    public static void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Gives this test's application a fresh database, as a new install has. */
    public static void freshDatabase() throws Exception {
        Field instance = ApSqliteHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ApSqliteHelper.init(RuntimeEnvironment.getApplication());
    }

    /** Signs the seeded sales user in, as LoginActivity stores a login. */
    public static UserProfile signIn(String userId, String name, String email, long level) {
        UserProfile profile = new UserProfile();
        profile.setUserId(userId);
        profile.setName(name);
        profile.setEmail(email);
        profile.setLevel(level);
        profile.setLoginStatus(1);
        profile.setImei("356938035643809");
        UserSession.getInstance().saveUser(profile.toValues(), true);
        return UserSession.getInstance().getCurrentUser();
    }

    /** Types the email and password on a new login screen and presses Sign In. */
    public static LoginActivity typeAndSignIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_et_1_email)).setText(email);
        ((EditText) login.findViewById(R.id.txt_et_2_password)).setText(password);
        login.findViewById(R.id.btn_1_signin).performClick();
        return login;
    }

    /** Runs the main looper (and lets background work finish) until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public static void idle(long millis) {
        idleUntil(() -> false, millis);
    }

    /** The next activity the given one started (waiting for it), or null. */
    public static Intent nextStarted(Activity activity, long timeoutMillis) {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /** Starts the activity of the intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }
}
