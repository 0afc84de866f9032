/*
 * Tests BatModelBoard as built from picture rows through the Boards helpers, along with the two
 * SAX format handlers. Each test parses a puzzle and a save, runs init, and checks current values,
 * solved state, completed ships, conflicts, incomplete segments and index placement. Most tests
 * use the 4 by 4 PUZZLE, whose placement runs row by row.
 */
package com.valvodex.battleships;

import static com.valvodex.battleships.Boards.board;
import static com.valvodex.battleships.Boards.parse;
import static com.valvodex.battleships.Boards.puzzle;
import static com.valvodex.battleships.Boards.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvodex.battleships.format.BatFormatData;
import com.valvodex.battleships.format.BatFormatSave;
import com.valvodex.battleships.model.BatModelBoard;
import com.valvodex.battleships.model.BatModelBoard.ShipSegments;
import com.valvodex.generic.model.GenModelBoard;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * The board model and the puzzle formats that it is read from.
 */
public class BoardTest {
    /**
     * Ship cells sit at indexes 0 and 1 and at 7 and 11, the given ship at 8 and the given water
     * at 15, since index equals row times 4 plus column.
     */
    private static final String PUZZLE = puzzle(
            "SSww",
            "wwwS",
            "GwwS",
            "wwwg");

    /**
     * A set lets ship results compare regardless of the order of their cells.
     */
    private static HashSet<Integer> cells(Integer... indexes) {
        return new HashSet<Integer>(Arrays.asList(indexes));
    }

    @Test
    public void initStartsFromGivenCellsOrSave() throws Exception {
        // An empty save gives current values from the given cells only: G at 8 reads -2, g at 15
        // reads -1 and the empty cell at 0 reads 0, as Boards encodes them.
        BatModelBoard fresh = board(PUZZLE, "<save/>");
        assertEquals(4, fresh.getRowsCount());
        assertEquals(16, fresh.getCellsCount());
        assertEquals(Integer.valueOf(-2), fresh.getCellCurrent(8));
        assertEquals(Integer.valueOf(-1), fresh.getCellCurrent(15));
        assertEquals(Integer.valueOf(0), fresh.getCellCurrent(0));
        // The single G yields exactly one given part, at index 8, and it is read as a ball.
        assertEquals(ShipSegments.ShipSegmentBall, fresh.getGivenShipsParts().get(8));
        assertEquals(1, fresh.getGivenShipsParts().size());
        assertFalse(fresh.getIsSolved());

        // Cell 1 is 'w' in this save, encoded as 1; most ship cells are still empty, so the board
        // is not solved.
        BatModelBoard played = board(PUZZLE, save("Sw..", "....", "G...", "...g"));
        assertEquals(Integer.valueOf(1), played.getCellCurrent(1));
        assertFalse(played.getIsSolved());

        // A save flagged solved counts with no source at all, while a save matching PUZZLE cell
        // for cell counts by comparing values.
        assertTrue(board(PUZZLE, "<save solved=\"true\"/>").getIsSolved());
        assertTrue(board(PUZZLE, save("SSww", "wwwS", "GwwS", "wwwg")).getIsSolved());

        BatModelBoard empty = new BatModelBoard();
        empty.init(null, null);
        assertEquals(0, empty.getCellsCount());
        assertFalse(empty.getIsSolved());
    }

    @Test
    public void completedShipsAreClosedStraightAndAgreeWithGivenParts() throws Exception {
        BatModelBoard board = board(PUZZLE, save(
                "SSw.",
                "...S",
                "G..S",
                "...g"));
        // Cells 0 and 1 form a ship closed by water at 2 and by the edge on the other sides.
        assertEquals(cells(0, 1), board.getCompletedShipWithCell(1, false));
        // Given ball: its sides need no water mark.
        assertEquals(cells(8), board.getCompletedShipWithCell(8, false));
        // Open at the top: no water above.
        assertNull(board.getCompletedShipWithCell(7, false));
        // Passing true accepts the ship that is open at the top and returns both of its cells, 7
        // and 11.
        assertEquals(cells(7, 11), board.getCompletedShipWithCell(7, true));

        // Ship cells 0, 1 and 4 form a bent shape, so no straight ship is found from cell 0.
        assertNull(board(PUZZLE, save("SS..", "S...", "G...", "...g")).getCompletedShipWithCell(0, false));
        // Touching another ship along its side.
        assertNull(board(PUZZLE, save("SSw.", ".S..", "G...", "...g")).getCompletedShipWithCell(0, false));
        // A given ball made part of a longer ship.
        assertNull(board(PUZZLE, save("w...", "w...", "GSw.", "w..g")).getCompletedShipWithCell(9, false));
    }

