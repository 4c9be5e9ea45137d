/*
 * Lists the brochures of one project and lets the user download or share each one. init reads the
 * project record passed under "DATA_PROJECT", shows its photo, and asks the API for the brochures
 * by the project's "Kode"; the result fills brosurList and a RecyclerView adapter. Tapping a row
 * opens a popup whose two actions read brosurList at the tapped position. Download hands the URL
 * to the system DownloadManager after a storage permission check, while Share runs
 * DownloadFileTask, which saves the file under an external "Downloads" folder behind a progress
 * dialog and then offers it through a FileProvider content URI to a share chooser.
 */
package com.dalbeto.esalesmustika.scope.download;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.app.BaseActivity;
import com.dalbeto.esalesmustika.app.api.ApiClient;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.model.BrosurItem;
import com.dalbeto.esalesmustika.touch.RecyclerItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ActivityDownloadBrosurList extends BaseActivity {
    public static String TAG = "Download";

    RecyclerView recyclerView;
    ImageView projectImage;
    int selectedPosition;
    List<BrosurItem> brosurList;
    TextView emptyText;
    ProgressDialog progressDialog;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getLayoutId());

        // The extras must carry "DATA_PROJECT" as JSON text and "PHOTO_URL", as
        // ProjectListFragment puts them; with no extras, bundle is null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        JsonRecord record = new JsonRecord(bundle.getString("DATA_PROJECT"));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The title comes from the record's "NamaProject"; the separate "TITLE" extra is not
            // read here.
            getSupportActionBar().setTitle(record.getString("NamaProject"));
        }
        projectImage = findViewById(R.id.imageViewProjectBrosur);
        ImageLoader.getInstance().displayImage(bundle.getString("PHOTO_URL"), projectImage);

        emptyText = findViewById(R.id.txvw_brosurEmpty);

        recyclerView = findViewById(R.id.recyclerViewBrosurProject);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        ApiClient.getProjectDownload(new ApiClient.ResultCallback<List<BrosurItem>>() {
            @Override
            public void onResult(List<BrosurItem> result, boolean success, String errorMessage) {
                // brosurList is assigned only when this callback runs; rows exist only once the
                // adapter is set, so a tap that reads brosurList always comes after it is known.
                brosurList = result;
                // A null result shows the empty message; a non-null but empty list hides it and
                // shows an empty list instead.
                if (result != null) {
                    ActivityDownloadBrosurList.BrosurAdapter adapter = new ActivityDownloadBrosurList.BrosurAdapter(brosurList, ActivityDownloadBrosurList.this);
                    recyclerView.setAdapter(adapter);
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        }, record.getString("Kode"));


        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                selectedPosition = position;
                showPopupMenu(position, view);
            }

            @Override public void onItemLongClick(View view, int position) {
            }
        }));
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_brosur;
    }

    /**
     * The position is captured here so the chosen action works on the row that was tapped;
     * brosurList is read only when a menu item is picked.
     */
    private void showPopupMenu(final int position, View v) {
        PopupMenu popup = new PopupMenu(this, v, Gravity.END);

        popup.inflate(R.menu.popup_menu_brosur);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks the click as handled; any other menu item falls through to
                // false.
                switch (item.getItemId()) {
                    case R.id.itmn_download:
                        startDownload(position);
                        return true;
                    case R.id.itmn_share:
                        shareBrosur(position);
                        return true;
                    default:
                        return false;
                }
            }
        });

        popup.show();
    }

    /**
     * Sends the content URI as EXTRA_STREAM in an ACTION_SEND intent wrapped in a chooser; any
     * exception while starting it is only logged.
     */
    private void shareFile(Uri contentUri, String mimeType) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(Intent.createChooser(shareIntent, "Share with..."));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Only asks for write access, which DownloadManager needs for the public Downloads folder, on
     * API 21 and above; both rationale branches make the same request with code 1.
     */
    private void requestStoragePermission(String url, String mimeType){
        if (Build.VERSION.SDK_INT>=21){
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    //Ask for permission
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }else{
                //already permission granted
                downloadFile(url, mimeType);
            }
        }
    }

    /**
     * Below API 21 the download starts without any permission check; from 21 up it starts only if
     * write access is already granted, otherwise the permission is requested and nothing is
     * downloaded yet.
     */
    private void startDownload(int position) {
        String url = brosurList.get(position).getLinkDownload();
        String mimeType = brosurList.get(position).getType();
        if (Build.VERSION.SDK_INT>=21){
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                //request permission
                requestStoragePermission(url, mimeType);
            }else{
                //already permission granted
                downloadFile(url, mimeType);
            }
        }else{
            downloadFile(url, mimeType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1:
                // Granting access does not resume the download that asked for it; the toast tells
                // the user to pick Download again. Request codes other than 1 get only the super
                // call.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "Try Again!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds a DownloadManager request for the space-encoded URL, saving into the public Downloads
     * folder with a notification that stays after completion.
     */
    private void downloadFile(final String url, final String mimeType) {
        String encodedUrl = encodeUrl(url);
        // The file name is guessed from the raw URL and the MIME type, not from the encoded URL
        // used for the request.
        String filename = URLUtil.guessFileName(url, null, mimeType);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(encodedUrl));
        request.setTitle(filename);
        request.setDescription("Downloading...");
        request.setMimeType(mimeType);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
        String path = file.getAbsolutePath();

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        long downloadId=0;

        try {
            // enqueue only queues the download; the toast reports that it started, not that it
            // finished.
            downloadId = manager.enqueue(request);
            Toast.makeText(this, "Download is Running!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Download Error", Toast.LENGTH_SHORT).show();
        }

        Uri uri = manager.getUriForDownloadedFile(downloadId);

        // An ACTION_VIEW intent is sent only when the download manager returns a URI for this
        // download id.
        if(uri != null){
            //Intent to view the object into DownloadManager
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * The share path fetches the file with DownloadFileTask rather than DownloadManager. The
     * dialog must be built first, because the task's onPreExecute shows it and its result step
     * dismisses it.
     */
    private void shareBrosur(int position){
        String url = brosurList.get(position).getLinkDownload();
        String mimeType = brosurList.get(position).getType();
        String filename = URLUtil.guessFileName(url, null, mimeType);

        showProgressDialog();

        new DownloadFileTask(ActivityDownloadBrosurList.this, encodeUrl(url), filename, mimeType).execute();
    }

    /**
     * Only spaces are escaped, e.g. "files/Brosur A.pdf" becomes "files/Brosur%20A.pdf"; other
     * characters are left as they are.
     */
    private String encodeUrl(String url) {
        if (url.contains(" ")) {
            return url.replaceAll(" ", "%20");
        }
        return url;
    }

    /**
     * Builds the dialog but does not show it; the maximum of 100 matches the percentages
     * DownloadFileTask publishes, and the user cannot dismiss it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Preparing File...");
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * Downloads one file off the UI thread and returns a FileProvider content URI for it, or null
     * after any error. The URL, name and MIME type come from the constructor, not from execute
     * parameters.
     */
    private class DownloadFileTask extends AsyncTask<String, Integer, Uri>{

        private String mimeType;
        private String fileName;
        private String url;
        private Context context;

        public DownloadFileTask(Context context, String url, String fileName, String mimeType){
            this.context = context;
            this.url = url;
            this.fileName = fileName;
            this.mimeType = mimeType;
        }

       /**
        * Runs on the background thread, called from doInBackground.
        */
       protected Uri downloadInBackground(String... params) {
           try {
                URL url = new URL(this.url);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                int status = connection.getResponseCode();

                if (status != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Connection Error [" + connection.getResponseCode() + "]");
                }

                InputStream input = new BufferedInputStream(connection.getInputStream());

                // The target folder is "Downloads" directly under the external storage root; mkdir
                // creates only that one level.
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard, "Downloads");
                if (!dir.exists()) {
                    dir.mkdir();
                }

                File file = new File(dir, fileName);
                // Bytes go to a ".part" file first, so a file under the final name exists only
                // after a download completes and the rename below runs.
                File part = new File(dir, fileName + ".part");
                byte buffer[] = new byte[4096];
                Log.e(TAG, file.getAbsolutePath());
                // An existing file with the same name is reused without downloading again, even if
                // its contents are stale; a download cut midway leaves only its ".part" file.
                if(file.exists()){
                    return FileProvider.getUriForFile(context, "com.dalbeto.esalesmustika.fileprovider", file);
                }
                else try (FileOutputStream output = new FileOutputStream(part)) {
                    // The content URI is built from the final path while only the ".part" file
                    // exists, so it points to the right file once the rename is done. The
                    // authority string must match the FileProvider declared for the app.
                    Uri uri = FileProvider.getUriForFile(context, "com.dalbeto.esalesmustika.fileprovider", file);
                    int bytesRead;
                    int downloadedSize = 0;
                    int totalSize = connection.getContentLength();

                    while ((bytesRead = input.read(buffer)) != -1) {
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        downloadedSize += bytesRead;
                        // content length is unknown when not positive
                        if (totalSize > 0) {
                            // Percent done, e.g. 2048 of 8192 bytes gives 204800 / 8192 = 25.
                            publishProgress((downloadedSize * 100) / totalSize);
                        }
                        output.write(buffer, 0, bytesRead);
                    }
                    output.close();
                    // After this rename, a later share of the same name takes the exists shortcut
                    // above.
                    part.renameTo(file);

                    return uri;
                }
            } catch (MalformedURLException error) {
                error.printStackTrace();
                Log.e(TAG, error.toString());
            } catch (IOException error) {
                Log.e(TAG, error.toString());
                error.printStackTrace();
            } catch (Exception error) {
                Log.e(TAG, error.toString());
                error.printStackTrace();
            }
            // Reached after any caught exception; a null result makes the result step show the
            // failure toast.
            return null;
        }

       /**
        * Called from onPostExecute on the UI thread; it dismisses the dialog first, then shares
        * the file or reports failure.
        */
       protected void handleResult(Uri uri){
           super.onPostExecute(uri);
           progressDialog.dismiss();

           if(uri!=null){
                shareFile(uri, this.mimeType);
                Log.e(TAG, uri.toString());
           }
           else{
               Toast.makeText(ActivityDownloadBrosurList.this, "Gagal Share", Toast.LENGTH_SHORT).show();
           }
       }

       /**
        * Sets the horizontal bar to the latest percentage passed to publishProgress.
        */
       protected void updateProgress(Integer... progress){
            super.onProgressUpdate(progress);
            progressDialog.setProgress(progress[0]);
       }

       @Override
       protected Uri doInBackground(String... strings){
            return downloadInBackground(strings);
       }

       @Override
       protected void onPostExecute(Uri uri){
            handleResult(uri);
       }

       @Override
       protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.show();
       }

       @Override
       protected void onProgressUpdate(Integer... progress){
            updateProgress(progress);
       }
    }

    /**
     * Holds the title text view for one brochure row.
     */
    class BrosurViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        public BrosurViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.textViewRowBrosur);
        }
    }


    /**
     * Adapter over the list received from the API, with one view type for all rows.
     */
    private class BrosurAdapter extends RecyclerView.Adapter {
        List<BrosurItem> items;
        Context context;

        public BrosurAdapter(List<BrosurItem> list, Context context) {
            this.items = list;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return inflateViewHolder(parent, viewType);
        }

        public ActivityDownloadBrosurList.BrosurViewHolder inflateViewHolder(final ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_brosur, parent, false);
            return new ActivityDownloadBrosurList.BrosurViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ActivityDownloadBrosurList.BrosurViewHolder) holder, position);
        }

        public void bindItem(ActivityDownloadBrosurList.BrosurViewHolder viewHolder, final int position) {
            Log.d("INFO", items.get(position).toString());

            // Row text joins name and project, e.g. name "Flyer" and project "Phase 1" give "Flyer
            // : Phase 1".
            viewHolder.titleText.setText(items.get(position).getName()+" : "+items.get(position).getProject());
        }
    }
}
