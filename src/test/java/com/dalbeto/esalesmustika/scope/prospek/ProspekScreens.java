package com.dalbeto.esalesmustika.scope.prospek;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserProfile;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the prospect tests share: the seeded users, the prospect list's rows and its row menu. */
public final class ProspekScreens {

    /** How long a test waits for the app and the stand-in (the first calls load many classes). */
    public static final long WAIT = 30000;

    private ProspekScreens() {
    }

    public static void signInSales() {
        signIn("SA0001", "Budi Santoso", "sales@mail.example", 1, "SA");
    }

    public static void signInManager() {
        signIn("SM0001", "Siti Rahmawati", "manager@mail.example", 2, "SA.MGR");
    }

    /** Stores a login as LoginActivity does, with the role the login answer gives. */
    private static void signIn(String userId, String name, String email, long level, String role) {
        UserProfile profile = new UserProfile();
        profile.setUserId(userId);
        profile.setName(name);
        profile.setEmail(email);
        profile.setLevel(level);
        profile.setSecRole(role);
        profile.setLoginStatus(1);
        profile.setImei("356938035643809");
        UserSession.getInstance().saveUser(profile.toValues(), true);
    }

    /** The prospect list as the home tile opens it, once its rows have come. */
    public static SalesListProspekActivity openList() {
        SalesListProspekActivity list = Robolectric.buildActivity(SalesListProspekActivity.class).setup().get();
        ListView rows = list.findViewById(R.id._1_lsvw_11);
        Screens.idleUntil(() -> rows.getAdapter() != null && !ids(rows).isEmpty(), WAIT);
        return list;
    }

    /** The ProspectIDs the list shows, in order (the blank footer left out). */
    public static List<String> ids(AdapterView<?> rows) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            if (item instanceof JsonRecord) {
                ids.add(((JsonRecord) item).getString("ProspectID"));
            }
        }
        return ids;
    }

    public static int position(AdapterView<?> rows, String prospectId) {
        return ids(rows).indexOf(prospectId);
    }

    /** The row view the list's adapter draws for the prospect. */
    public static View row(AdapterView<?> rows, String prospectId) {
        return rows.getAdapter().getView(position(rows, prospectId), null, (ViewGroup) rows);
    }

    /** Taps the row's menu button and returns the popup menu's list (its visible items). */
    public static ListView openRowMenu(Activity activity, AdapterView<?> rows, String prospectId) throws Exception {
        ListView list = (ListView) rows;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.getChildAt(position(rows, prospectId) - list.getFirstVisiblePosition());
        row.findViewById(R.id._1_bttn_01).performClick();
        Screens.idle(100);
        List<View> windows = windows();
        return find(windows.get(windows.size() - 1), ListView.class);
    }

    /** The titles of the popup menu's items. */
    public static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    public static void pick(ListView menu, String title) {
        int position = titles(menu).indexOf(title);
        menu.performItemClick(null, position, menu.getAdapter().getItemId(position));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> type = Class.forName("android.view.WindowManagerGlobal");
        Object global = type.getMethod("getInstance").invoke(null);
        Field views = type.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(global));
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
