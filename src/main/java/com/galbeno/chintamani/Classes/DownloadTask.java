/*
 * Downloads a file from a URL into a ParentApp folder on external storage, then asks another app
 * to show it as a PDF. All the work starts in the constructor, which derives the file name from
 * the URL, creates the folder if it does not exist, and executes the inner AsyncTask. The task
 * shows a wait toast, copies the stream in the background, and then, on the main thread, either
 * reports the failure or opens the file through a FileProvider URI with read permission granted.
 */
package com.galbeno.chintamani.Classes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadTask {
    Context context;
    String downloadUrl;
    File outputFile;

    public DownloadTask(Context context, String downloadUrl) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        String downloadFileName = downloadUrl.substring(downloadUrl.lastIndexOf('/'), downloadUrl.length());
        File folder = new File(Environment.getExternalStorageDirectory() + "/ParentApp");
        if (!folder.exists()) {
            folder.mkdir();
        }
        outputFile = new File(folder, downloadFileName);
        new DownloadingTask().execute();
    }

    class DownloadingTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(context, " please wait ", Toast.LENGTH_LONG).show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                URL url = new URL(downloadUrl);
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(outputFile);
                // The copy works in chunks of 1024 bytes. read returns -1 at the end of the
                // stream, and only count bytes of each chunk are written, so a short final read
                // adds no stale bytes.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return true;
            } catch (Exception e) {
                // Any exception, from a malformed URL to a write error, becomes false, which leads
                // to the "Download Failed" toast in onPostExecute.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                Toast.makeText(context, "Download Failed", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The authority is the package name plus ".provider" and must match the
                // FileProvider declared for the app. The read-grant flag added below lets the
                // viewer open the file through this URI.
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", outputFile);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No Application available to view File", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
