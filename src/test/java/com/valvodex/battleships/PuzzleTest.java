/*
 * Drives BatPuzzleActivity under Robolectric. Each test opens a puzzle of volume 1 through an
 * intent carrying the volume id and the puzzle index. It then waits for the GL thread and the main
 * looper before checking the pencil-marks menu item and the save stored on the puzzle. The
 * engine's work runs off the UI thread, so every check that follows an action calls waitForEngine
 * first.
 */
package com.valvodex.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import com.valvodex.generic.GenPuzzleActivity;
import com.valvodex.generic.GenVolumesManager;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The puzzle screen with the engine stand-in: opening a puzzle, the pencil-marks button and the
 * engine's change reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
    private static final String VOLUME_ID = "com.valvodex.battleships.vol.1";
    private static final String SOLVED = "<save solved=\"true\"/>";

    private static GenVolumesManager.Puzzle puzzle(int index) {
        // Reads from the shared manager's family, so a save set here is the one the activity finds
        // when it opens.
        return GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(VOLUME_ID).getPuzzleAtIndex(index);
    }

    private static BatPuzzleActivity open(int index) {
        Intent intent = new Intent().putExtra(GenPuzzleActivity.EXTRA_VOLUME_ID, VOLUME_ID).putExtra(GenPuzzleActivity.EXTRA_PUZZLE_INDEX, index);
        // setup takes the activity through creation to the resumed state, so the options menu
        // exists when the test reads it.
        return Robolectric.buildActivity(BatPuzzleActivity.class, intent).setup().get();
    }

    /** Lets the GL thread run what was queued, then the UI thread what that posted. */
    private static void waitForEngine(BatPuzzleActivity activity) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The countdown happens only once the GL thread reaches this runnable.
        activity.runOnGLThread(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // The ten-second bound turns a stalled GL thread into a test failure instead of a hang.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MenuItem pencilMarks(BatPuzzleActivity activity) {
        return shadowOf(activity).getOptionsMenu().findItem(R.id.barbutton_pencilmarks);
    }

    private static int iconOf(MenuItem item) {
        // The resource an icon was created from tells the two pencil-marks drawables apart.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    private static boolean enginePencilMarks() throws Exception {
        // The engine's flag is read through reflection with setAccessible, and the null receiver
        // marks it as a static method.
        Method method = BatPuzzleActivity.class.getDeclaredMethod("nativeIsPencilMarks");
        method.setAccessible(true);
        return (Boolean) method.invoke(null);
    }

    @Test
    public void openingTakesThePuzzleAndHandsItToTheEngine() throws Exception {
        // With a solved save, the button comes up disabled and its icon has a lower alpha than the
        // 255 of an enabled one.
        puzzle(0).setXmlSave(SOLVED);
        BatPuzzleActivity solved = open(0);
        waitForEngine(solved);
        MenuItem button = pencilMarks(solved);
        assertFalse(button.isEnabled());
        assertEquals(130, button.getIcon().getAlpha());
        assertEquals(R.drawable.barbutton_pencilmarks, iconOf(button));

        // A puzzle never played starts the engine from an empty save, which the engine reports back.
        BatPuzzleActivity fresh = open(1);
        waitForEngine(fresh);
        assertTrue(pencilMarks(fresh).isEnabled());
        assertEquals(255, pencilMarks(fresh).getIcon().getAlpha());
        // The tap goes through the engine, whose report stores an empty save on the puzzle that
        // had none.
        shadowOf(fresh).getOptionsMenu().performIdentifierAction(R.id.barbutton_pencilmarks, 0);
        waitForEngine(fresh);
        assertEquals("<save/>", puzzle(1).getXmlSave());
    }

    @Test
    public void pencilMarksButtonFlipsAndFollowsTheEngine() throws Exception {
        BatPuzzleActivity activity = open(2);
        waitForEngine(activity);
        boolean before = enginePencilMarks();
        assertEquals(R.drawable.barbutton_pencilmarks, iconOf(pencilMarks(activity)));

        MenuItem button = pencilMarks(activity);
        // The icon flips to the on drawable at once, before the engine has answered.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.barbutton_pencilmarks, 0);
        assertEquals(R.drawable.barbutton_pencilmarks_on, iconOf(button));

        // Once the engine has run, its flag has flipped and the icon follows the flag rather than
        // the earlier flip.
        waitForEngine(activity);
        assertEquals(!before, enginePencilMarks());
        assertEquals(before ? R.drawable.barbutton_pencilmarks : R.drawable.barbutton_pencilmarks_on, iconOf(pencilMarks(activity)));

        // The home item is not handled here, so the call returns false.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void engineChangeStoresTheSaveAndSolvedState() throws Exception {
        BatPuzzleActivity activity = open(1);
        waitForEngine(activity);
        assertTrue(pencilMarks(activity).isEnabled());

        // Calls the static change report directly with a solved save; idling the main looper
        // before the checks lets any UI work it posts run.
        GenPuzzleActivity.onNativePuzzleChanged(SOLVED, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SOLVED, puzzle(1).getXmlSave());
        assertEquals(1f, puzzle(1).getProgress(), 0f);
        assertFalse(pencilMarks(activity).isEnabled());
    }
}
