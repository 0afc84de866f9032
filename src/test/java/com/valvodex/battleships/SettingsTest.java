/*
 * Tests BatSettingsActivity's list of settings: the rows shown on phones and on tablets, flipping
 * a boolean setting by tapping its row, and the backup and restore of puzzle saves with their
 * toasts. Settings are read back through the static getters and by reopening the screen.
 */
package com.valvodex.battleships;

import static com.valvodex.battleships.StartTest.contentList;
import static com.valvodex.battleships.StartTest.listRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import com.valvodex.generic.GenSettingsActivity;
import com.valvodex.generic.GenVolumesManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen: its items, stored settings, backup and restore of the puzzle saves.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Titles of the three game settings in list order; the phone and tablet layouts both start
     * with them.
     */
    private static final String[] NAMES = {"Check rows and columns", "Autofill water", "Show time"};

    private static ListView openSettings() {
        return contentList(Robolectric.buildActivity(BatSettingsActivity.class).setup().get());
    }

    private static String name(String row) {
        // A row without a detail has no " | ", and the -1 from indexOf would make substring throw,
        // so only rows that show a detail may be passed.
        return row.substring(0, row.indexOf(" | "));
    }

    private static boolean checked(ListView list, int position) {
        return ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.row_check)).isChecked();
    }

    private static void tap(ListView list, int position) {
        // A null view is passed; the position alone picks the setting.
        list.performItemClick(null, position, position);
    }

    @Test
    public void phoneListsGameSettingsThenBackupAndRestore() {
        String[] rows = listRows(openSettings());
        assertEquals(5, rows.length);
        assertEquals("Check rows and columns | Marks a row or column whose ships are all placed", rows[0]);
        for (int i = 0; i < NAMES.length; ++i)
            assertEquals(NAMES[i], name(rows[i]));
        assertEquals("Backup", name(rows[3]));
        assertEquals("Restore", name(rows[4]));
    }

    /**
     * The sw600dp qualifier makes the device a tablet, which adds "Left handed" before Backup and
     * gives six rows.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletAddsLeftHanded() {
        String[] rows = listRows(openSettings());
        assertEquals(6, rows.length);
        assertEquals("Left handed", name(rows[3]));
        assertEquals("Backup", name(rows[4]));
    }

    @Test
    public void tapFlipsAndStoresASetting() {
        ListView list = openSettings();
        // Autofill water starts off. Tapping row 1 turns it on and checks its box, and tapping row
        // 2 turns on show time while leaving the row and column check off.
        assertFalse(BatSettingsActivity.getAutofillWater());
        tap(list, 1);
        assertTrue(BatSettingsActivity.getAutofillWater());
        assertTrue(checked(list, 1));
        tap(list, 2);
        assertTrue(GenSettingsActivity.getShowTime());
        assertFalse(BatSettingsActivity.getCheckCompletedLines());

        // A new screen reads the stored value, so the box is still checked; tapping it again turns
        // the setting back off.
        ListView reopened = openSettings();
        assertTrue(checked(reopened, 1));
        tap(reopened, 1);
        assertFalse(BatSettingsActivity.getAutofillWater());
    }

    @Test
    public void backupAndRestoreThePuzzleSaves() {
        // The second puzzle of the third volume; both backup tests use it.
        GenVolumesManager.Puzzle puzzle = GenVolumesManager.getSharedManager().getFamily().getVolumes().get(2).getPuzzleAtIndex(1);
        puzzle.setXmlSave("<save solved=\"true\"/>");
        ListView list = openSettings();
        tap(list, 3);
        assertEquals("Backup saved", ShadowToast.getTextOfLatestToast());

        // The save is overwritten after the backup, so the restore is seen to bring back the
        // solved save, with its progress recomputed to 1.
        puzzle.setXmlSave("<save/>");
        tap(list, 4);
        assertEquals("Progress restored", ShadowToast.getTextOfLatestToast());
        assertEquals("<save solved=\"true\"/>", puzzle.getXmlSave());
        assertEquals(1f, puzzle.getProgress(), 0f);
    }

    @Test
    public void restoreWithoutBackupChangesNothing() {
        BatSettingsActivity activity = Robolectric.buildActivity(BatSettingsActivity.class).setup().get();
        // Deleting the backup file from the app's external files directory means restore finds
        // nothing, so the puzzle's save stays null.
        new File(activity.getExternalFilesDir(null), "puzzles_backup.properties").delete();
        tap(contentList(activity), 4);
        assertEquals("No backup found", ShadowToast.getTextOfLatestToast());
        assertNull(GenVolumesManager.getSharedManager().getFamily().getVolumes().get(2).getPuzzleAtIndex(1).getXmlSave());
    }
}
