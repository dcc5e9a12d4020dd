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
    String action = "DOWNLAOD SUCCESS";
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
        Intent intent2 = new Intent();
        String urlToDownload = intent.getStringExtra("url");
        try {
            URL url = new URL(urlToDownload);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.connect();

            int lenghtOfFile = c.getContentLength();
            InputStream is = c.getInputStream();

            boolean success = true;

            File rootDirectory = null;
            if (isExternalStorageWritable()){
                rootDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/ApletV");

            }
            else {
                rootDirectory = new File(Environment.getDataDirectory().toString()+"/ApletV");
            }
            if (!rootDirectory.exists()) {
                success = rootDirectory.mkdir();
            }


            if (success) {
                File outputFile = new File ( rootDirectory, getFileName(urlToDownload));
                if (outputFile.exists()){
                    outputFile.delete();
                }

                OutputStream os = new FileOutputStream(outputFile);
                path = outputFile.getAbsolutePath();
                Video video = new Video();
                video.setPath(path);
                App app = (App)getApplication();
                app.addVideo(video);
                byte data[] = new byte[1024];
                long total = 0;
                int count = 0;
                while ((count = is.read(data)) != -1) {
                    total += count;
                    os.write(data, 0, count);
                }

                os.flush();
                os.close();
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            action = "DOWNLOAD FAILED";
            intent2.putExtra("err", e.getMessage());
        }
        intent2.setAction(action);
        intent2.putExtra("return_path", path);
        intent2.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent2);
    }

    public String getFileName(String url){
        String title = "";
        try{
            if (url.contains("?")){
                title = URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1, url.indexOf("?")), "UTF-8");
            }
            else {
                title = URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1, url.length()), "UTF-8");

            }
        }
        catch (Exception ex){

        }
        return title;

    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


}
