package com.evvirex.wallpapers.smartgallery.qhd.background;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.evvirex.wallpapers.smartgallery.qhd.R;
import com.evvirex.wallpapers.smartgallery.qhd.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class FileSavingTask extends AsyncTask<Bitmap, Void, File> {

    private Activity activity;
    private String imageId;

    public FileSavingTask(Activity activity, String imageId) {

        this.activity = activity;
        this.imageId = imageId;
    }

    protected File doInBackground(Bitmap... params) {

        try {

            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, imageId + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            params[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
            return file;
        } catch (Exception e) {

            Utils.SendException(e);
            return null;
        }
    }

    public void onPostExecute(File file) {

        if (file != null) {
            Toast.makeText(activity, R.string.label_saved, Toast.LENGTH_SHORT).show();
        } else {
            Utils.ShowErrorPopup(activity, false);
        }
    }
}
