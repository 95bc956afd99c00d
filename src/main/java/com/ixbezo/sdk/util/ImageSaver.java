/*
 * Writes a bitmap as a JPEG into the shared Pictures collection, choosing the storage route by
 * Android version. From Android 10 (Q) on, it inserts a MediaStore row and writes through the
 * returned content URI. Below that, it writes a file directly into the public Pictures directory.
 * I/O failures are logged, not thrown, so the caller gets no sign that nothing was saved.
 */
package com.ixbezo.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver {

    /**
     * Saves the bitmap as a JPEG among the device's pictures.
     */
    public static void saveImage(Context context, Bitmap bitmap, String fileName) {
        try {
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // RELATIVE_PATH puts the entry under Pictures. The display name is used exactly as
                // given, so the caller must supply any .jpg extension.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    LogUtils.error("saveImage: no media store entry for " + fileName);
                    return;
                }
                out = context.getContentResolver().openOutputStream(uri);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The result of mkdirs is ignored; it is false when the directory already exists.
                dir.mkdirs();
                // FileOutputStream replaces any existing file of the same name.
                out = new FileOutputStream(new File(dir, fileName));
            }
            try {
                // Quality is 90 on a 0 to 100 scale. The finally block closes the stream even if
                // compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.error("saveImage failed: " + e.getMessage());
        }
    }
}
