/*
 * Robolectric tests drive a project's brochure screen, ActivityDownloadBrosurList, against a local
 * backend that is started once per class; before each test a user is signed in and a fresh file
 * provider is set up. Each test opens the screen for a project code through brochures(), waits for
 * the recycler rows, then uses popupItem to tap a row and pick Download or Share from the popup
 * that appears as the newest window. Download is checked through Robolectric's shadow
 * DownloadManager and toasts, and Share through the chooser intent and the bytes written under the
 * external Downloads folder. One test swaps the backend's /files/ handler to cut a transfer midway
 * and then checks that the next share gets the whole file.
 */
package com.dalbeto.esalesmustika.scope.download;

import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.intent;
import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.project;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.HomeActivity;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.project.ProjectScreens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrochureDownloadTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for all tests of the class; every test below relies on it answering for the
        // project codes it uses.
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        // Runs before every test, so each one begins with a signed-in user and a freshly set up
        // file provider.
        ProjectScreens.signedIn();
        Screens.freshFileProvider();
    }

    private static ActivityDownloadBrosurList brochures(String kode) throws Exception {
        // Puts the same extras that the home grid is checked to send in the first test: the
        // project record for the code, an empty title and the project's photo URL.
        return Screens.start(intent(ActivityDownloadBrosurList.class).putExtra("DATA_PROJECT", project(kode))
                .putExtra("TITLE", "").putExtra("PHOTO_URL", ProjectScreens.photo(kode)));
    }

    /** Taps the row, then the item of the row's popup menu (0 Download, 1 Share). */
    private static void popupItem(RecyclerView list, int row, int item) {
        ProjectScreens.tap(list, row);
        // The popup is not part of the activity's view tree, so WindowManagerGlobal's private
        // mViews list is read by reflection and its last, newest window is taken.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // listIn searches that window depth-first for the menu's ListView.
        ListView menu = listIn(windows.get(windows.size() - 1));
        // Waits up to 2000 ms for both menu entries to be laid out, because getChildAt(item) below
        // needs a real child view; the wait's result is not asserted.
        Screens.idleUntil(() -> menu.getChildCount() == 2, 2000);
        menu.performItemClick(menu.getChildAt(item), item, menu.getItemIdAtPosition(item));
    }

    /**
     * Depth-first search for the first ListView in a view tree; it returns null when there is
     * none, and the loop condition ends at once for a view that is not a ViewGroup.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void homeDownloadTileListsTheProjectsAndAProjectListsItsBrochures() throws Exception {
        HomeActivity home = Screens.start(intent(HomeActivity.class));
        // Clicks the home download tile; the project grid then appears inside the home activity's
        // own layout, so the test polls until it can be found with three children.
        home.findViewById(R.id._1_imvw_04).performClick();
        // A one-element array lets the lambda store the grid it finds, since a lambda can only
        // capture effectively final locals.
        GridView[] grid = new GridView[1];
        assertTrue(Screens.idleUntil(() -> (grid[0] = home.findViewById(R.id._1_grvw_01)) != null
                && grid[0].getChildCount() == 3, 5000));
        // Position 2, the third project, is the one the next lines expect to carry code MGR.
        grid[0].performItemClick(grid[0].getChildAt(2), 2, grid[0].getItemIdAtPosition(2));

        // Waits up to 1000 ms for the activity that the click started.
        Intent opened = Screens.nextStarted(home, 1000);
        assertEquals(ActivityDownloadBrosurList.class.getName(), opened.getComponent().getClassName());
        assertEquals("MGR", new JsonRecord(opened.getStringExtra("DATA_PROJECT")).getString("Kode"));
        assertEquals(ProjectScreens.photo("MGR"), opened.getStringExtra("PHOTO_URL"));

        ActivityDownloadBrosurList screen = Screens.start(opened);
        RecyclerView list = screen.findViewById(R.id.recyclerViewBrosurProject);
        assertTrue(ProjectScreens.rows(list, 3));
        assertEquals("Mustika Grande Residence", screen.getSupportActionBar().getTitle());
        assertEquals("Brosur Mustika Grande : Mustika Grande Residence",
                ((TextView) list.getChildAt(0).findViewById(R.id.textViewRowBrosur)).getText().toString());
        assertEquals("Site Plan : Mustika Grande Residence",
                ((TextView) list.getChildAt(2).findViewById(R.id.textViewRowBrosur)).getText().toString());
        // The empty-state text stays hidden when the project has brochures.
        assertEquals(View.GONE, screen.findViewById(R.id.txvw_brosurEmpty).getVisibility());
    }

    @Test
    public void downloadHandsTheFileToTheDownloadManager() throws Exception {
        // Granting the storage permission first lets Download go straight to the DownloadManager
        // rather than to a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityDownloadBrosurList screen = brochures("MGR");
        RecyclerView list = screen.findViewById(R.id.recyclerViewBrosurProject);
        assertTrue(ProjectScreens.rows(list, 3));

        // Row 0, menu item 0: Download for the first brochure.
        popupItem(list, 0, 0);

        assertEquals("Download is Running!", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = downloads.getRequest(0); // the first download enqueued
        // The request URL keeps the space encoded as %20, while the title and the destination file
        // name below use the plain name.
        assertEquals(Uri.parse(ProjectScreens.files("Brosur%20MGR.pdf")), shadowOf(request).getUri());
        assertEquals("application/pdf", shadowOf(request).getMimeType());
        assertEquals("Brosur MGR.pdf", shadowOf(request).getTitle());
        // The destination must be in the public Downloads directory; comparing File objects built
        // from paths keeps the check independent of the URI form.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Brosur MGR.pdf"),
                new File(shadowOf(request).getDestination().getPath()));
    }

    @Test
    public void downloadWithoutStoragePermissionAsksForItAndTheGrantSaysTryAgain() throws Exception {
        // With the permission denied, choosing Download must request it and enqueue nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityDownloadBrosurList screen = brochures("MGR");
        RecyclerView list = screen.findViewById(R.id.recyclerViewBrosurProject);
        assertTrue(ProjectScreens.rows(list, 3));

        popupItem(list, 1, 0);

        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        // Simulates the user granting request code 1; the screen answers with a toast asking for
        // another try.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Try Again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFetchesTheFileAndOffersItToOtherApps() throws Exception {
        ActivityDownloadBrosurList screen = brochures("MGR");
        RecyclerView list = screen.findViewById(R.id.recyclerViewBrosurProject);
        assertTrue(ProjectScreens.rows(list, 3));

        // Row 1, menu item 1: Share the second brochure; this test grants no storage permission.
        popupItem(list, 1, 1);

        Intent chooser = Screens.nextStarted(screen, 5000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI under the app's FileProvider authority, not a plain
        // file path.
        assertEquals("com.dalbeto.esalesmustika.fileprovider", stream.getAuthority());
        File file = new File(Environment.getExternalStorageDirectory(), "Downloads/Pricelist-MGR.pdf");
        assertTrue(stream.getPath().endsWith("/Downloads/Pricelist-MGR.pdf"));
        // The saved file is decoded as ISO-8859-1, which maps each byte to one char, so a PDF
        // text-show operator from the served document can be found in the raw bytes.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("(Tipe 45/90 Bougenville: Rp 815.000.000) Tj"));
    }

    @Test
    public void aShareCutMidwayIsFetchedWholeTheNextTime() throws Exception {
        // This first screen is used only while the /files/ handler is replaced.
        RecyclerView cutList = brochures("MGR").findViewById(R.id.recyclerViewBrosurProject);
        assertTrue(ProjectScreens.rows(cutList, 3));
        // Until the try block closes, /files/ sends status 200, writes and flushes only the PDF
        // header bytes, then throws, so the client sees the transfer break after a few bytes.
        try (AutoCloseable cut = Backend.replacedBy("/files/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("%PDF-1.4".getBytes("ISO-8859-1"));
            exchange.getResponseBody().flush();
            throw new IOException("the connection drops");
        })) {
            popupItem(cutList, 1, 1);
            // The failed share must end in the "Gagal Share" toast; it is polled for up to 5000
            // ms.
            assertTrue(Screens.idleUntil(() -> "Gagal Share".equals(ShadowToast.getTextOfLatestToast()), 5000));
        }

        // With the normal handler back, a new screen shares the same brochure again.
        ActivityDownloadBrosurList screen = brochures("MGR");
        RecyclerView list = screen.findViewById(R.id.recyclerViewBrosurProject);
        assertTrue(ProjectScreens.rows(list, 3));
        popupItem(list, 1, 1);
        assertEquals(Intent.ACTION_CHOOSER, Screens.nextStarted(screen, 5000).getAction());
        File file = new File(Environment.getExternalStorageDirectory(), "Downloads/Pricelist-MGR.pdf");
        // The file must now hold the whole document, so the partial bytes from the cut attempt did
        // not pass for a complete file.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("(Tipe 45/90 Bougenville: Rp 815.000.000) Tj"));
    }

    @Test
    public void aProjectWithoutBrochuresSaysSo() throws Exception {
        // "MSQ" is a project for which the backend lists no brochures.
        ActivityDownloadBrosurList screen = brochures("MSQ");
        TextView empty = screen.findViewById(R.id.txvw_brosurEmpty);

        // Polls up to 5000 ms for the empty-state text to become visible.
        assertTrue(Screens.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals("Brosur tidak tersedia", empty.getText().toString());
    }
}
