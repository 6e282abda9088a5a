/*
 * Downloads a comma-separated news feed on a background thread as soon as the object is built,
 * turns each valid line into a NewsUpdate, and passes the collected list to NewsNotification when
 * the download ends. doInBackground reads the lines and sends each one through publishProgress to
 * onProgressUpdate on the main thread. onProgressUpdate appends to the list that onPreExecute
 * created, and onPostExecute reads that list. The notify flag from the constructor goes to
 * NewsNotification unchanged.
 */
package com.peltera.watchface.mysticspinner.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.peltera.watchface.mysticspinner.data.NewsUpdate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadNewsTask {

    private Context context;
    private boolean notification;
    private String newsUpdatePath = "https://news.example/watchface/news_updates_tab.txt";
    private final String TAG = "DownloadNewsTask";
    private ArrayList<NewsUpdate> newsUpdateArrayList;

    public DownloadNewsTask(Context con, boolean notify){
        context = con;
        notification = notify;
        // The thread-pool executor lets this download run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        new downloadNewsUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,newsUpdatePath);
    }
    private class downloadNewsUpdateTask extends AsyncTask<String, String, Void> {
        @Override
        protected void onPreExecute() {
            // The list is rebuilt before each run, so onPostExecute only sees updates parsed by
            // this download.
            newsUpdateArrayList = new ArrayList<>();

        }

        protected Void doInBackground(String... Url) {
            try {
                URL url = new URL(Url[0]);
                // try-with-resources closes the stream even when readLine throws; an IOException
                // stops the read, but lines already published stay in the list.
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        Log.d(TAG, "Line: "+line);
                        // Each line is parsed on the main thread in onProgressUpdate, so the list
                        // is only touched on that thread.
                        publishProgress(line);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e(TAG, "Error: ", e);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Error: ", e);
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {

            try {
                if (progress[0] != null) {
                    String[] split = progress[0].split(",");
                    // A line must split into exactly seven fields; "3,a,b,c,d,e,true" gives id 3
                    // and flag true. Any other field count drops the line silently, and a
                    // non-numeric first field throws NumberFormatException, which is caught below
                    // so only that line is lost.
                    if (split.length == 7){
                        newsUpdateArrayList.add(new NewsUpdate(Integer.parseInt(split[0]),
                                split[1],split[2],split[3],split[4],split[5],
                                Boolean.parseBoolean(split[6])));
                    }
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        protected void onPostExecute(Void arg0) {
            // NewsNotification is created only when at least one line parsed into an update.
            if (newsUpdateArrayList.size() > 0) {
                Log.d(TAG, "newsUpdateArrayList Size: " + newsUpdateArrayList.size());
                // Create News Notification
                new NewsNotification(context, newsUpdateArrayList, notification);
            }else{
                Log.d(TAG, "No New Info");
            }

        }
    }
}
