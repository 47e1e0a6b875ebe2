/*
 * Fetches a URL with HttpURLConnection and streams a 200 response into update.apk in the public
 * Downloads folder. Every failure, including a non-200 status, is reported as null.
 */
package nl.dordator.pmkit.updatechecker;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitIO;

/**
 * Downloads an update to the public download folder, where the package installer can read it.
 */
public class DownloadManager {
    public static final String TAG = "PMKit-DownloadManager";
    
    /**
     * Blocks until the download ends; returns the file's path, or null when it failed.
     */
    public String downloadUpdate(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode sends the request and waits for the status. Any status other than
            // 200 returns null before any file is touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The result of mkdirs is ignored; if the folder cannot be made, FileOutputStream
            // throws, and the catch below leads to null.
            folder.mkdirs();
            // The name is fixed, so each download overwrites the file left by the one before.
            File file = new File(folder, "update.apk");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                PMKitIO.copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // The IOException is only logged, and control falls through to return null.
            PMKit.printStackTrace(e);
        }
        return null;
    }
}
