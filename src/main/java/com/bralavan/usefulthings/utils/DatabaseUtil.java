package com.bralavan.usefulthings.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class for database functions
 */

public class DatabaseUtil {

    /**
     * Copies database file you put in assets folder to local device
     * @param context Context
     * @param databaseName Database file name
     */
    public static void CopyDBIfNotExists(Context context, String databaseName) {
        // Copies only when no file exists at the database path, so an existing database is never
        // overwritten by the asset copy.
        File file = new File(context.getDatabasePath(databaseName).getPath());
        if (!file.exists()) {
            File directory = new File("/data/data/" + context.getPackageName() + "/databases/");
            directory.mkdirs();
            try {
                // A missing asset or unwritable path is only printed here; the caller gets no
                // signal that the copy failed.
                CopyDB(context.getAssets().open(databaseName), new FileOutputStream(context.getDatabasePath(databaseName).getPath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Helper method for copying database
     * @param inputStream Input stream for reading byte
     * @param outputStream Output stream for database file path
     */
    private static void CopyDB(InputStream inputStream, OutputStream outputStream) {
        byte[] buffer = new byte[1024];
        int length;
        try {
            // The loop stops on the first read that returns 0 or -1 bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();
            Log.d("CopyDB", "> Database file has been copied successfully!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false both when the file does not exist and when deletion fails.
     */
    public static boolean DeleteDatabase(Context context, String databaseName){
        File file = new File(context.getDatabasePath(databaseName).getPath());
        return file.exists() && file.delete();
    }
}
