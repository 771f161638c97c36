package com.bralavan.usefulthings.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

public class DatabaseUtils {

    /**
     * Copies the asset named databaseName to the app's database path only when no file exists
     * there yet. An existing file, even an outdated one, is kept. Any error is printed, not
     * thrown, so the caller cannot tell whether the copy happened.
     */
    public static void CopyDBIfNotExists(Context context, String databaseName) {
        // Check the file already exist.
        File checkFile = new File(context.getDatabasePath(databaseName).getPath());
        if (!checkFile.exists()) {
            // The output stream can only create the file if its parent folder already exists.
            new File("/data/data/" + context.getPackageName() + "/databases/").mkdirs();
            try {
                CopyDB(context.getAssets().open(databaseName), new FileOutputStream(context.getDatabasePath(databaseName).getPath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Copy database file to android system path.
    private static void CopyDB(InputStream inputStream, OutputStream outputStream) {
        // Copies in 1024-byte chunks until read returns 0 or -1. Both streams are closed here
        // after a successful copy, so the caller must not reuse them.
        byte[] buffer = new byte[1024];
        int length;

        try {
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

    // Delete current database.
    public static boolean DeleteDatabase(Context context, String databaseName) {
        File dbFile = new File(context.getDatabasePath(databaseName).getPath());
        // Returns false both when no file exists and when deletion fails.
        return dbFile.exists() && dbFile.delete();
    }

    // It will call after update app or app data for updating database.
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(context, db, oldVersion, newVersion, null);
    }

    /**
     * Runs one asset script per version step. For example, old 2 and new 5 runs from_2_to_3.sql,
     * from_3_to_4.sql and from_4_to_5.sql. A custom migrationFile is a format pattern that
     * receives the same two numbers. When oldVersion >= newVersion, nothing runs. A missing script
     * is logged, and the loop still continues with the next step. A failing statement throws, so
     * the caller's upgrade transaction is rolled back.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion, String migrationFile) {
        CLog.d("Updating table from %d to %d ", oldVersion, newVersion);

        // Execute the migration script of each version step in order.
        for (int i = oldVersion; i < newVersion; ++i) {
            String migration = String.format(Locale.getDefault(),
                    migrationFile == null ? "from_%d_to_%d.sql" : migrationFile, i, i + 1);
            CLog.d("Looking for migration file: %s", migration);
            readAndExecuteSQLScript(db, context, migration);
        }
    }

    private static void readAndExecuteSQLScript(SQLiteDatabase db, Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            CLog.d("SQL script file name is empty");
            return;
        }

        CLog.d("Script found. Executing...");
        AssetManager assetManager = context.getAssets();
        BufferedReader reader = null;

        try {
            InputStream is = assetManager.open(fileName);
            InputStreamReader isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            executeSQLScript(db, reader);
        } catch (IOException e) {
            CLog.e(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    CLog.e(e.getCause());
                }
            }
        }
    }

    // Executes each statement ending with ';' as soon as it has been read.
    private static void executeSQLScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
        String line;
        StringBuilder statement = new StringBuilder();

        while ((line = reader.readLine()) != null) {
            statement.append(line);
            statement.append("\n");
            if (line.endsWith(";")) {
                CLog.d(statement.toString());
                db.execSQL(statement.toString());
                statement = new StringBuilder();
            }
        }
    }

    /**
     * Acts only on messages containing "no such column" or "no such table". The fresh asset copy
     * happens only if the old file was actually deleted. Any other exception is ignored.
     */
    public static void reCreateDbIfError(Context context, String databaseName, Exception e) {
        if ((e.getMessage() != null && (e.getMessage().contains("no such column")
                || // Or check table exist.
                e.getMessage().contains("no such table"))) &&
                // Delete old outdated database.
                DatabaseUtils.DeleteDatabase(context, databaseName)) {

            CLog.w("Old database file deleted and new one has copied!");

            // Copy new database to db folder.
            DatabaseUtils.CopyDBIfNotExists(context, databaseName);
        }
    }
}
