package com.dalbeto.esalesmustika;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * The app's start (not a test; the default test run leaves it out): starts the backend stand-in,
 * launches InitMain in Robolectric, follows each activity it starts, and prints what each screen
 * shows once the app's requests have answered (its dialogs and popups, a WebView's text, and what
 * it hands to other apps), writing a PNG of it to target/screens/. Steps from -Dsteps, separated
 * by ";", are done on the top screen, or on its dialog or popup when one shows, once the app is
 * idle: "text:ID=VALUE", "click:ID", "menu:ID" (options or popup menu), "nav:ID" (drawer menu),
 * "item:ID=POSITION" (a row of a list), "spinner:ID=POSITION", "dtext:VALUE" (the first field of
 * the dialog shown), "tap:TEXT" (the view that shows the text: a cell, a tab, a row of a popup's
 * or a dialog's list), "date:YYYY-MM-DD" (sets and confirms the date picker shown), "pick:FILE"
 * (answers the picker the screen started with that image), "start:CLASS&KEY=VALUE&KEY=int:N"
 * (starts an activity of the app with extras, as `am start` does), "reopen" (starts InitMain again
 * over the same stored data) and "back". An ID acts on the tab or page shown; "ID#2" is the
 * second view with that id. A dialog's buttons are button1 (positive), button2 (negative) and
 * button3.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi") // a phone's screen
public class StartApp {

    private final Deque<Activity> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private int shown;
    private int toasts;
    private int downloaded;
    private long quietSince;
    /** The last intent for another app, which `pick:` answers. */
    private ShadowActivity.IntentForResult outside;

    @Test
    public void start() throws Exception {
        Backend.start();
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open(Robolectric.buildActivity(InitMain.class).setup().get(), -1);
        follow();
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty() && !stack.isEmpty()) {
                System.out.println("\n>>> " + step.trim());
                int before = shown;
                perform(stack.peek(), step.trim());
                follow();
                if (shown == before && !stack.isEmpty()) {
                    show(stack.peek());
                }
            }
        }
        Backend.stop();
    }

    private void perform(Activity activity, String step) throws Exception {
        String[] parts = step.split(":", 2);
        switch (parts[0]) {
            case "back":
                activity.onBackPressed();
                return;
            case "reopen":
                for (Activity open : stack) {
                    open.finish();
                    close(open);
                }
                stack.clear();
                requestCodes.clear();
                open(Robolectric.buildActivity(InitMain.class).setup().get(), -1);
                return;
            case "start":
                startScreen(activity, parts[1].split("&"));
                return;
            case "pick":
                File image = new File(parts[1]);
                Files.copy(image.toPath(), new File(activity.getCacheDir(), image.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                shadowOf(activity).receiveResult(outside.intent, Activity.RESULT_OK,
                        new Intent().setData(Uri.parse("content://gallery.example/" + image.getName())));
                return;
            default:
        }
        List<View> windows = windows(activity);
        View top = windows.get(windows.size() - 1);
        if (parts[0].equals("dtext")) {
            firstOf(EditText.class, top).setText(parts[1]);
            return;
        }
        if (parts[0].equals("date")) {
            String[] date = parts[1].split("-");
            firstOf(DatePicker.class, top).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,
                    Integer.parseInt(date[2]));
            top.findViewById(android.R.id.button1).performClick();
            return;
        }
        if (parts[0].equals("tap")) {
            View shown = null;
            for (int i = windows.size() - 1; i >= 0 && shown == null; i--) {
                shown = withText(windows.get(i), parts[1]);
            }
            tap(shown, parts[1]);
            return;
        }
        String[] target = parts[1].split("=", 2);
        String[] name = target[0].split("#", 2);
        int id = activity.getResources().getIdentifier(name[0], "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(name[0], "id", "android");
        }
        if (parts[0].equals("menu") && popupPick(top, id)) {
            return;
        }
        View view = withId(windows, id, name.length > 1 ? Integer.parseInt(name[1]) : 0);
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (view == null && !parts[0].equals("menu") && !parts[0].equals("nav")) {
            System.out.println("  (no view " + target[0] + " shows)");
            return;
        }
        switch (parts[0]) {
            case "text":
                ((EditText) view).setText(target[1]);
                break;
            case "click":
                view.performClick();
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(id);
                break;
            case "nav":
                navigate(activity.getWindow().getDecorView(), id);
                break;
            case "item":
                tapRow(view, Integer.parseInt(target[1]));
                break;
            case "spinner":
                while (!(view instanceof Spinner)) {
                    view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
                }
                ((Spinner) view).setSelection(Integer.parseInt(target[1]));
                break;
            default:
                throw new IllegalArgumentException(step);
        }
    }

    /** Starts an activity of the app by its class's simple name, as `am start` does, with its extras. */
    private void startScreen(Activity activity, String[] spec) throws Exception {
        Intent intent = null;
        for (ActivityInfo info : activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + spec[0])) {
                intent = new Intent().setClassName(activity, info.name);
            }
        }
        for (int i = 1; i < spec.length; i++) {
            String[] extra = spec[i].split("=", 2);
            if (extra[1].startsWith("int:")) {
                intent.putExtra(extra[0], Integer.parseInt(extra[1].substring(4)));
            } else {
                intent.putExtra(extra[0], extra[1]);
            }
        }
        open(Screens.start(intent), -1);
    }

    /**
     * Puts a started screen on top and shows it once its requests have answered. The request code
     * is the app's, or -1 for a screen the host started (no result goes back).
     */
    private void open(Activity activity, int requestCode) throws Exception {
        stack.push(activity);
        requestCodes.push(requestCode);
        settle();
        show(activity);
    }

    /**
     * The windows of the top screen that show, its own first, then its dialogs and popups, topmost
     * last.
     */
    private List<View> windows(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        windows.add(decor);
        for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(window);
            if (root == decor) {
                windows.subList(1, windows.size()).clear();
            } else if (root.getVisibility() == View.VISIBLE) {
                windows.add(root);
            }
        }
        return windows;
    }

    /**
     * The view with the id in the topmost window holding one that shows: the given one (1, 2, ...)
     * in the order of the screen, or else the first that is on screen (the tab or page shown).
     */
    private View withId(List<View> windows, int id, int number) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(windows.get(i), id, found);
            for (View view : found) {
                if (number == 0 && view.getGlobalVisibleRect(new Rect())) {
                    return view;
                }
            }
            if (!found.isEmpty()) {
                return found.get(Math.max(number, 1) - 1);
            }
        }
        return null;
    }

    private void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** Clicks the view that shows the text: its clickable parent, or its row in a list, a popup's or a dialog's. */
    private void tap(View shown, String text) {
        while (shown != null) {
            if (shown.hasOnClickListeners() || shown.isClickable()) {
                shown.performClick();
                return;
            }
            if (shown.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) shown.getParent();
                int position = list.getPositionForView(shown);
                list.performItemClick(shown, position, list.getItemIdAtPosition(position));
                return;
            }
            shown = shown.getParent() instanceof View ? (View) shown.getParent() : null;
        }
        System.out.println("  (nothing to tap shows \"" + text + "\")");
    }

    /** Picks the item with the id of the popup menu shown, if one shows. */
    private boolean popupPick(View window, int id) {
        AdapterView<?> list = firstOf(AdapterView.class, window);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof MenuItem && ((MenuItem) list.getItemAtPosition(i)).getItemId() == id) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                return true;
            }
        }
        return false;
    }

    private View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private <T extends View> T firstOf(Class<T> type, View view) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = firstOf(type, ((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean navigate(View view, int itemId) {
        if (view instanceof NavigationView && ((NavigationView) view).getMenu().findItem(itemId) != null) {
            return ((NavigationView) view).getMenu().performIdentifierAction(itemId, 0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (navigate(((ViewGroup) view).getChildAt(i), itemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void tapRow(View list, int position) {
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            View row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
            return;
        }
        RecyclerView recycler = (RecyclerView) list;
        View row = recycler.getLayoutManager().findViewByPosition(position);
        if (row.hasOnClickListeners()) {
            row.performClick();
            return;
        }
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Follows started and finished activities until the app rests. */
    private void follow() throws Exception {
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            settle();
            Activity top = stack.peek();
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() == null) {
                outside = next;
                System.out.println("\n>>> to another app: " + describe(next.intent, "\n    "));
                changed = true;
            } else if (next != null) {
                open(Screens.start(next.intent), next.requestCode);
                changed = true;
            } else if (top.isFinishing()) {
                stack.pop();
                close(top);
                int requestCode = requestCodes.pop();
                System.out.println("\n<<< " + top.getClass().getSimpleName() + " finished");
                if (!stack.isEmpty() && requestCode >= 0) {
                    ShadowActivity finished = shadowOf(top);
                    shadowOf(stack.peek()).receiveResult(top.getIntent(), finished.getResultCode(),
                            finished.getResultIntent());
                }
                changed = true;
            }
        }
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        while (downloads.getRequestCount() > downloaded) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(downloaded++));
            System.out.println("\n>>> to the download manager: " + request.getUri() + " -> "
                    + request.getDestination() + " (" + request.getTitle() + ")");
        }
    }

    /** Takes a finished screen's window away, as the system does. */
    private void close(Activity finished) {
        finished.getWindowManager().removeViewImmediate(finished.getWindow().getDecorView());
    }

    /**
     * Whether the app's requests have answered: no thread of it has waited on a socket for the last
     * half second.
     */
    private boolean answered() {
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : trace) {
                if (frame.getClassName().startsWith("sun.nio.ch.NioSocketImpl")
                        && (frame.getMethodName().equals("read") || frame.getMethodName().equals("connect"))) {
                    quietSince = 0;
                    return false;
                }
            }
        }
        if (quietSince == 0) {
            quietSince = System.currentTimeMillis();
        }
        return System.currentTimeMillis() - quietSince > 500;
    }

    /** An intent for another app: its action, type, data and extras (a chooser's intent inside). */
    private String describe(Intent intent, String indent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
            Object value = extras.get(key);
            text.append(indent).append(key).append(": ").append(value instanceof Intent ? describe((Intent) value, indent + "  ")
                    : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return text.toString();
    }

    /** Runs the app until its requests have answered. */
    private void settle() {
        quietSince = 0;
        Screens.idleUntil(this::answered, 30000);
    }

    /** Prints the screen and its windows and writes its PNG; the caller has let its requests answer. */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        // Drawn twice, a second apart: the first frame starts Glide's fade-in over a placeholder
        // (a TransitionDrawable timed by the clock, which stands still here), the second shows its end.
        // Drawn before the text is printed, so that a pager a tab has scrolled shows the same page in both.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        bitmap.eraseColor(Color.TRANSPARENT);
        root.draw(new Canvas(bitmap));
        System.out.println("\n=== " + activity.getClass().getName());
        if (activity.getTitle() != null) {
            System.out.println("title: " + activity.getTitle());
        }
        print(root);
        List<View> windows = windows(activity);
        for (View window : windows.subList(1, windows.size())) {
            System.out.println("window:");
            print(window);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getPath());
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE
                || view.getParent() instanceof ViewPager && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A resource's id carries its package in the top byte; ids given in code (setId(1)) name no resource.
            String name = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
            if (text.getText().length() > 0) {
                System.out.println("  [" + name + "] " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + name + "] (" + text.getHint() + ")");
            }
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            System.out.println("  [web] " + (web.getLastLoadDataWithBaseURL() != null
                    ? Html.fromHtml(web.getLastLoadDataWithBaseURL().data, Html.FROM_HTML_MODE_COMPACT).toString().replace("\uFFFC", "").trim()
                    : web.getLastLoadedUrl()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
