/*
 * Checks the progress fraction and the thumbnail bitmaps that BattleshipsApplication computes from
 * puzzle and save XML. It runs under Robolectric, so Bitmap and Color behave as on a device. XML
 * that cannot be parsed yields zero progress and null thumbnails, never an exception.
 */
package com.valvodex.battleships;

import static com.valvodex.battleships.Boards.puzzle;
import static com.valvodex.battleships.Boards.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The progress and thumbnails that the application computes for the volume screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressThumbnailsTest {
    private static BattleshipsApplication application() {
        return (BattleshipsApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void progressIsTheShareOfShipCellsPlaced() {
        String puzzle = puzzle("SSww", "wwwS", "GwwS", "wwwg");
        // Two of the four ship cells that are not given; water and a wrong ship count for nothing.
        assertEquals(0.5f, application().calculatePuzzleProgress(puzzle, save("S.w.", "w..S", "G...", "S..g")), 0.0001f);
        // A save flagged solved gives full progress with no source. A truncated save, or a puzzle
        // that is not XML at all, gives zero.
        assertEquals(1f, application().calculatePuzzleProgress(puzzle, "<save solved=\"true\"/>"), 0f);
        assertEquals(0f, application().calculatePuzzleProgress(puzzle, "<save"), 0f);
        assertEquals(0f, application().calculatePuzzleProgress("puzzle", "<save/>"), 0f);
    }

    @Test
    public void thumbnailsDrawTheCellsInsideGridAndBorder() {
        // A board wider than high: the height is its cells plus one pixel, made even against the side.
        Bitmap[] thumbnails = application().generatePuzzleThumbnails(puzzle("SGw", "wwg"), save("SGw", "..g"));
        // Entry 0 is the small thumbnail and entry 1 the large one, as their sizes below show.
        Bitmap small = thumbnails[0];
        Bitmap large = thumbnails[1];
        assertEquals(44, small.getWidth());
        assertEquals(30, small.getHeight());
        assertEquals(200, large.getWidth());
        assertEquals(134, large.getHeight());

        // The dark border, half a pixel on each side of the edge, and the lighter grid line.
        assertTrue(Color.red(small.getPixel(0, 15)) < 0x90 && Color.red(small.getPixel(43, 15)) < 0x90);
        int line = Color.red(small.getPixel(13, 22));
        assertTrue(line > 0xE0 && line < 0xFF);
        // The ship's left end, an empty cell and the water tint of small cells.
        assertEquals(Color.BLACK, small.getPixel(7, 7));
        assertEquals(Color.WHITE, small.getPixel(7, 22));
        int water = small.getPixel(37, 7);
        assertTrue(Color.blue(water) > Color.red(water) && Color.red(water) > 150);
        // Large cells show the water image.
        assertEquals(Color.rgb(79, 163, 224), large.getPixel(166, 33));

        // A truncated puzzle leaves both entries of the returned array null.
        Bitmap[] unparsed = application().generatePuzzleThumbnails("<puzzle", "<save/>");
        assertNull(unparsed[0]);
        assertNull(unparsed[1]);
    }
}
