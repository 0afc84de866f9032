/*
 * Hosts the native engine for one puzzle. onCreate finds the puzzle from the volume id and index
 * extras and hands its data and save to the engine on the GL thread. The engine calls the static
 * onNativePuzzleChanged, which reaches the live screen through a static field, stores the save,
 * recomputes the solved flag and lets the subclass react. The menu is then refreshed on the UI
 * thread. Only the most recently created screen is reported to.
 */
package com.valvodex.generic;

import android.os.Bundle;
import android.view.Menu;

import com.valvodex.generic.format.GenFormatSave;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.xml.sax.InputSource;

/**
 * The puzzle screen: the engine plays the puzzle named by the extras and reports each change
 * back through onNativePuzzleChanged.
 */
public class GenPuzzleActivity extends Cocos2dxActivity {
    public static final String EXTRA_VOLUME_ID = "volumeId";
    public static final String EXTRA_PUZZLE_INDEX = "puzzleIndex";

    /** The puzzle screen that the engine reports to. */
    private static GenPuzzleActivity currentActivity;

    /**
     * Written on the GL thread and read by other threads, hence volatile.
     */
    protected volatile boolean isPuzzleSolved;
    private GenVolumesManager.Puzzle puzzle;

    private static native void nativeStartPuzzle(String xmlData, String xmlSave);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(getIntent().getStringExtra(EXTRA_VOLUME_ID));
        // A missing index extra means the first puzzle.
        puzzle = volume.getPuzzleAtIndex(getIntent().getIntExtra(EXTRA_PUZZLE_INDEX, 0));
        // Set before the engine starts, so the first change report finds this screen.
        currentActivity = this;

        final String xmlData = puzzle.getXmlData();
        // A puzzle never played starts from an empty save element, which reads as not solved.
        final String xmlSave = puzzle.getXmlSave() != null ? puzzle.getXmlSave() : "<save/>";
        isPuzzleSolved = getIsSolved(xmlSave);
        runOnGLThread(new Runnable() {
            public void run() {
                nativeStartPuzzle(xmlData, xmlSave);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer puzzle screen may already have replaced this one, so the field is cleared only
        // while it still points here.
        if (currentActivity == this)
            currentActivity = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.puzzle, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called by the engine on its GL thread after each change of the puzzle; changedRow is -1
     * when no single row changed.
     */
    public static void onNativePuzzleChanged(String xmlSave, int changedRow) {
        // Read once into a local, so an onDestroy on the UI thread clearing the field cannot
        // change it mid-call.
        final GenPuzzleActivity activity = currentActivity;
        if (activity == null)
            return;

        // setXmlSave also writes the preferences and recomputes progress, here on the GL thread.
        activity.puzzle.setXmlSave(xmlSave);
        activity.isPuzzleSolved = getIsSolved(xmlSave);
        activity.onNativePuzzleChangedExt(changedRow);
        // Menu invalidation has to run on the UI thread, so it is posted there.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.invalidateOptionsMenu();
            }
        });
    }

    /**
     * Lets the game follow a change of the puzzle; called on the GL thread.
     */
    protected void onNativePuzzleChangedExt(int changedRow) {
    }

    /**
     * A save that fails to parse counts as not solved. Otherwise the answer is the solved
     * attribute of the save element.
     */
    private static boolean getIsSolved(String xmlSave) {
        GenFormatSave save = new GenFormatSave();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xmlSave)), save);
        } catch (Exception ignored) {
            return false;
        }
        return save.isSolved();
    }
}
