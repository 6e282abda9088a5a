/*
 * Runs the News tab against the local server twice. The first load parses the served lines into
 * NewsUpdate items and shows the list. Then the fragment's private newsUpdatePath is pointed at an
 * empty file, and a detach and attach builds the view again and loads once more. The loading panel
 * going away marks each load as finished; after each load here, either the list or the no-news
 * text is visible.
 */
package com.peltera.watchface.mysticspinner.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.data.NewsUpdate;
import com.peltera.watchface.mysticspinner.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsFragmentTest {


    @Test
    public void tabListsServedLinesThenNoNewsForEmptyFile() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loading panel turning GONE is how the test knows the served file has been handled.
        Wait.until(() -> activity.findViewById(R.id.news_loadingPanel).getVisibility() == View.GONE);

        ListView list = activity.findViewById(R.id.news_listView);
        TextView noNews = activity.findViewById(R.id.news_noNews_textView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, noNews.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newsMain_linearLayout).getVisibility());
        // Line rules: 7 fields (ids 1, 2) get no image, 8 (id 3) its eighth, 9 (id 4) the eighth
        // only; the bad id "x" and the 5-field line are dropped.
        assertEquals(4, list.getAdapter().getCount());
        // Expected image URLs by position; only id 3's line carries one.
        String[] images = {"", "", "http://northwind.example/watchface/images/promo/promo.png", ""};
        for (int i = 0; i < 4; i++) {
            NewsUpdate item = (NewsUpdate) list.getAdapter().getItem(i);
            // Ids 1 to 4 come in order, so the dropped lines leave no gaps in the positions.
            assertEquals(i + 1, item.getId());
            assertEquals(images[i], item.getImageUrl());
        }
        // The second item, id 2, has its show-link flag set.
        assertTrue(((NewsUpdate) list.getAdapter().getItem(1)).isShowLink());

        // An empty file: the tab's view is made again (as on returning to it), from another served file.
        NewsFragment fragment = (NewsFragment) activity.getSupportFragmentManager().findFragmentByTag("news");
        Field path = NewsFragment.class.getDeclaredField("newsUpdatePath");
        path.setAccessible(true);
        path.set(fragment, "https://updates.example/watchface/news_updates_empty.txt");
        // Detach and then attach, each committed at once, recreates the fragment's view, and that
        // restarts the load from the new path.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        Wait.until(() -> activity.findViewById(R.id.news_loadingPanel).getVisibility() == View.GONE);

        // The views are looked up again because the reattach replaced the old ones.
        list = activity.findViewById(R.id.news_listView);
        noNews = activity.findViewById(R.id.news_noNews_textView);
        // The empty file yields no items, so the list hides and the no-news string shows in its
        // place.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, noNews.getVisibility());
        assertEquals(app.getString(R.string.no_news), noNews.getText().toString());
    }
}
