/*
 * Downloads a list of watch faces and a list of featured entries, then shows them in a grid where
 * featured entries and ads take whole rows. onCreateView builds the views and grid, then starts
 * the write-storage permission check; the granted path, the denial dialog path and a refused
 * result in onRequestPermissionsResult all start DownloadWatchFacesTask. The task fills
 * watchFaceArrayList and featureArrayList off the UI thread. onPostExecute then picks a featured
 * watch face, reorders sale features, checks for a sale and moves watch faces into gridItems, the
 * list the adapter shares. The host activity must implement OtherWatchFaceFragmentListener, which
 * receives the chosen watch face and the sale signal.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.bytecode.opencsv.CSVReader;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.adapters.WatchFaceAdapter;
import com.peltera.watchface.mysticspinner.data.AdUnit;
import com.peltera.watchface.mysticspinner.data.Feature;
import com.peltera.watchface.mysticspinner.data.WatchFace;
import com.peltera.watchface.mysticspinner.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

public class OtherWatchFacesFragment extends Fragment
{
    private final String TAG = "OtherWatchFacesFragment";

    private AlertDialog dialog;
    /**
     * Read as plain text in doInBackground: one watch face per line, split on commas into four to
     * six fields.
     */
    private String watchfacesUrl = "http://faces-host.example/WatchFaces.txt";
    /**
     * Read with CSVReader in doInBackground: nine rows per feature, each followed by one separator
     * row.
     */
    private String featuresUrl = "http://faces-host.example/watchface/Features.csv";

    private RecyclerView recyclerView;

    private WatchFaceAdapter watchFaceAdapter;
    private ArrayList<WatchFace> watchFaceArrayList;
    private ArrayList<Feature> featureArrayList;
    /**
     * Mixed Feature, WatchFace and AdUnit entries. The adapter is built on this same instance, so
     * it is filled in place and then announced with notifyDataSetChanged rather than replaced.
     */
    private ArrayList<Object> gridItems;

    private boolean isPremium;
    /**
     * Grid span count, set in onCreateView. buildGridItems also uses it as the number of watch
     * faces taken per row.
     */
    private int columns;

    private View rootView;
    private LinearLayout mainLinearLayout;
    private RelativeLayout loadingPanel;
    private TextView noConnectionTextView;

    private OtherWatchFaceFragmentListener listener;

    /**
     * Static, so all instances share it, and each onCreateView reassigns it. buildGridItems reads
     * "displayOtherAds" from it.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";
    
    private int featureMultiple = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_other_watch_faces, container, false);

        sharedPrefs = getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        mainLinearLayout = (LinearLayout) rootView.findViewById(R.id.moreWatchfacesMain_linearLayout);
        loadingPanel = (RelativeLayout) rootView.findViewById(R.id.moreWatchFaces_loadingPanel);

        noConnectionTextView = (TextView) rootView.findViewById(R.id.noConnection_textView);

        watchFaceArrayList = new ArrayList<>();
        featureArrayList = new ArrayList<>();
        gridItems = new ArrayList<>();
        watchFaceAdapter = new WatchFaceAdapter(getContext(), gridItems);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.watchFace_recyclerView);

        // Must be set before the span lookup and buildGridItems run, since both read it.
        columns = Utils.calculateNoOfColumns(getContext(), 160);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columns);
        // With columns = 3, a type 0 item takes one cell, so three fit on a row. A type 1 or 2
        // item takes all three cells and sits alone on its row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // View types 1 and 2 span the full row
                switch (watchFaceAdapter.getItemViewType(position))
                {
                    case 0:
                        return 1;
                    case 1:
                        return columns;
                    case 2:
                        return columns;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(watchFaceAdapter);

        // The download chain starts here. onResume does nothing extra, so the list loads once per
        // created view.
        checkWritePermission();

        return rootView;
    }

    /**
     * Scans every watch face whose screenshot string contains "MysticSpinner" (the pref name minus
     * "_Prefs") and "Sale". It must run before buildGridItems, which empties watchFaceArrayList.
     */
    private void checkForSale()
    {
        for (WatchFace item : watchFaceArrayList)
        {
            if(item.getScreenshot().contains(SHARED_PREF_NAME.replace("_Prefs", "")))
            {
                if(item.getScreenshot().contains("Sale"))
                {
                    // Fires once per matching entry, so two matches call the listener twice. No
                    // path here sends false.
                    listener.onFinishedLoadingList(true);
                }
            }
        }
    }

    /**
     * Builds gridItems by moving watch faces out of watchFaceArrayList in chunks of columns. The
     * ascending add loops keep display order. The descending remove loops delete from the back so
     * earlier indices do not shift mid-loop.
     */
    private void buildGridItems()
    {
        try
        {
            // Each feature gets a block: the feature, one row of watch faces, an ad if
            // "displayOtherAds" is true (default true), then a second row. With columns = 2 and
            // faces A–F, one feature yields Feature, A, B, Ad, C, D, leaving E, F.
            for (Feature feature : featureArrayList)
            {
                //Featured item
                gridItems.add(feature);

                //Some Apps
                for (int i = 0; i < columns * 1; i++)
                { if (watchFaceArrayList.get(i) != null) { gridItems.add(watchFaceArrayList.get(i)); } }

                //Watch Face Ad
                if(sharedPrefs.getBoolean("displayOtherAds", true)) { gridItems.add(new AdUnit()); }

                //Remove from array
                for (int i = (columns * 1) - 1; i >= 0; i--)
                { if (watchFaceArrayList.get(i) != null) { watchFaceArrayList.remove(i); } }

                //More Apps
                for (int i = 0; i < columns * 1; i++)
                { if (watchFaceArrayList.get(i) != null) { gridItems.add(watchFaceArrayList.get(i)); } }

                //Remove from array
                for (int i = (columns * 1) - 1; i >= 0; i--)
                { if (watchFaceArrayList.get(i) != null) { watchFaceArrayList.remove(i); } }
            }

            // Remaining faces go in the same pattern without features. Continuing the example: E,
            // F, Ad, after which get(0) on the empty list throws IndexOutOfBoundsException. The
            // catch below absorbs it and the build stops with what was added. A short chunk at any
            // point ends the build the same way.
            while (watchFaceArrayList.size() > 0)
            {
                //Some Apps
                for (int i = 0; i < columns * 1; i++)
                { if (watchFaceArrayList.get(i) != null) { gridItems.add(watchFaceArrayList.get(i)); } }

                //Watch Face Ad
                if(sharedPrefs.getBoolean("displayOtherAds", true)) { gridItems.add(new AdUnit()); }

                //Remove from array
                for (int i = (columns * 1) - 1; i >= 0; i--)
                { if (watchFaceArrayList.get(i) != null) { watchFaceArrayList.remove(i); } }

                //More Apps
                for (int i = 0; i < columns * 1; i++)
                { if (watchFaceArrayList.get(i) != null) { gridItems.add(watchFaceArrayList.get(i)); } }

                //Remove from array
                for (int i = (columns * 1) - 1; i >= 0; i--)
                { if (watchFaceArrayList.get(i) != null) { watchFaceArrayList.remove(i); } }
            }
        }
        catch (IndexOutOfBoundsException e) { e.printStackTrace(); }
        catch (NullPointerException e) { e.printStackTrace(); }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Shuffles features, then moves sale features to the front. A sale feature that
     * Utils.checkIfExpiringSoon reports as expiring is dropped from the list entirely. It runs
     * before buildGridItems, so sale features lead the grid.
     */
    private void checkForFeatureSale()
    {
        Collections.shuffle(featureArrayList);

        //Remove Sale Features from feature list
        ArrayList<Feature> tempList = new ArrayList<>();
        for(Feature item : featureArrayList)
        {
            if(item.isFeatureIsSale())
            {
                tempList.add(item);
            }
        }
        // Removal happens in a separate pass over tempList. Removing inside the first for-each
        // would modify the list while iterating it, which throws ConcurrentModificationException.
        for(Feature item : tempList)
        {
            featureArrayList.remove(item);
        }

        //Place Sale Features at front of list if not expiring soon
        for(Feature item : tempList)
        {
            //Check if Feature is expiring soon before adding
            if(!Utils.checkIfExpiringSoon(item.getFeatureExpiry(), 0))
            {
                // Each insert goes to index 0, so sale features S1 then S2 end up as S2, S1 ahead
                // of the shuffled rest.
                featureArrayList.add(0, item);
            }
        }
    }

    /**
     * Gives the listener one random featured watch face, preferring one whose app is not
     * installed. If every featured face is installed, any featured face is picked. If none is
     * featured, the listener is not called. It must run before buildGridItems empties
     * watchFaceArrayList.
     */
    private void loadFeatureWatchFace()
    {
        ArrayList uninstalledFeatures = new ArrayList();
        ArrayList allFeatures = new ArrayList();
        try
        {
            for(WatchFace item : watchFaceArrayList)
            {
                //Make list of uninstalled features
                if(item.isFeature() && !appInstalled(item.getPlayUrl().replace("market://details?id=", "")))
                {
                    uninstalledFeatures.add(item);
                }

                //Make list of all features
                if(item.isFeature())
                {
                    // Featured faces land in both lists, so uninstalledFeatures is always a subset
                    // of allFeatures. The size check below is therefore true exactly when
                    // allFeatures is non-empty.
                    allFeatures.add(item);
                }
            }

            //Check some list has more than zero
            if((uninstalledFeatures.size() > 0 || allFeatures.size() > 0))
            {
                //Set random uninstalled feature as Feature watch face, otherwise any feature
                if(uninstalledFeatures.size() > 0)
                    listener.onLoadFeatureWatchFace((WatchFace)uninstalledFeatures.get(new Random().nextInt(uninstalledFeatures.size())));
                else
                    listener.onLoadFeatureWatchFace((WatchFace)allFeatures.get(new Random().nextInt(allFeatures.size())));
            }

        }
        catch (NullPointerException e) { e.printStackTrace(); }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns true only if PackageManager finds the package. A missing package throws
     * NameNotFoundException and gives false, as does a fragment with no context.
     */
    private boolean appInstalled(String packageName)
    {
        if(getContext() != null)
        {
            PackageManager pm = getContext().getPackageManager();
            boolean app_installed;
            try
            {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                app_installed = false;
            }
            return app_installed ;
        }
        return false ;
    }

    public void setPremium(boolean premium)
    {
        isPremium = premium;
    }

    /**
     * Not cancelable, so the user must pick a button. Yes re-requests the permission; No goes
     * through onWritePermissionDenied, which still loads the list.
     */
    private void showPermissionRationaleDialog() { Log.d(TAG, "showing permission rationale dialog");
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.perm_write_permission))
                .setMessage(getContext().getString(R.string.perm_write_explination))
                .setPositiveButton(getContext().getString(R.string.yes),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                OtherWatchFacesFragment.this.requestWritePermission();
                            }
                        })
                .setNegativeButton(getContext().getString(R.string.no),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                OtherWatchFacesFragment.this.onWritePermissionDenied();
                            }
                        })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Requests the permission through the activity with request code 2. Any exception is printed
     * and the request is skipped.
     */
    private void requestWritePermission() { Log.d(TAG, "Requesting permission");
        try
        {
            ActivityCompat.requestPermissions
                    (getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Starts the download only while the fragment has a context.
     */
    public void onWritePermissionGranted() { Log.d(TAG, "Permission granted.");
        if(getContext() != null)
        {
            new DownloadWatchFacesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Starts the download first, then shows a dialog. Calling this while detached makes
     * getContext() null at the builder, but the task has already been launched.
     */
    public void onWritePermissionDenied() { Log.d(TAG, "Permission denied.");
        // The list needs no storage access, so it loads without the permission too
        new DownloadWatchFacesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Both buttons share this listener; only the neutral one acts, starting
                // MainActivity with the "gotoSettings" action while attached.
                switch (which)
                {
                    case DialogInterface.BUTTON_NEUTRAL: // change
                        if(getContext() != null)
                        {
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.setAction("gotoSettings");
                            startActivity(intent);
                        }
                        break;
                    case DialogInterface.BUTTON_POSITIVE: // ok
                    default:
                        break;
                }
            }
        };
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.perm_write_denied))
                .setMessage(getContext().getString(R.string.perm_write_denied_explination))
                .setPositiveButton(android.R.string.ok, listener)
                .setNeutralButton(getContext().getString(R.string.change), listener)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {

                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Three outcomes: already granted loads at once; otherwise the rationale dialog or a direct
     * request is shown, depending on what shouldShowRequestPermissionRationale returns.
     */
    public void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Permission already granted");
            onWritePermissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d(TAG, "Permission not granted, show rationale dialog");
            showPermissionRationaleDialog();
        } else {
            Log.d(TAG, "Permission not granted, don't show rationale dialog");
            requestWritePermission();
        }
    }

    /**
     * The request code is logged but not checked, so any result reaching this fragment is treated
     * as the write permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Log.d(TAG, "onRequestPermissionsResult()");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, String.format(Locale.ENGLISH,
                "Request permission result for request %d.\nPermissions: %s.\nResults: %s",
                requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));
        try
        {
            // An empty grantResults throws ArrayIndexOutOfBoundsException, which the catch below
            // prints, and no download starts.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                onWritePermissionGranted();
            }
            else if (getContext() != null)
            {
                new DownloadWatchFacesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches both files on a pool thread. Both lists are filled in the background and read in
     * onPostExecute on the UI thread, so nothing else should touch them while the task runs.
     */
    private class DownloadWatchFacesTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground. Clearing keeps a repeated run from
            // appending duplicates to lists the adapter already shows.
            if(watchFaceArrayList != null)
            {
                watchFaceArrayList.clear();
                featureArrayList.clear();
                gridItems.clear();
            }
            else
            {
                watchFaceArrayList = new ArrayList<>();
                featureArrayList = new ArrayList<>();
                gridItems = new ArrayList<>();
                watchFaceAdapter = new WatchFaceAdapter(getContext(), gridItems);
            }
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            BufferedReader in = null;
            try
            {
                /** Watch Face List **/
                /* Load Watch Face File */
                URL url = new URL(watchfacesUrl);
                in = new BufferedReader(new InputStreamReader(url.openStream()));

                String line = "";
                // Lines with fewer than four fields are skipped. String.split drops trailing empty
                // fields, so "a,b,c,true," has four fields and gets "" as its fifth value. Field 3
                // is true only for "true" in any letter case.
                while ((line = in.readLine()) != null)
                {
                    /* Parse Data with comma (,) */
                    String[] lineData = line.split(",");

                    if(lineData != null) {
                        if (lineData.length == 4)
                        {
                            /* Create New WatchFace object (Add to watchFaceArrayList) */
                            watchFaceArrayList.add(new WatchFace(
                                    lineData[0].toString(),
                                    lineData[1].toString(),
                                    lineData[2].toString(),
                                    Boolean.valueOf(lineData[3]),
                                    ""));
                        }
                        else if (lineData.length == 5)
                        {
                            /* Create New WatchFace object (Add to watchFaceArrayList) */
                            watchFaceArrayList.add(new WatchFace(
                                    lineData[0].toString(),
                                    lineData[1].toString(),
                                    lineData[2].toString(),
                                    Boolean.valueOf(lineData[3]),
                                    lineData[4].toString()));
                        }
                        else if (lineData.length >= 6) {
                            /* Create New WatchFace object (Add to watchFaceArrayList) */
                            watchFaceArrayList.add(new WatchFace(
                                    lineData[0].toString(),
                                    lineData[1].toString(),
                                    lineData[2].toString(),
                                    Boolean.valueOf(lineData[3]),
                                    lineData[4].toString(),
                                    Boolean.parseBoolean(lineData[5])));
                        }
                    }
                }
                in.close();




                /** Feature List **/
                /* Load Features File */
                url = new URL(featuresUrl);
                in = new BufferedReader(new InputStreamReader(url.openStream()));

                // Feature layout: a first row using field 0, then eight more rows. Rows 5 and 8 of
                // the record are passed as whole arrays; the others use only field 0. A separator
                // row follows each record.
                CSVReader csvReader = new CSVReader(in);

                String[] separatorRow = new String[1];
                while (separatorRow != null)
                {
                    // If the file ends inside a record, readNext returns null and indexing it
                    // throws NullPointerException. That is caught, the features built so far
                    // remain, and the watch faces already parsed are kept.
                    String[] firstRow = csvReader.readNext();

                    /* Create New Feature object (Add to featureArrayList) */
                    featureArrayList.add(new Feature(
                            firstRow[0],

                            csvReader.readNext()[0],
                            csvReader.readNext()[0],
                            csvReader.readNext()[0],
                            csvReader.readNext(),
                            csvReader.readNext()[0],
                            csvReader.readNext()[0],
                            csvReader.readNext(),
                            csvReader.readNext()[0])
                    );

                    /* Row after each feature; null ends the list */
                    separatorRow = csvReader.readNext();
                }
                return null;
            }
            catch (MalformedURLException e) { e.printStackTrace(); Log.e(TAG, "Error: ", e); }
            catch (NullPointerException e) { e.printStackTrace(); Log.e(TAG, "Error: ", e); }
            catch (RuntimeException e) { e.printStackTrace(); Log.e(TAG, "Error: ", e); }
            catch (IOException e) { e.printStackTrace(); Log.e(TAG, "Error: ", e); }
            catch (Exception e) { e.printStackTrace(); Log.e(TAG, "Error: ", e); }
            finally
            {
                // Closes the reader open at the end or at an error: the features file's, else the list's
                try { if (in != null) { in.close(); } }
                catch (IOException e) { e.printStackTrace(); }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Success depends only on the watch face list: with faces but no features, the grid
            // still shows. With no faces, the no-connection text replaces the grid.
            if (watchFaceArrayList.size() > 0)
            {
                Log.d(TAG, "watchFaceArrayList Size: " + watchFaceArrayList.size());
                Log.d(TAG, "featureArrayList Size: " + featureArrayList.size());

                // Order matters: the first three steps read watchFaceArrayList, and buildGridItems
                // then moves its entries into gridItems, leaving it empty or nearly so.
                loadFeatureWatchFace();
                checkForFeatureSale();
                checkForSale();
                buildGridItems();
                watchFaceAdapter.notifyDataSetChanged();

                noConnectionTextView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.GONE);
                mainLinearLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                Log.d(TAG, "No Watch Faces");
                noConnectionTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                mainLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The host must implement the listener or attaching fails with a RuntimeException. The
     * listener is kept for later callbacks.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof OtherWatchFaceFragmentListener) {
            listener = (OtherWatchFaceFragmentListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OtherWatchFaceFragmentListener");
        }
    }

    /**
     * Callbacks to the host: a sale signal from checkForSale and the featured watch face chosen by
     * loadFeatureWatchFace.
     */
    public interface OtherWatchFaceFragmentListener
    {
        void onFinishedLoadingList(Boolean show);
        void onLoadFeatureWatchFace(WatchFace item);
    }
}
