/*
 * Adds a pencil-marks toggle to the generic puzzle screen's options menu and keeps a UI-side flag
 * in step with the native puzzle state. Tapping the item flips the flag and icon at once and runs
 * the native toggle on the GL thread. When the native side reports a puzzle change, the mode is
 * re-read from native code and the menu is invalidated on the UI thread, so onPrepareOptionsMenu
 * redraws the icon from the flag.
 */
package com.valvodex.battleships;

import android.view.Menu;
import android.view.MenuItem;

import com.valvodex.generic.GenPuzzleActivity;

public class BatPuzzleActivity extends GenPuzzleActivity {
	private static native boolean nativeIsPencilMarks();
	private static native void nativePencilMarksToggle();
	private boolean pencilMarksButtonOn = false;
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem btnPencilMarks = menu.findItem(R.id.barbutton_pencilmarks);
		
		// Once the puzzle is solved, the item shows the off icon, is disabled and is dimmed to
		// alpha 130 of 255, whatever the flag holds.
		btnPencilMarks.setIcon((this.isPuzzleSolved || !this.pencilMarksButtonOn) ? R.drawable.barbutton_pencilmarks : R.drawable.barbutton_pencilmarks_on);
		btnPencilMarks.setEnabled(!this.isPuzzleSolved);
		btnPencilMarks.getIcon().setAlpha(this.isPuzzleSolved   ? 130 : 255);
		return super.onPrepareOptionsMenu(menu);
	}
   
	@Override
	protected void onNativePuzzleChangedExt(int changedRow) {
		// change pencilmarks state
    	final boolean isPencilmarksMode = nativeIsPencilMarks();
    	// The native mode is read on the calling thread, but the flag and menu are only changed
    	// inside this UI-thread runnable.
    	runOnUiThread(new Runnable() {
            public void run() {
            	pencilMarksButtonOn = isPencilmarksMode;
            	invalidateOptionsMenu();
            }
        });
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Handle item selection
		if (item.getItemId() == R.id.barbutton_pencilmarks)
	    {
	    	// The flag and icon change before the native toggle runs, so the next native change
	    	// report brings the flag back in line with native state.
	    	this.pencilMarksButtonOn = !this.pencilMarksButtonOn;
   		    item.setIcon(this.pencilMarksButtonOn ? R.drawable.barbutton_pencilmarks_on : R.drawable.barbutton_pencilmarks);
	    	
	    	runOnGLThread(new Runnable() {
				public void run() {
					nativePencilMarksToggle();
				}
			});
			
	    	result = true;
	    }
	    else
		{
	    	result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
}
