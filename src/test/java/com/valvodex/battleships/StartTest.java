/*
 * Starts the app the way a launcher does and prints the rows that the library lists. It also holds
 * listRows and contentList, which the screen and settings tests use to read list screens.
 */
package com.valvodex.battleships;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does: the application that the manifest names, then the
 * manifest's launcher activity; prints what the launcher lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * @return the text of each row of a screen's list, title and detail on one line
     */
    static String[] listRows(ListView list) {
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; ++i) {
            View row = list.getAdapter().getView(i, null, list);
            TextView detail = (TextView) row.findViewById(R.id.row_detail);
            // A row is its title, then " | " and the detail only when the detail view is visible;
            // a title may hold a newline, as volume names do.
            rows[i] = ((TextView) row.findViewById(R.id.row_title)).getText() + (detail.getVisibility() == View.VISIBLE ? " | " + detail.getText() : "");
        }
        return rows;
    }

    static ListView contentList(Activity activity) {
        // The list is taken as the first child of the content frame, so any screen passed here
        // must have a ListView as its whole content.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launcherListsTheBundledVolumes() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertEquals(BattleshipsApplication.class, application.getClass());

        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The class named in the launch intent is loaded by name and built with that intent, so
        // the test follows whichever activity the manifest marks as the launcher.
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        String[] rows = listRows(contentList(launcher));
        System.out.println("The library lists:");
        // Newlines are replaced so each row prints on a single line.
        for (String row : rows)
            System.out.println("  " + row.replace("\n", " / "));
        assertEquals(4, rows.length);
        assertEquals("Very Easy Starters\nVolume 1060", rows[0]);
    }
}