    @Test
    public void conflictsAndIncompleteSegments() throws Exception {
        BatModelBoard bent = board(PUZZLE, save(
                "SS..",
                "S...",
                "G...",
                "...g"));
        // Cell 0 is the corner of the bend and reports a conflict; cell 1 does not, and NULL_INDEX
        // gives false instead of failing.
        assertTrue(bent.getIsCellWithCrossConflict(0));
        assertFalse(bent.getIsCellWithCrossConflict(1));
        assertFalse(bent.getIsCellWithCrossConflict(GenModelBoard.NULL_INDEX));
        // Diagonal ships always conflict; orthogonal ones only against a given part.
        assertTrue(bent.getIsCellConflictsWithCell(1, 0, 0, 1));
        assertFalse(bent.getIsCellConflictsWithCell(0, 0, 0, 1));
        assertTrue(bent.getIsCellConflictsWithCell(1, 0, 2, 0));
        // Cell 4, at row 1 and column 0, sits directly above the given ship at 8 and reports a
        // conflict too.
        assertTrue(bent.getIsCellWithCrossConflict(4));

        BatModelBoard partial = board(PUZZLE, save(
                "wwSw",
                ".S.S",
                ".S.S",
                "wS.g"));
        // Cell 5 has water at 1 above it and ship cells at 9 and 13 below, so it reads as the top
        // end.
        assertEquals(ShipSegments.ShipSegmentUp, partial.getIncompleteShipSegment(5));
        assertEquals(ShipSegments.ShipSegmentMiddle, partial.getIncompleteShipSegment(9));
        // Cell 11 has a ship at 7 above it and the given water at 15 below, so it reads as the
        // bottom end. Cell 2 lies between water cells with nothing placed below, so it stays
        // unknown.
        assertEquals(ShipSegments.ShipSegmentBottom, partial.getIncompleteShipSegment(11));
        assertEquals(ShipSegments.ShipSegmentUnknown, partial.getIncompleteShipSegment(2));
        // A given ball needs no water mark: a ship below it reads as the top end.
        assertEquals(ShipSegments.ShipSegmentUp, board(PUZZLE, save("....", "....", "G...", "S...")).getIncompleteShipSegment(8));
    }

    @Test
    public void placementMapsIndexesToPositions() throws Exception {
        // The placement lists indexes in reverse, so (0, 0) holds index 5 and (1, 2) holds index
        // 0. The source is read by index, so index 5 has the solution 2, and index 4 sits at
        // column 1.
        String reversed = "<puzzle width=\"3\" height=\"2\"><placement><row>5 4 3</row><row>2 1 0</row></placement>"
                + "<source>1 1 1 1 1 2</source></puzzle>";
        BatModelBoard board = board(reversed, "<save/>");
        assertEquals(5, board.getCellIndex(0, 0));
        assertEquals(0, board.getCellIndex(1, 2));
        assertEquals(1, board.getCellPosition(4).getCol());
        assertEquals(Integer.valueOf(2), board.getCellSolution(board.getCellIndex(0, 0)));
        // These positions lie just outside the 2 by 3 grid: above the first row, past the last
        // column and below the last row.
        assertEquals(GenModelBoard.NULL_INDEX, board.getCellIndex(-1, 0));
        assertEquals(GenModelBoard.NULL_INDEX, board.getCellIndex(0, 3));
        assertEquals(GenModelBoard.NULL_INDEX, board.getCellIndex(2, 0));
    }

    @Test
    public void formatsCollectTextAcrossCharacterCalls() throws Exception {
        // The entity splits the text into several characters calls.
        BatFormatData data = parse("<puzzle width=\"2\" height=\"1\"><placement><row>0&#32;1</row></placement>"
                + "<source>2&#32;-1</source></puzzle>", new BatFormatData());
        assertEquals(2, data.getWidth());
        assertEquals(1, data.getHeight());
        assertEquals(Arrays.asList(0, 1), data.getPlacement().getRows().get(0));
        assertEquals(Arrays.asList(2, -1), data.getSource());

        // The newline and the spaces both separate values, so the source yields three numbers.
        BatFormatSave save = parse("<save solved=\"true\"><source>0&#32;-2\n 1</source></save>", new BatFormatSave());
        assertTrue(save.isSolved());
        assertEquals(Arrays.asList(0, -2, 1), save.getSource());

        // A bare save reads as not solved, with a source list that is empty rather than null.
        BatFormatSave empty = parse("<save/>", new BatFormatSave());
        assertFalse(empty.isSolved());
        assertTrue(empty.getSource().isEmpty());
    }
}
