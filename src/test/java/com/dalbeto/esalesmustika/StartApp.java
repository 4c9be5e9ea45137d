package com.dalbeto.esalesmustika;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start (not a test; the default test run leaves it out): starts the backend stand-in,
 * launches InitMain in Robolectric, follows each activity it starts, and prints what each screen
 * shows, writing a PNG of it to target/screens/. Steps from -Dsteps ("text:ID=VALUE",
 * "click:ID", "menu:ID" (options menu), "nav:ID" (drawer menu), "item:ID=POSITION" (a row of a
 * list), "spinner:ID=POSITION", "dtext:VALUE" (the first field of the dialog shown), "tap:TEXT"
 * (the clickable view that shows the text, e.g. a stock table cell), "back",
 * separated by ";") are done on the top screen, or on its dialog when one shows, once the app is
 * idle; a dialog's buttons are button1 (positive), button2 (negative) and button3.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Deque<Activity> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private int shown;
    private int toasts;

    @Test
    public void start() throws Exception {
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        stack.push(Robolectric.buildActivity(InitMain.class).setup().get());
        requestCodes.push(-1);
        show(stack.peek());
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

    private void perform(Activity activity, String step) {
        String[] parts = step.split(":", 2);
        if (parts[0].equals("back")) {
            activity.onBackPressed();
            return;
        }
        String[] target = parts[1].split("=", 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        int id = activity.getResources().getIdentifier(target[0], "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(target[0], "id", "android");
        }
        View view = root.findViewById(id) != null ? root.findViewById(id) : activity.findViewById(id);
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
            case "dtext":
                firstEditText(root).setText(parts[1]);
                break;
            case "tap":
                View shown = withText(root, parts[1]);
                while (!shown.hasOnClickListeners() && shown.getParent() instanceof View) {
                    shown = (View) shown.getParent();
                }
                shown.performClick();
                break;
            default:
                throw new IllegalArgumentException(step);
        }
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

    private EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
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
            Screens.idle(1500);
            Activity top = stack.peek();
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                stack.push(Screens.start(next.intent));
                requestCodes.push(next.requestCode);
                show(stack.peek());
                changed = true;
            } else if (top.isFinishing()) {
                stack.pop();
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
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("\n=== " + activity.getClass().getName());
        if (activity.getTitle() != null) {
            System.out.println("title: " + activity.getTitle());
        }
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getPath());
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            if (text.getText().length() > 0) {
                System.out.println("  [" + name + "] " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + name + "] (" + text.getHint() + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
