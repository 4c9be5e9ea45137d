package com.dalbeto.esalesmustika.scope.project;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.engine.logging.DebugLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Full-screen viewer for one gallery photo. It loads the image from PHOTO_URL, caches it as a JPEG
 * so it can be shared, and lets the user download the original or share the cached copy.
 */
public class ProjectFullScreenImage extends BaseActivity {
    private String savedImagePath;
    private String photoUrl;
    private Uri imageUri;
    private ImageView imageView;
    private ImageButton downloadButton;
    private ImageButton shareButton;
    private String description, projectName;

    private View mControlsView;
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            mControlsView.setVisibility(View.VISIBLE);
        }
    };
    private boolean mVisible;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private static final int UI_ANIMATION_DELAY = 300;
    private final Handler mHideHandler = new Handler();
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Note that some of these constants are new as of API 16 (Jelly Bean)
            // and API 19 (KitKat). It is safe to use them, as they are inlined
            // at compile-time and do nothing on earlier devices.
            imageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    /**
     * Writes the bitmap to <external cache>/images/Image-<description>-<link hash>.jpg and points
     * imageUri at it through the FileProvider. Returns the absolute path, or null when the name
     * would escape the images directory.
     */
    private String saveImage(Bitmap finalBitmap) {
        File ourPath = getApplicationContext().getExternalCacheDir();
        File ourDirectory = new File(ourPath, "images");
        ourDirectory.mkdirs();
        // The caption and the hash of the photo's link make the file name, so two photos with the
        // same caption, or with none ("Image-null-..."), keep a cache file each.
        String fileName = "Image-" + description + "-" + Integer.toHexString(photoUrl.hashCode()) + ".jpg";
        File file = new File(ourDirectory, fileName);
        // The caption comes from server data and may contain "../" or separators. This guard keeps
        // the file inside the images directory.
        if (!isInsideDirectory(ourDirectory, file)) {
            return null;
        }
        // If the photo is already cached under that name, the file is reused as-is and the new
        // bitmap is not written.
        if (file.exists()){
            imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.dalbeto.esalesmustika.fileprovider", file);
            imageView.setImageURI(imageUri);
            return file.getAbsolutePath();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
// Ask the media scanner to scan the image.
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        scanIntent.setData(Uri.fromFile(file));
        sendBroadcast(scanIntent);
        imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.dalbeto.esalesmustika.fileprovider", file);
        imageView.setImageURI(imageUri);
        return file.getAbsolutePath();
    }

    /**
     * True only when file resolves under base. The trailing separator stops a sibling such as
     * "images2" from matching the prefix "images".
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void init(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_project_full_screen_image);
        // The action bar is hidden so the image fills the screen.
        getSupportActionBar().hide();

        final Intent i= getIntent();
        photoUrl = i.getStringExtra("PHOTO_URL");
        description = i.getStringExtra("ISI");
        projectName = i.getStringExtra("JUDUL");
        mVisible = true;
        mControlsView = findViewById(R.id.fullscreen_content_controls);
        imageView = findViewById(R.id.fullscreen_content);
        downloadButton = findViewById(R.id.download_button);
        shareButton = findViewById(R.id.share_button);
        // Set up the user interaction to manually show or hide the controls.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadImage(photoUrl);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(imageUri);
            }
        });

        // Loads photoUrl asynchronously. The image is only cached, and imageUri only set, once
        // loading finishes, so sharing before that sends a null stream.
        ImageLoader.getInstance().loadImage(photoUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null) {
                    savedImagePath = saveImage(loadedImage);
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to saved image", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Schedule the initial hide shortly after the activity has been created.
        delayedHide(100);
    }

    /**
     * Sends contentUri with a read-permission grant so the receiving app can open the FileProvider
     * content URI. Any failure is logged, not shown to the user.
     */
    private void shareImage(Uri contentUri){
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            // Add the URI with the ContentUri
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT,"Show Unit" + " - "+ "Project "+projectName);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share image via..."));

        }catch(Exception e){DebugLog.error("ProjectFullScreenImage",e.toString());
        }
    }

    private void downloadImage(String url){
        Toast.makeText(this, "Download Start", Toast.LENGTH_LONG).show();
        // Spaces are percent-encoded so DownloadManager accepts the URL. Other unsafe characters
        // are not encoded.
        Uri downloadUri = Uri.parse(url.replace(" ", "%20"));
        // Files go to Pictures/AgenKu/<projectName>/. projectName comes from the intent and may
        // contain separators, hence the containment check below.
        String direktoriFolder = "/" + "AgenKu" + "/"+projectName+"/";
        String guessFileName = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File cekFile = new File(picturesDir, direktoriFolder+guessFileName);
        if (!isInsideDirectory(new File(picturesDir, "AgenKu"), cekFile)) {
            return;
        }
        // Any existing file is deleted first, so a repeated download replaces it rather than
        // leaving a renamed copy beside it.
        if (cekFile.exists()){
            cekFile.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(guessFileName);
        request.setDescription(getResources().getString(R.string.app_name));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, direktoriFolder+guessFileName);
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        manager.enqueue(request);

    }

    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * The controls are hidden at once. The system-UI flags change UI_ANIMATION_DELAY ms later, and
     * any pending show is cancelled so the two cannot race.
     */
    private void hide() {
        // Hide UI first
        mControlsView.setVisibility(View.GONE);
        mVisible = false;

        // Schedule a runnable to change the system UI flags after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    @SuppressLint("InlinedApi")
    private void show() {
        mVisible = true;

        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Touch listener that postpones the scheduled hide.
     */
    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            delayedHide(3000);
            return false;
        }
    };


    /**
     * Cancels any pending hide before scheduling, so only the latest delay applies.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

}
