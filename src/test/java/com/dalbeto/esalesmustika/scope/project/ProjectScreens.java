package com.dalbeto.esalesmustika.scope.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dalbeto.esalesmustika.InitMain;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.user.UserProfile;
import com.dalbeto.esalesmustika.scope.user.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the project screens' tests share: a signed-in sales user, the projects as the list passes them, taps. */
public final class ProjectScreens {

    private ProjectScreens() {
    }

    /**
     * A fresh install where the app has started (InitMain sets up the image loader) and the seeded
     * sales user is signed in, with the photo link the login stores (the home screen shows it).
     */
    public static void signedIn() throws Exception {
        Screens.freshDatabase();
        UserProfile user = Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
        user.setLinkFoto(files("foto_user.png"));
        UserSession.getInstance().saveUser(user.toValues(), true);
        if (!ImageLoader.getInstance().isInited()) {
            Robolectric.buildActivity(InitMain.class).setup();
            Screens.idleUntil(() -> ImageLoader.getInstance().isInited(), 5000);
        }
    }

    /** The seeded project as the project list passes it on (DATA_PROJECT). */
    public static String project(String kode) throws Exception {
        String[] names = {"MGR", "Mustika Grande Residence", "Cluster hunian asri di Cibubur",
                "MTH", "Mustika Town House", "Town house 2 lantai di Bekasi",
                "MSQ", "Mustika Square", "Ruko dan kios, segera dibuka"};
        for (int i = 0; i < names.length; i += 3) {
            if (names[i].equals(kode)) {
                return new JSONObject().put("Kode", kode).put("NamaProject", names[i + 1]).put("Ket", names[i + 2])
                        .put("LinkFoto", photo(kode)).toString();
            }
        }
        throw new IllegalArgumentException(kode);
    }

    public static String photo(String kode) {
        return files("project_" + kode.toLowerCase() + ".png");
    }

    /** Link to a file the stand-in serves. */
    public static String files(String name) {
        return "http://" + System.getProperty("backend.address") + "/files/" + name;
    }

    public static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Waits until the list shows at least count rows. */
    public static boolean rows(RecyclerView list, int count) {
        return Screens.idleUntil(() -> list.getAdapter() != null && list.getChildCount() >= count, 5000);
    }

    /** A finger tap on the row at the position, as RecyclerItemClickListener sees it. */
    public static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the screen started. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
