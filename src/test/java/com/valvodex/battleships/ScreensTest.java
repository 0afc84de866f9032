/*
 * Tests the library and volume screens under Robolectric: the row text read through
 * StartTest.listRows, the row thumbnails, the intent a tap starts, and the refresh when the screen
 * comes back. Volumes come from the shared GenVolumesManager family, which the tests also change
 * directly.
 */
package com.valvodex.battleships;

import static com.valvodex.battleships.StartTest.contentList;
import static com.valvodex.battleships.StartTest.listRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvodex.generic.GenLibraryActivity;
import com.valvodex.generic.GenPuzzleActivity;
import com.valvodex.generic.GenVolumeActivity;
import com.valvodex.generic.GenVolumesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The library and volume screens, and the screens that they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String VOLUME_ID = "com.valvodex.battleships.vol.1";

    private static void tap(ListView list, int position) {
        // The row view is built through the adapter and handed to performItemClick, so the click
        // listener gets a real view; the id passed equals the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void libraryListsVolumesAndOpensOne() {
        // The new volume is added without a purchase; it becomes row 4, after the four bundled
        // volumes, and shows the not-purchased detail.
        GenVolumesManager.Volume unpaid = GenVolumesManager.getSharedManager().newVolume("unpaid");
        unpaid.setName("For sale");
        GenVolumesManager.getSharedManager().getFamily().updateVolume(unpaid);

        GenLibraryActivity library = Robolectric.buildActivity(GenLibraryActivity.class).setup().get();
        ListView list = contentList(library);
        String[] rows = listRows(list);
        // Row 1 is the bundled volume with id suffix 1. Its title holds a newline, and with no " |
        // " it shows no detail.
        assertEquals("Battleships\nVolume 1", rows[1]);
        assertEquals("For sale | Not purchased", rows[4]);
        assertNotNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.row_image)).getDrawable());

        tap(list, 1);
        // getNextStartedActivity returns the intent the tap started, without launching that
        // screen.
        Intent opened = shadowOf(library).getNextStartedActivity();
        assertEquals(GenVolumeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(VOLUME_ID, opened.getStringExtra(GenPuzzleActivity.EXTRA_VOLUME_ID));
    }

    @Test
    public void libraryMenuOpensSettings() {
        GenLibraryActivity library = Robolectric.buildActivity(GenLibraryActivity.class).setup().get();
        shadowOf(library).getOptionsMenu().performIdentifierAction(R.id.menu_settings, 0);
        assertEquals(BatSettingsActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void volumeShowsPuzzlesWithProgressAndOpensOne() {
        Intent intent = new Intent().putExtra(GenPuzzleActivity.EXTRA_VOLUME_ID, VOLUME_ID);
        ActivityController<GenVolumeActivity> controller = Robolectric.buildActivity(GenVolumeActivity.class, intent).setup();
        GenVolumeActivity screen = controller.get();
        assertNotNull(((ImageView) screen.findViewById(R.id.volume_image)).getDrawable());
        ListView list = (ListView) screen.findViewById(R.id.volume_list);
        // Row 1 is the second puzzle; with no save its progress shows 0%.
        assertEquals("Puzzle 2 | 0% done", listRows(list)[1]);
        assertNotNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.row_image)).getDrawable());

        tap(list, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BatPuzzleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(VOLUME_ID, opened.getStringExtra(GenPuzzleActivity.EXTRA_VOLUME_ID));
        // The puzzle index in the intent is the tapped list position.
        assertEquals(1, opened.getIntExtra(GenPuzzleActivity.EXTRA_PUZZLE_INDEX, -1));

        // Played meanwhile: the list shows it when the player comes back.
        GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(VOLUME_ID).getPuzzleAtIndex(1).setXmlSave("<save solved=\"true\"/>");
        // Pausing and resuming the controller, then idling the looper, lets the screen refresh.
        // The row is then read from the list's attached child, so the check covers what is on
        // screen.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100% done", ((TextView) list.getChildAt(1).findViewById(R.id.row_detail)).getText().toString());
    }
}
