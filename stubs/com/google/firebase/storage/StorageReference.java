/* Stand-in for com.google.firebase.storage.StorageReference: uploads to the stand-in server. */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import server.StandInServer;

public class StorageReference {
    private static final Executor UPLOADS = Executors.newSingleThreadExecutor();
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String child) {
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    public UploadTask putFile(final Uri uri) {
        return new UploadTask(Tasks.call(UPLOADS, () -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.size());
            try (OutputStream out = connection.getOutputStream()) {
                bytes.writeTo(out);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("upload failed: " + connection.getResponseCode());
            }
            return new UploadTask.TaskSnapshot();
        }));
    }

    public Task<Uri> getDownloadUrl() {
        // Resolves at once to the URL even if nothing was uploaded, whereas Firebase Storage's
        // getDownloadUrl fails for an object that does not exist.
        return Tasks.forResult(Uri.parse(url()));
    }

    private String url() {
        return System.getProperty(StandInServer.SETTING) + "storage/" + Uri.encode(path, "/");
    }
}
