/*
 * Downloads one video for each queued intent, using the intent's "url" extra. The file goes into
 * an ApletV folder on external storage when it is mounted, otherwise under the data directory, and
 * is named from the URL's last path segment. The file path is added to the application's video
 * list before any bytes are copied, and removed again if an IOException occurs. Each intent ends
 * with a broadcast whose action is the success or failure string. The broadcast carries
 * "return_path" and, on failure, "err" with the exception message.
 */
package com.example.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.example.apletv.model.Video;
import com.example.apletv.prefs.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class DownloadVideoService extends IntentService {
    /**
     * Overwritten on failure; this value becomes the broadcast action.
     */
    String action = "DOWNLAOD SUCCESS";
    /**
     * Stays empty until the output file is opened, so a failure before that point broadcasts and
     * removes an empty path.
     */
    String path = "";
    public static final int UPDATE_PROGRESS = 8344;


    public DownloadVideoService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The service instance handles queued intents one after another, so start each one clean
        action = "DOWNLAOD SUCCESS";
        path = "";
        Intent resultIntent = new Intent();
        String urlToDownload = intent.getStringExtra("url");
        HttpURLConnection c = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL url = new URL(urlToDownload);
            c = (HttpURLConnection) url.openConnection();
            c.connect();

            int lengthOfFile = c.getContentLength();
            is = c.getInputStream();

            boolean success = true;

            File rootDirectory = null;
            if (isExternalStorageWritable()){
                rootDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ApletV");

            }
            else {
                rootDirectory = new File(Environment.getDataDirectory().toString()+"/ApletV");
            }
            if (!rootDirectory.exists()) {
                // mkdir creates only the ApletV folder itself, so its parent must already exist.
                success = rootDirectory.mkdir();
            }


            if (success) {
                File outputFile = new File ( rootDirectory, getFileName(urlToDownload));
                // An existing file with the same name is deleted so the download replaces it.
                if (outputFile.exists()){
                    outputFile.delete();
                }

                os = new FileOutputStream(outputFile);
                path = outputFile.getAbsolutePath();
                // The video is added before the copy loop, so the list holds it while the file is
                // still being written.
                Video video = new Video();
                video.setPath(path);
                App app = (App)getApplication();
                app.addVideo(video);
                byte data[] = new byte[1024];
                long total = 0;
                int count = 0;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((count = is.read(data)) != -1) {
                    total += count;
                    os.write(data, 0, count);
                }

                os.flush();
                os.close();
                is.close();
            } else {
                // Reported through the catch below like any other I/O failure.
                throw new IOException("Could not create " + rootDirectory);
            }
        } catch (IOException e) {
            e.printStackTrace();
            action = "DOWNLOAD FAILED";
            resultIntent.putExtra("err", e.getMessage());
            ((App)getApplication()).removeVideo(path);
        } finally {
            try {
                // On the failure path, this is where the streams and the connection are released.
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (c != null) c.disconnect();
        }
        resultIntent.setAction(action);
        resultIntent.putExtra("return_path", path);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(resultIntent);
    }

    public String getFileName(String url){
        String title = "";
        try{
            if (url.contains("?")){
                // With a query, the name runs from the last slash before '?' up to the '?'. For
                // example, .../a/My%20Clip.mp4?x=1 gives My%20Clip.mp4, which is decoded below to
                // My Clip.mp4.
                title = url.substring(url.lastIndexOf("/", url.indexOf("?")) + 1, url.indexOf("?"));
            }
            else {
                title = url.substring(url.lastIndexOf("/") + 1, url.length());

            }
            // A malformed escape leaves the name undecoded; a decoded slash never leaves the folder
            title = URLDecoder.decode(title, "UTF-8");
            title = title.substring(Math.max(title.lastIndexOf('/'), title.lastIndexOf('\\')) + 1);
        }
        catch (Exception ex){

        }
        // A null url returns an empty name, and a failed substring also leaves the name empty.
        return title;

    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts; read-only media fall back to the data directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


}
