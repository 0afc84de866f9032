/*
 * Builds a Battleships board on the generic board: it loads the solution, given and current cell
 * values, counts solution ship cells per row and per column, and gives every solution ship cell a
 * segment shape from its water neighbours. init must run before anything else, because it creates
 * the hint and segment collections that initCells then clears and fills. The public queries read
 * the current state, or the solution when isSolution is set. They report ships that touch where
 * they should not, guess a cell's shape, and find whether a cell belongs to a finished ship.
 * Positions that map to NULL_INDEX count as water, and a given ship cell's shape stands in for
 * water on the sides it closes.
 */
package com.valvodex.battleships.model;

import com.valvodex.battleships.format.BatFormatData;
import com.valvodex.battleships.format.BatFormatSave;
import com.valvodex.generic.format.GenFormatData;
import com.valvodex.generic.format.GenFormatSave;
import com.valvodex.generic.model.GenModelBoard;
import com.valvodex.generic.model.GenModelPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class BatModelBoard extends GenModelBoard<Integer>
{
    /**
     * Cell codes: positive values are set in play or belong to the solution, and their negatives
     * mark the same content given at the start; initCells treats any value below zero as a given
     * cell.
     */
    public static int BAT_CELL_EMPTY = 0;
    public static int BAT_CELL_WATER = 1;
    public static int BAT_CELL_SHIP = 2;
    public static int BAT_CELL_WATER_INITIAL = -BAT_CELL_WATER;
    public static int BAT_CELL_SHIP_INITIAL = -BAT_CELL_SHIP;

    /**
     * Boxed copies of the codes for the Integer cell lists; initCells fills every non-given cell
     * of the initial list with BAT_CELL_EMPTY_OBJ.
     */
    public static Integer BAT_CELL_EMPTY_OBJ = Integer.valueOf(BAT_CELL_EMPTY);
    public static Integer BAT_CELL_WATER_OBJ = Integer.valueOf(BAT_CELL_WATER);
    public static Integer BAT_CELL_SHIP_OBJ = Integer.valueOf(BAT_CELL_SHIP);
    public static Integer BAT_CELL_WATER_INITIAL_OBJ = Integer.valueOf(BAT_CELL_WATER_INITIAL);
    public static Integer BAT_CELL_SHIP_INITIAL_OBJ = Integer.valueOf(BAT_CELL_SHIP_INITIAL);

    /**
     * Shape of one ship cell. Ball is a one-cell ship. Up and Bottom are the top and bottom ends
     * of a vertical ship, and Left and Right are the ends of a horizontal one. Middle covers any
     * other ship cell, and Unknown means the current neighbours do not tell.
     */
    public enum ShipSegments
    {
        ShipSegmentUnknown,
        ShipSegmentBall,
        ShipSegmentMiddle,
        ShipSegmentUp,
        ShipSegmentBottom,
        ShipSegmentLeft,
        ShipSegmentRight;
    }

    /**
     * Number of solution ship cells, given or not, in each row and each column, indexed by row or
     * column.
     */
    private ArrayList<Integer> rowHints;
    private ArrayList<Integer> colHints;
    /**
     * Shape of each given ship cell, keyed by cell index; other cells have no entry, so lookups
     * for them return null.
     */
    private HashMap<Integer, ShipSegments> givenShipsParts;
    /**
     * Shape of every ship cell in the solution, given or not, keyed by cell index.
     */
    private HashMap<Integer, ShipSegments> solutionShipsParts;
    /**
     * Number of source cells with a negative code, that is, given cells.
     */
    private int initialCellsCount;

    /**
     * Returns the board's own map, so callers see and can change its entries.
     */
    public HashMap<Integer, ShipSegments> getGivenShipsParts()
    {
        return givenShipsParts;
    }

    @Override
    public void init(GenFormatData data, GenFormatSave save)
    {
        // The parent runs first; the four collections below must exist before initCells, which
        // clears and fills them.
        super.init(data, save);

        rowHints = new ArrayList<Integer>();
        colHints = new ArrayList<Integer>();
        givenShipsParts = new HashMap<Integer, ShipSegments>();
        solutionShipsParts = new HashMap<Integer, ShipSegments>();

        initCells(data, save);
    }

    /**
     * Returns true when the ship cell at row, col has water, or no cell, on every side whose flag
     * is set, and false at once if the cell is not a ship. With all flags false, any ship cell
     * passes.
     */
    public boolean getIsShipCellSurroundedbyWater(int row, int col, boolean didCheckUp, boolean didCheckBottom, boolean didCheckLeft, boolean didCheckRight, boolean isSolution)
    {
        if (!getIsShipCell(row, col, isSolution))
            return false;

        int cellIndex = getCellIndex(row, col);
        // In the current state, a given ship cell's shape already fixes water on its closed sides,
        // so those flags are dropped and an empty neighbour there cannot fail the check. Example:
        // a given Up cell with an empty cell above, checked on all four sides, depends only on
        // below, left and right.
        if (!isSolution && getCellSolution(cellIndex) == BAT_CELL_SHIP_INITIAL)
        {
            ShipSegments segment = givenShipsParts.get(cellIndex);
            if (segment == ShipSegments.ShipSegmentBall)
            {
                didCheckUp = false;
                didCheckBottom = false;
                didCheckLeft = false;
                didCheckRight = false;
            }
            else if (segment == ShipSegments.ShipSegmentUp)
                didCheckUp = false;
            else if (segment == ShipSegments.ShipSegmentBottom)
                didCheckBottom = false;
            else if (segment == ShipSegments.ShipSegmentLeft)
                didCheckLeft = false;
            else if (segment == ShipSegments.ShipSegmentRight)
                didCheckRight = false;
        }

        if (didCheckUp && !getIsWaterCell(row - 1, col, isSolution))
            return false;
        if (didCheckBottom && !getIsWaterCell(row + 1, col, isSolution))
            return false;
        if (didCheckLeft && !getIsWaterCell(row, col - 1, isSolution))
            return false;

        // Same as the checks above: false if the right side is checked and is not water, otherwise
        // true.
        return !(didCheckRight && !getIsWaterCell(row, col + 1, isSolution));
    }

    /**
     * A position that maps to NULL_INDEX, as callers reach by stepping one past a cell, counts as
     * water, so ships on the border pass the surround checks.
     */
    private boolean getIsWaterCell(int row, int col, boolean isSolution)
    {
        int cellIndex = getCellIndex(row, col);
        if (NULL_INDEX == cellIndex)
            return true;

        int cellValue = isSolution ? getCellSolution(cellIndex) : getCellCurrent(cellIndex);
        return cellValue == BAT_CELL_WATER || cellValue == BAT_CELL_WATER_INITIAL;
    }

    /**
     * NULL_INDEX is never a ship, so neighbour checks past the board give false.
     */
    private boolean getIsShipCell(int cellIndex, boolean isSolution)
    {
        if (NULL_INDEX == cellIndex)
            return false;

        int cellValue = isSolution ? getCellSolution(cellIndex) : getCellCurrent(cellIndex);
        return cellValue == BAT_CELL_SHIP || cellValue == BAT_CELL_SHIP_INITIAL;
    }

    /**
     * Like getIsWaterCell but also accepts an unmarked cell; used where a given shape already
     * implies water on that side.
     */
    private boolean getIsWaterCellOrEmpty(int row, int col, boolean isSolution)
    {
        int cellIndex = getCellIndex(row, col);
        if (NULL_INDEX == cellIndex)
            return true;

        int cellValue = isSolution ? getCellSolution(cellIndex) : getCellCurrent(cellIndex);
        return cellValue == BAT_CELL_WATER || cellValue == BAT_CELL_WATER_INITIAL || cellValue == BAT_CELL_EMPTY;
    }

    private boolean getIsShipCell(int row, int col, boolean isSolution)
    {
        return getIsShipCell(getCellIndex(row, col), isSolution);
    }

    private void initCells(GenFormatData data, GenFormatSave save)
    {
        // A null data or save leaves the cell lists, hints and shape maps empty.
        BatFormatData batData = (BatFormatData)data;
        BatFormatSave batSave = (BatFormatSave)save;

        if (batData == null || batSave == null)
            return;

        // Each source value goes to the solution as it is. The initial list keeps only the given
        // (negative) values and holds EMPTY elsewhere. Example: source -2, 2, 1, -1 gives the
        // initial list -2, 0, 0, -1 and a count of 2.
        for (Integer cellValue : batData.getSource())
        {
            cellsSolutionArray.add(cellValue);

            if (cellValue.intValue() < 0)
            {
                cellsInitialArray.add(cellValue);
                ++initialCellsCount;
            }
            else
                cellsInitialArray.add(BAT_CELL_EMPTY_OBJ);
        }

        // A solved save shows the full solution, a non-empty save resumes play from the saved
        // values, and otherwise play starts from the given cells alone.
        if (batSave.isSolved())
            cellsCurrentArray.addAll(cellsSolutionArray);
        else if (batSave.getSource().size() > 0)
            cellsCurrentArray.addAll(batSave.getSource());
        else
            cellsCurrentArray.addAll(cellsInitialArray);

        // Maps each row and column to a cell index from the placement; this must come before the
        // hints and shapes, which read cells through getCellIndex.
        for (int row = 0; row < batData.getHeight(); ++row)
        {
            ArrayList<Integer> rowCellIndexes = batData.getPlacement().getRows().get(row);
            for (int col = 0; col < batData.getWidth(); ++col)
                setCellIndex(rowCellIndexes.get(col).intValue(), row, col);
        }

        rowHints.clear();
        colHints.clear();

        // Example: a solution row of 0, 2, -2, 1 has two ship cells, one given, so its hint is 2.
        for (int row = 0; row < getRowsCount(); ++row)
        {
            int rowHint = 0;

            for (int col = 0; col < getColsCount(); ++col)
            {
                int cellValue = getCellSolution(getCellIndex(row, col));
                if (cellValue == BAT_CELL_SHIP || cellValue == BAT_CELL_SHIP_INITIAL)
                    ++rowHint;
            }

            rowHints.add(Integer.valueOf(rowHint));
        }

        for (int col = 0; col < getColsCount(); ++col)
        {
            int colHint = 0;

            for (int row = 0; row < getRowsCount(); ++row)
            {
                int cellValue = getCellSolution(getCellIndex(row, col));
                if (cellValue == BAT_CELL_SHIP || cellValue == BAT_CELL_SHIP_INITIAL)
                    ++colHint;
            }

            colHints.add(Integer.valueOf(colHint));
        }

        givenShipsParts.clear();
        solutionShipsParts.clear();

        // Each ship cell is classified from solution neighbours only, so the shape reflects the
        // finished ship rather than the player's progress.
        for (int row = 0; row < getRowsCount(); ++row)
            for (int col = 0; col < getColsCount(); ++col)
            {
                int cellIndex = getCellIndex(row, col);
                int cellValue = getCellSolution(cellIndex);

                boolean isGivenShip = cellValue == BAT_CELL_SHIP_INITIAL;
                if (!isGivenShip && cellValue != BAT_CELL_SHIP)
                    continue;

                boolean isWaterUp = getIsWaterCell(row - 1, col, true);
                boolean isWaterDown = getIsWaterCell(row + 1, col, true);
                boolean isWaterLeft = getIsWaterCell(row, col - 1, true);
                boolean isWaterRight = getIsWaterCell(row, col + 1, true);

                // Water on all four sides means a one-cell ship; a given cell also gets the same
                // shape in givenShipsParts.
                if (isWaterUp && isWaterDown && isWaterLeft && isWaterRight)
                {
                    if (isGivenShip)
                        givenShipsParts.put(cellIndex, ShipSegments.ShipSegmentBall);
                    solutionShipsParts.put(cellIndex, ShipSegments.ShipSegmentBall);
                }
                else if (isWaterUp && !isWaterDown && isWaterLeft && isWaterRight)
                {
                    if (isGivenShip)
                        givenShipsParts.put(cellIndex, ShipSegments.ShipSegmentUp);
                    solutionShipsParts.put(cellIndex, ShipSegments.ShipSegmentUp);
                }
                else if (!isWaterUp && isWaterDown && isWaterLeft && isWaterRight)
                {
                    if (isGivenShip)
                        givenShipsParts.put(cellIndex, ShipSegments.ShipSegmentBottom);
                    solutionShipsParts.put(cellIndex, ShipSegments.ShipSegmentBottom);
                }
                else if (isWaterUp && isWaterDown && !isWaterLeft && isWaterRight)
                {
                    if (isGivenShip)
                        givenShipsParts.put(cellIndex, ShipSegments.ShipSegmentRight);
                    solutionShipsParts.put(cellIndex, ShipSegments.ShipSegmentRight);
                }
                else if (isWaterUp && isWaterDown && isWaterLeft && !isWaterRight)
                {
                    if (isGivenShip)
                        givenShipsParts.put(cellIndex, ShipSegments.ShipSegmentLeft);
                    solutionShipsParts.put(cellIndex, ShipSegments.ShipSegmentLeft);
                }
                else
                {
                    if (isGivenShip)
                        givenShipsParts.put(cellIndex, ShipSegments.ShipSegmentMiddle);
                    solutionShipsParts.put(cellIndex, ShipSegments.ShipSegmentMiddle);
                }
            }

        // Runs last, once all three cell lists and the index mapping are filled.
        calculateSolvedCellsCount();
    }

    /**
     * Collects the indices of current ship cells on the sides a given shape closes: all four for
     * Ball, and the three sides other than the ship's continuation for an end. Middle and Unknown
     * check nothing, so they return an empty set. Example: Up at 4,2 checks 3,2, 4,1 and 4,3, but
     * not 5,2.
     */
    private HashSet<Integer> getConflictsForGivenShip(ShipSegments shipSegment, int row, int col)
    {
        boolean didCheckUp = false;
        boolean didCheckDown = false;
        boolean didCheckLeft = false;
        boolean didCheckRight = false;

        if (shipSegment == ShipSegments.ShipSegmentBall)
        {
            didCheckUp = true;
            didCheckDown = true;
            didCheckLeft = true;
            didCheckRight = true;
        }
        else if (shipSegment == ShipSegments.ShipSegmentUp)
        {
            didCheckUp = true;
            didCheckLeft = true;
            didCheckRight = true;
        }
        else if (shipSegment == ShipSegments.ShipSegmentBottom)
        {
            didCheckDown = true;
            didCheckLeft = true;
            didCheckRight = true;
        }
        else if (shipSegment == ShipSegments.ShipSegmentLeft)
        {
            didCheckUp = true;
            didCheckDown = true;
            didCheckLeft = true;
        }
        else if (shipSegment == ShipSegments.ShipSegmentRight)
        {
            didCheckUp = true;
            didCheckDown = true;
            didCheckRight = true;
        }

        HashSet<Integer> conflictingCells = new HashSet<Integer>();

        if (didCheckUp)
        {
            int cellIndex = getCellIndex(row - 1, col);
            if (getIsShipCell(cellIndex, false))
                conflictingCells.add(cellIndex);
        }

        if (didCheckDown)
        {
            int cellIndex = getCellIndex(row + 1, col);
            if (getIsShipCell(cellIndex, false))
                conflictingCells.add(cellIndex);
        }

        if (didCheckLeft)
        {
            int cellIndex = getCellIndex(row, col - 1);
            if (getIsShipCell(cellIndex, false))
                conflictingCells.add(cellIndex);
        }

        if (didCheckRight)
        {
            int cellIndex = getCellIndex(row, col + 1);
            if (getIsShipCell(cellIndex, false))
                conflictingCells.add(cellIndex);
        }

        return conflictingCells;
    }

    public boolean getIsCellConflictsWithCell(int row1, int col1, int row2, int col2)
    {
        // Only a current ship at row2, col2 can conflict, and only within one row and one column
        // of row1, col1.
        if (!getIsShipCell(row2, col2, false))
            return false;
        if (Math.abs(row1 - row2) > 1)
            return false;
        if (Math.abs(col1 - col2) > 1)
            return false;
        // A ship diagonally next to row1, col1 is always a conflict here, whatever row1, col1
        // holds.
        if (Math.abs(row1 - row2) == 1 && Math.abs(col1 - col2) == 1)
            return true;

        // For orthogonal neighbours or the same cell, the result is true only if either cell is a
        // given piece with a ship on any side its shape closes, not only the side facing the other
        // cell. Example: a given Up at 2,3 with a ship at 2,4 closes its right side, so the result
        // is true.
        int cellIndex = getCellIndex(row1, col1);
        ShipSegments shipSegment = givenShipsParts.get(cellIndex);
        if (shipSegment != null && getConflictsForGivenShip(shipSegment, row1, col1).size() > 0)
            return true;

        cellIndex = getCellIndex(row2, col2);
        shipSegment = givenShipsParts.get(cellIndex);
        return shipSegment != null && getConflictsForGivenShip(shipSegment, row2, col2).size() > 0;
    }

    /**
     * A negative index gives false; only a current ship cell can have a conflict.
     */
    public boolean getIsCellWithCrossConflict(int cellIndex)
    {
        if (cellIndex < 0)
            return false;
        if (getCellCurrent(cellIndex) == BAT_CELL_SHIP || getCellCurrent(cellIndex) == BAT_CELL_SHIP_INITIAL)
        {
            GenModelPosition cellPos = getCellPosition(cellIndex);

            // A ship neighbour on a vertical side together with one on a horizontal side forms a
            // bend that no straight ship can have, e.g. ships at the cell above and the cell to
            // the right. The last two blocks test the same pairs from the horizontal side.
            if (getIsShipCell(cellPos.getRow() - 1, cellPos.getCol(), false))
            {
                if (getIsShipCell(cellPos.getRow(), cellPos.getCol() - 1, false))
                    return true;
                else if (getIsShipCell(cellPos.getRow(), cellPos.getCol() + 1, false))
                    return true;
            }

            if (getIsShipCell(cellPos.getRow() + 1, cellPos.getCol(), false))
            {
                if (getIsShipCell(cellPos.getRow(), cellPos.getCol() - 1, false))
                    return true;
                else if (getIsShipCell(cellPos.getRow(), cellPos.getCol() + 1, false))
                    return true;
            }

            if (getIsShipCell(cellPos.getRow(), cellPos.getCol() - 1, false))
            {
                if (getIsShipCell(cellPos.getRow() - 1, cellPos.getCol(), false))
                    return true;
                else if (getIsShipCell(cellPos.getRow() + 1, cellPos.getCol(), false))
                    return true;
            }

            if (getIsShipCell(cellPos.getRow(), cellPos.getCol() + 1, false))
            {
                if (getIsShipCell(cellPos.getRow() - 1, cellPos.getCol(), false))
                    return true;
                else if (getIsShipCell(cellPos.getRow() + 1, cellPos.getCol(), false))
                    return true;
            }

            // Then checks the four orthogonal neighbours against given shapes; diagonal neighbours
            // are not passed here.
            if (getIsCellConflictsWithCell(cellPos.getRow(), cellPos.getCol(), cellPos.getRow() - 1, cellPos.getCol())
                    || getIsCellConflictsWithCell(cellPos.getRow(), cellPos.getCol(), cellPos.getRow() + 1, cellPos.getCol())
                    || getIsCellConflictsWithCell(cellPos.getRow(), cellPos.getCol(), cellPos.getRow(), cellPos.getCol() - 1)
                    || getIsCellConflictsWithCell(cellPos.getRow(), cellPos.getCol(), cellPos.getRow(), cellPos.getCol() + 1))
                return true;
        }
        return false;
    }

    /**
     * Guesses a cell's shape from the current state. It gives Up when above is water or off the
     * board and below is a ship, and likewise for the other ends. It gives Middle when ships lie
     * on both sides of one axis, and Unknown otherwise. The first matching branch wins, so a cell
     * with water above and ships below and to the right is Up. A given Up cell skips the water
     * check above, so it needs only a ship below.
     */
    public ShipSegments getIncompleteShipSegment(int cellIndex)
    {
        GenModelPosition cellPos = getCellPosition(cellIndex);
        if (getIsShipCellSurroundedbyWater(cellPos.getRow(), cellPos.getCol(), true, false, false, false, false)
                && getIsShipCell(cellPos.getRow() + 1, cellPos.getCol(), false))
            return ShipSegments.ShipSegmentUp;
        else if (getIsShipCellSurroundedbyWater(cellPos.getRow(), cellPos.getCol(), false, true, false, false, false)
                && getIsShipCell(cellPos.getRow() - 1, cellPos.getCol(), false))
            return ShipSegments.ShipSegmentBottom;
        else if (getIsShipCellSurroundedbyWater(cellPos.getRow(), cellPos.getCol(), false, false, true, false, false)
                && getIsShipCell(cellPos.getRow(), cellPos.getCol() + 1, false))
            return ShipSegments.ShipSegmentLeft;
        else if (getIsShipCellSurroundedbyWater(cellPos.getRow(), cellPos.getCol(), false, false, false, true, false)
                && getIsShipCell(cellPos.getRow(), cellPos.getCol() - 1, false))
            return ShipSegments.ShipSegmentRight;
        else if (getIsShipCell(cellPos.getRow() - 1, cellPos.getCol(), false)
                && getIsShipCell(cellPos.getRow() + 1, cellPos.getCol(), false))
            return ShipSegments.ShipSegmentMiddle;
        else if (getIsShipCell(cellPos.getRow(), cellPos.getCol() - 1, false)
                && getIsShipCell(cellPos.getRow(), cellPos.getCol() + 1, false))
            return ShipSegments.ShipSegmentMiddle;
        else
            return ShipSegments.ShipSegmentUnknown;
    }

    /**
     * Returns the indices of the whole ship through cellIndex if that ship is finished: one
     * straight run closed by water or edge at both ends, with no ship along its long sides, that
     * matches every given shape in it. Otherwise it returns null.
     */
    public HashSet<Integer> getCompletedShipWithCell(int cellIndex, boolean isSolution)
    {
        GenModelPosition cellPos = getCellPosition(cellIndex);
        ArrayList<GenModelPosition> shipParts = new ArrayList<GenModelPosition>();
        // Water on all four sides makes a one-cell ship and skips the run checks, though the
        // given-shape checks below still apply.
        if (getIsShipCellSurroundedbyWater(cellPos.getRow(), cellPos.getCol(), true, true, true, true, isSolution))
            shipParts.add(cellPos);
        else
        {
            int minCol = cellPos.getCol();
            int maxCol = cellPos.getCol();
            int minRow = cellPos.getRow();
            int maxRow = cellPos.getRow();
            shipParts.add(cellPos);

            // Each walk stops at the first non-ship cell or the board edge, and min and max record
            // the run's extent; only the cell's own row and column are walked.
            for (int row = cellPos.getRow() - 1; row >= 0 && getIsShipCell(row, cellPos.getCol(), isSolution); --row)
            {
                shipParts.add(new GenModelPosition(row, cellPos.getCol()));
                if (row < minRow)
                    minRow = row;
            }

            for (int row = cellPos.getRow() + 1; row < getRowsCount() && getIsShipCell(row, cellPos.getCol(), isSolution); ++row)
            {
                shipParts.add(new GenModelPosition(row, cellPos.getCol()));
                if (row > maxRow)
                    maxRow = row;
            }

            for (int col = cellPos.getCol() - 1; col >= 0 && getIsShipCell(cellPos.getRow(), col, isSolution); --col)
            {
                shipParts.add(new GenModelPosition(cellPos.getRow(), col));
                if (minCol > col)
                    minCol = col;
            }

            for (int col = cellPos.getCol() + 1; col < getColsCount() && getIsShipCell(cellPos.getRow(), col, isSolution); ++col)
            {
                shipParts.add(new GenModelPosition(cellPos.getRow(), col));
                if (maxCol < col)
                    maxCol = col;
            }

            // The start cell alone, but not surrounded by water, means some side is still empty or
            // unknown, so the ship is not finished.
            if (shipParts.size() == 1)
                return null;

            int width = maxCol - minCol;
            int height = maxRow - minRow;
            // Runs in both directions mean a bend: ships above and to the right give width 1 and
            // height 1, so null.
            if (width > 0 && height > 0)
                return null;

            // Order parts top to bottom, left to right, so the first part is the ship's start
            Collections.sort(shipParts, new Comparator<GenModelPosition>()
            {
                @Override
                public int compare(GenModelPosition p1, GenModelPosition p2)
                {
                    if (p1.getRow() < p2.getRow())
                        return -1;
                    else if (p1.getRow() > p2.getRow())
                        return 1;

                    if (p1.getCol() < p2.getCol())
                        return -1;
                    else if (p1.getCol() > p2.getCol())
                        return 1;

                    return 0;
                }
            });

            // Example: a ship on row 2, columns 1 to 3 gives width 2 and height 0, so it is
            // horizontal; part 2,1 must have water to the left and part 2,3 water to the right.
            boolean isHorizontal = width > 0;
            GenModelPosition firstShipPart = shipParts.get(0);
            if (isHorizontal)
            {
                if (!getIsShipCellSurroundedbyWater(firstShipPart.getRow(), firstShipPart.getCol(), false, false, true, false, isSolution))
                    return null;
            }
            else if (!getIsShipCellSurroundedbyWater(firstShipPart.getRow(), firstShipPart.getCol(), true, false, false, false, isSolution))
                return null;

            GenModelPosition endShipPart = shipParts.get(shipParts.size() - 1);
            if (isHorizontal)
            {
                if (!getIsShipCellSurroundedbyWater(endShipPart.getRow(), endShipPart.getCol(), false, false, false, true, isSolution))
                    return null;
            }
            else if (!getIsShipCellSurroundedbyWater(endShipPart.getRow(), endShipPart.getCol(), false, true, false, false, isSolution))
                return null;

            // No part may have a ship beside the run: above or below for a horizontal ship, left
            // or right for a vertical one.
            for (GenModelPosition shipPart : shipParts)
            {
                if (isHorizontal)
                {
                    if (getIsShipCell(shipPart.getRow() - 1, shipPart.getCol(), isSolution) || getIsShipCell(shipPart.getRow() + 1, shipPart.getCol(), isSolution))
                        return null;
                }
                else
                {
                    if (getIsShipCell(shipPart.getRow(), shipPart.getCol() - 1, isSolution) || getIsShipCell(shipPart.getRow(), shipPart.getCol() + 1, isSolution))
                        return null;
                }
            }
        }

        // Given pieces must agree with the run: an end needs a ship on its inner side, and its
        // outer side may be water or still empty, since the shape implies water there. Example: a
        // lone given Up cell passes the surround check with its up side skipped, but fails here
        // because below is not a ship, so the result is null.
        for (GenModelPosition shipPart : shipParts)
        {
            int shipPartIndex = getCellIndex(shipPart.getRow(), shipPart.getCol());

            ShipSegments segment = givenShipsParts.get(shipPartIndex);
            if (segment == null)
                continue;

            if (segment == ShipSegments.ShipSegmentUp)
            {
                if (!getIsShipCell(shipPart.getRow() + 1, shipPart.getCol(), isSolution))
                    return null;
                if (!getIsWaterCellOrEmpty(shipPart.getRow() - 1, shipPart.getCol(), isSolution))
                    return null;
            }
            else if (segment == ShipSegments.ShipSegmentBottom)
            {
                if (!getIsShipCell(shipPart.getRow() - 1, shipPart.getCol(), isSolution))
                    return null;
                if (!getIsWaterCellOrEmpty(shipPart.getRow() + 1, shipPart.getCol(), isSolution))
                    return null;
            }
            else if (segment == ShipSegments.ShipSegmentLeft)
            {
                if (!getIsShipCell(shipPart.getRow(), shipPart.getCol() + 1, isSolution))
                    return null;
                if (!getIsWaterCellOrEmpty(shipPart.getRow(), shipPart.getCol() - 1, isSolution))
                    return null;
            }
            else if (segment == ShipSegments.ShipSegmentRight)
            {
                if (!getIsShipCell(shipPart.getRow(), shipPart.getCol() - 1, isSolution))
                    return null;
                if (!getIsWaterCellOrEmpty(shipPart.getRow(), shipPart.getCol() + 1, isSolution))
                    return null;
            }
            else if (segment == ShipSegments.ShipSegmentMiddle)
            {
                // Middle needs ships on both sides along at least one axis.
                if ((!getIsShipCell(shipPart.getRow() - 1, shipPart.getCol(), isSolution) || !getIsShipCell(shipPart.getRow() + 1, shipPart.getCol(), isSolution))
                        && (!getIsShipCell(shipPart.getRow(), shipPart.getCol() - 1, isSolution) || !getIsShipCell(shipPart.getRow(), shipPart.getCol() + 1, isSolution)))
                    return null;
            }
            else if (segment == ShipSegments.ShipSegmentBall && shipParts.size() != 1)
                return null;
        }

        // Converts the collected positions into a set of cell indices.
        if (shipParts.size() > 0)
        {
            HashSet<Integer> shipCellIndexes = new HashSet<Integer>();
            for (GenModelPosition shipPart : shipParts)
                shipCellIndexes.add(getCellIndex(shipPart));
            return shipCellIndexes;
        }

        return null;
    }
}
