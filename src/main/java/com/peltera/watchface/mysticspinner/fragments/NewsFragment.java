/*
 * Shows a list of news items read from a remote text file, after first checking the external
 * storage write permission. onCreateView binds the views and the shared list, then
 * checkWritePermission does one of three things: downloads at once, shows a rationale dialog, or
 * asks the system. A grant leads to onWritePermissionGranted; a refusal leads to a dialog that can
 * open settings. DownloadNewsTask reads lines on a worker thread and parses each one on the UI
 * thread into the list the adapter shows, then reveals the list or a no-news message and builds a
 * NewsNotification.
 */
package com.peltera.watchface.mysticspinner.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.adapters.NewsAdapter;
import com.peltera.watchface.mysticspinner.data.NewsUpdate;
import com.peltera.watchface.mysticspinner.utils.NewsNotification;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class NewsFragment extends Fragment {
    private final String TAG = "NewsFragment";
    private View rootView; //The view associated with this fragment

    /**
     * Holds whichever permission dialog was built last; each dialog method overwrites it.
     */
    private AlertDialog dialog;

    private LinearLayout mainLinearLayout;
    private RelativeLayout loadingPanel;

    private TextView noNewsTextView;
    private ListView listView;
    /**
     * Static, so all instances share one preferences handle and editor; every onCreateView
     * reassigns both from the current context.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    /**
     * One list object, shared by the adapter and DownloadNewsTask; the task clears and refills
     * this same object rather than replacing it.
     */
    private ArrayList<NewsUpdate> newsUpdateArrayList;
    private NewsAdapter newsAdapter;
    /**
     * Remote plain-text source read by DownloadNewsTask, with one comma-separated news item per
     * line.
     */
    private String newsUpdatePath = "https://updates.example/watchface/news_updates.txt";

    private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_news_tab, container, false);

        // Created before the adapter, so the adapter is given this same list object.
        newsUpdateArrayList = new ArrayList<>();

        mainLinearLayout = rootView.findViewById(R.id.newsMain_linearLayout);
        loadingPanel = rootView.findViewById(R.id.news_loadingPanel);

        newsAdapter = new NewsAdapter(getContext(), newsUpdateArrayList);

        listView = rootView.findViewById(R.id.news_listView);
        listView.setAdapter(newsAdapter);
        noNewsTextView = rootView.findViewById(R.id.news_noNews_textView);

        sharedPrefs= getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // Runs last, after every view is bound. The granted path starts DownloadNewsTask, whose
        // UI-thread callbacks use the list view, the panels and the adapter.
        checkWritePermission();

        return rootView;
    }

    /**
     * Built as not cancellable, so it closes only through Yes, which asks the system for the
     * permission, or No, which shows the denied dialog.
     */
    private void showPermissionRationaleDialog() {
        Log.d(TAG, "showing permission rationale dialog");
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.perm_write_permission))
                .setMessage(getContext().getString(R.string.perm_write_explination))
                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        requestWritePermission();
                    }
                })
                .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        onWritePermissionDenied();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * The request code passed here comes back as requestCode in onRequestPermissionsResult.
     */
    private void requestWritePermission() {
        Log.d(TAG, "Requesting permission");
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                2);
    }

    /**
     * Starts the download and sends MainActivity a StartNewsAlarm intent; it is reached both from
     * checkWritePermission and from a granted permission result.
     */
    public void onWritePermissionGranted() {
        Log.d(TAG, "Permission granted.");
        // Both the download and the alarm are skipped when detached, as the intent needs getContext().
        if (getContext() != null) {
            // THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor. The path string becomes
            // strings[0] in doInBackground.
            new DownloadNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newsUpdatePath);

            //Let the main activity start the news alarm
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.setAction("StartNewsAlarm");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * Shows a cancellable notice that the permission was refused. OK or cancelling leaves things
     * as they are; the Change button sends MainActivity a gotoSettings intent.
     */
    public void onWritePermissionDenied() {
        Log.d(TAG, "Permission denied.");
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    // BUTTON_NEUTRAL is the "change" button; the OK button
                    // shares this listener and does nothing.
                    case DialogInterface.BUTTON_NEUTRAL: {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.setAction("gotoSettings");
                        // Started through the fragment rather than through its context, so no
                        // new-task flag is set here.
                        startActivity(intent);
                        break;
                    }
                }
            }
        };

        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.perm_write_denied))
                .setMessage(getContext().getString(R.string.perm_write_denied_explination))
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNeutralButton(getContext().getString(R.string.change), onClickListener)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling with back or a touch outside the dialog does nothing beyond
                    // closing it.
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Already granted means the download starts at once. If the system says the refusal deserves
     * an explanation, the rationale dialog is shown. Otherwise, as on a first request or after the
     * user chose not to be asked again, the system request runs directly.
     */
    public void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Permission already granted");
            onWritePermissionGranted();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.d(TAG, "Permission not granted, show rationale dialog");
                showPermissionRationaleDialog();
            } else {
                Log.d(TAG, "Permission not granted, don't show rationale dialog");
                requestWritePermission();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult()");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, String.format(Locale.ENGLISH,
                "Request permission result for request %d.\nPermissions: %s.\nResults: %s",
                requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));
        //If permission is granted, download the news
        try {
            // Only the first permission is checked. An empty result array, as when the request is
            // interrupted, throws here and is caught, so nothing happens. A refusal on this path
            // does not show the denied dialog.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onWritePermissionGranted();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Start Background task to fetch news details online
    private class DownloadNewsTask extends AsyncTask <String, String, Void> {

        /**
         * Runs on the UI thread before the download. Clearing the list in place keeps the object
         * the adapter was given, so a repeated download replaces earlier entries instead of
         * appending to them.
         */
        @Override
        protected void onPreExecute() {
            if (newsUpdateArrayList != null) {
                newsUpdateArrayList.clear();
            } else {
                newsUpdateArrayList = new ArrayList<>();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Runs on a worker thread and never touches the list; each raw line is handed to
            // onProgressUpdate on the UI thread through publishProgress. A bad URL or an I/O
            // failure is logged and ends the read, keeping any lines already published.
            URL url;

            try {
                url = new URL(strings[0]);
                // try-with-resources closes the reader and the URL stream even when readLine
                // throws.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    String line;

                    while ((line = in.readLine()) != null) {
                        Log.d(TAG, "Line: " + line);
                        publishProgress(line);
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e(TAG,"Error: ", e);

            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"Error: ", e);
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(String... strings) {

            try {
                if (strings[0] != null) {
                    // Example: "3,a,b,c,d,e,true" splits into 7 fields and becomes NewsUpdate(3,
                    // "a", "b", "c", "d", "e", true, ""). An eighth field fills the last argument,
                    // and any fields after it are ignored.
                    String[] fields = strings[0].split(",");

                    // Lines with fewer than 7 fields are skipped. split drops trailing empty
                    // strings, so "3,a,b,c,d,e," gives 6 fields and is skipped, and a comma inside
                    // a text field shifts every later field. parseBoolean yields true only for
                    // "true", in any letter case.
                    if (fields.length == 7) {
                        newsUpdateArrayList.add(new NewsUpdate(
                                Integer.parseInt(fields[0]),
                                fields[1],
                                fields[2],
                                fields[3],
                                fields[4],
                                fields[5],
                                Boolean.parseBoolean(fields[6]),
                                ""));
                        newsAdapter.notifyDataSetChanged();

                    } else if (fields.length >= 8) {
                        newsUpdateArrayList.add(new NewsUpdate(
                                Integer.parseInt(fields[0]),
                                fields[1],
                                fields[2],
                                fields[3],
                                fields[4],
                                fields[5],
                                Boolean.parseBoolean(fields[6]),
                                fields[7]));
                        newsAdapter.notifyDataSetChanged();
                    }
                }

            } catch (NumberFormatException nfe) {
                // A non-numeric first field, such as "x", makes parseInt throw; only that line is
                // lost, and later lines still load.
                nfe.printStackTrace();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the UI thread after the read ends and hides the loading panel in both
            // branches. A NewsNotification is built from the list even when it is empty.
            if (newsUpdateArrayList.size() > 0) {
                Log.d(TAG, "newsUpdateArrayList Size: " + newsUpdateArrayList.size());
                newsAdapter.notifyDataSetChanged();
                noNewsTextView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.GONE);
                mainLinearLayout.setVisibility(View.VISIBLE);

                new NewsNotification(getContext(), newsUpdateArrayList, false);

            } else {
                Log.d(TAG,"No New Info");

                if (noNewsTextView != null) {
                    noNewsTextView.setVisibility(View.VISIBLE);

                    if (newsUpdateArrayList.size() < 1) {
                        // getContext is checked because the fragment may already be detached when
                        // the task finishes.
                        if (getContext() != null)
                            noNewsTextView.setText(getContext().getString(R.string.no_news));
                    }
                }

                listView.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                mainLinearLayout.setVisibility(View.VISIBLE);

                new NewsNotification(getContext(), newsUpdateArrayList, false);
            }
        }
    } //End of background data fetch

    @Override
    public void onResume() {
        // Adds nothing beyond the superclass; loading starts from onCreateView, not here.
        super.onResume();

    }
}
