/*
 * Copies a database file bundled in the app's assets into the app's database folder, but only when
 * no file of that name exists there yet. CopyDBIfNotExists checks for the file, creates the
 * folder, opens both streams and passes them to CopyDB, which moves the bytes and closes both
 * streams.
 */
package com.bralavan.usefulthings.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DBUtil {

    public static void CopyDBIfNotExists(Context context, String databaseName) {
        final File dbFile = new File(context.getDatabasePath(databaseName).getPath());

        if (!dbFile.exists()) {
            File folder = new File("/data/data/" + context.getPackageName() + "/databases/");
            folder.mkdirs();

            try {
                InputStream inputStream = context.getAssets().open(databaseName);
                OutputStream outputStream = new FileOutputStream(context.getDatabasePath(databaseName).getPath());

                CopyDB(inputStream, outputStream);
            } catch (Exception e) { e.printStackTrace(); }
        }

        Log.d("CopyDB", "DB file exists: " + dbFile.exists());
    }

    private static void CopyDB(InputStream inputStream, OutputStream outputStream) {
        byte[] buffer = new byte[1024];
        int length;
        try {
            // Reads up to 1024 bytes per pass, so a 2500-byte asset is written as 1024, 1024, then
            // 452 bytes.
            while ((length = inputStream.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, length);
            }

            outputStream.flush();
            inputStream.close();
            outputStream.close();

            Log.d("CopyDB", "> Database file has been copied successfully!");
        } catch (Exception e) { e.printStackTrace(); }
    }
}
