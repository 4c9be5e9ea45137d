/*
 * Tests the project gallery: ProjectGalleryListActivity groups a project's image categories in an
 * expandable list, ProjectGalleryDetailActivity shows a category's images in a grid, and
 * ProjectFullScreenImage shows one image with share and download buttons. Intents, project JSON
 * and file addresses come from ProjectScreens helpers, as do started for the next started activity
 * and rows and tap for the grid. Each test signs in through ProjectScreens.signedIn, and Backend
 * is started once for the class. Each screen is started directly from an Intent built in the test
 * or recorded from the previous screen.
 */
package com.dalbeto.esalesmustika.scope.project;

import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.intent;
import static com.dalbeto.esalesmustika.scope.project.ProjectScreens.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.Screens;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the full-screen image shows the kept JPEG through its content URI
public class ProjectGalleryTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once for the class; signedIn runs before every test.
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        ProjectScreens.signedIn();
    }

    /**
     * Opens the list for a project code and waits until it shows count children, which before any
     * group is expanded is the number of groups.
     */
    private static ProjectGalleryListActivity groups(String kode, int count) throws Exception {
        ProjectGalleryListActivity screen = Screens.start(intent(ProjectGalleryListActivity.class)
                .putExtra("DATA_PROJECT", project(kode)).putExtra("PHOTO_URL", ProjectScreens.photo(kode)));
        ExpandableListView list = screen.findViewById(R.id.listViewOfGallery);
        assertTrue(Screens.idleUntil(() -> list.getChildCount() == count, 5000));
        return screen;
    }

    @Test
    public void galleryGroupsTheCategoriesAndACategoryOpensItsImages() throws Exception {
        // MGR gives three groups, in the order checked below.
        ProjectGalleryListActivity screen = groups("MGR", 3);
        ExpandableListView list = screen.findViewById(R.id.listViewOfGallery);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("Show Unit", adapter.getGroup(0));
        assertEquals("Fasilitas", adapter.getGroup(1));
        assertEquals("Unit Layout", adapter.getGroup(2));

        // Clicking the group at flat position 1 expands it: its two children take the list from 3
        // to 5 rows, and flat position 2 becomes its first child.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(Screens.idleUntil(() -> list.getChildCount() == 5, 2000));
        View child = list.getChildAt(2);
        assertEquals("Clubhouse dan Kolam Renang", ((TextView) child.findViewById(R.id.textViewChildGallery)).getText().toString());
        list.performItemClick(child, 2, list.getItemIdAtPosition(2));

        Intent images = ProjectScreens.started(screen);
        assertEquals(ProjectGalleryDetailActivity.class.getName(), images.getComponent().getClassName());
        // The category id travels as the int extra ID_TYPE, read here with 0 as the default.
        assertEquals(21, images.getIntExtra("ID_TYPE", 0));
        assertEquals("Clubhouse dan Kolam Renang", images.getStringExtra("TITLE"));

        ProjectGalleryDetailActivity detail = Screens.start(images);
        RecyclerView grid = detail.findViewById(R.id.recyclerViewGalleryDetail);
        // rows waits for the grid to lay out one item.
        assertTrue(ProjectScreens.rows(grid, 1));
        assertEquals("Clubhouse dan Kolam Renang", ((TextView) detail.findViewById(R.id.titleGalerry)).getText().toString());
        // The action bar shows the project name from DATA_PROJECT, while titleGalerry shows the
        // category title.
        assertEquals("Mustika Grande Residence", detail.getSupportActionBar().getTitle());
    }

    @Test
    public void aTypeWithoutCategoriesGetsNoGroup() throws Exception {
        // For MTH the list settles at two groups: the Unit Layout group is left out, having no
        // categories.
        ExpandableListView list = groups("MTH", 2).findViewById(R.id.listViewOfGallery);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        assertEquals(2, adapter.getGroupCount());
        assertEquals("Show Unit", adapter.getGroup(0));
        assertEquals("Fasilitas", adapter.getGroup(1));
    }

    @Test
    public void categoryImagesOpenFullScreen() throws Exception {
        // Opened directly with category id 11 and its title, without the list screen.
        ProjectGalleryDetailActivity detail = Screens.start(intent(ProjectGalleryDetailActivity.class)
                .putExtra("DATA_PROJECT", project("MGR")).putExtra("TITLE", "Tipe 36/72 Anggrek").putExtra("ID_TYPE", 11));
        RecyclerView grid = detail.findViewById(R.id.recyclerViewGalleryDetail);
        // Waits for three laid-out items, then checks the adapter holds exactly three.
        assertTrue(ProjectScreens.rows(grid, 3));
        assertEquals(3, grid.getAdapter().getItemCount());

        // Taps the second image, position 1.
        ProjectScreens.tap(grid, 1);

        Intent image = ProjectScreens.started(detail);
        assertEquals(ProjectFullScreenImage.class.getName(), image.getComponent().getClassName());
        // The image's address, caption and project name are passed on as PHOTO_URL, ISI and JUDUL.
        assertEquals(ProjectScreens.files("gallery_2.png"), image.getStringExtra("PHOTO_URL"));
        assertEquals("Ruang Tamu Anggrek", image.getStringExtra("ISI"));
        assertEquals("Mustika Grande Residence", image.getStringExtra("JUDUL"));
    }

    @Test
    public void fullScreenImageIsKeptForSharingEachPhotoApartAndDownloadsToThePicturesOfTheProject() throws Exception {
        ProjectFullScreenImage screen = Screens.start(intent(ProjectFullScreenImage.class)
                .putExtra("PHOTO_URL", ProjectScreens.files("gallery_2.png")).putExtra("ISI", "Ruang Tamu Anggrek")
                .putExtra("JUDUL", "Mustika Grande Residence"));
        ImageView image = screen.findViewById(R.id.fullscreen_content);
        // The drawable is set only once the image has loaded, so the test waits for it before
        // sharing.
        assertTrue(Screens.idleUntil(() -> image.getDrawable() != null, 5000));

        screen.findViewById(R.id.share_button).performClick();
        Intent chooser = ProjectScreens.started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("Show Unit - Project Mustika Grande Residence", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is served by the app's FileProvider authority, under an images path named
        // after the caption plus a word-character suffix, as a JPEG.
        assertEquals("com.dalbeto.esalesmustika.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().matches(".*/images/Image-Ruang Tamu Anggrek-\\w+\\.jpg"));

        // Download must enqueue exactly one DownloadManager request.
        screen.findViewById(R.id.download_button).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0); // the first download enqueued
        assertEquals(Uri.parse(ProjectScreens.files("gallery_2.png")), shadowOf(request).getUri());
        assertEquals("gallery_2.png", shadowOf(request).getTitle());
        // The file goes under the public Pictures directory, in a folder named after the project,
        // keeping the image's own file name.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "AgenKu/Mustika Grande Residence/gallery_2.png"), new File(shadowOf(request).getDestination().getPath()));

        // Another photo with the same caption is kept and shared as itself.
        ProjectFullScreenImage other = Screens.start(intent(ProjectFullScreenImage.class)
                .putExtra("PHOTO_URL", ProjectScreens.files("gallery_1.png")).putExtra("ISI", "Ruang Tamu Anggrek"));
        // A second screen shows gallery_1.png with the same caption and no JUDUL.
        ImageView otherImage = other.findViewById(R.id.fullscreen_content);
        assertTrue(Screens.idleUntil(() -> otherImage.getDrawable() != null, 5000));
        other.findViewById(R.id.share_button).performClick();
        Intent otherShare = ProjectScreens.started(other).getParcelableExtra(Intent.EXTRA_INTENT);
        // Same caption but a different photo must give a different stream URI.
        assertNotEquals(stream, otherShare.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
