/*
 * Keeps a rectangular board's cells in three parallel lists (solution, given and current values)
 * addressed by a linear cell index, and maps each index to and from a row and column. init sizes
 * the grid from the puzzle data and resets all state, so it must run before any other call.
 * Subclasses then fill the lists and call setCellIndex once per cell. calculateSolvedCellsCount
 * compares current values with the solution and caches the count that getIsSolved reads, so the
 * solved state is only as fresh as the last count.
 */
package com.valvodex.generic.model;

import com.valvodex.generic.format.GenFormatData;
import com.valvodex.generic.format.GenFormatSave;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A board of cells. Each cell has a linear index into the three cell arrays (solution, given
 * cells and the player's current values) and a row and column; the placement of the puzzle
 * data maps one to the other.
 */
public class GenModelBoard<T> {
    /** The index of a position off the board. */
    public static final int NULL_INDEX = -1;

    /**
     * The lists are parallel: entry i of each belongs to the same cell, and getCellsCount takes
     * its size from the solution list alone.
     */
    protected ArrayList<T> cellsSolutionArray;
    protected ArrayList<T> cellsInitialArray;
    protected ArrayList<T> cellsCurrentArray;

    private int rowsCount;
    private int colsCount;
    /**
     * cellIndexes[row][col] gives the linear index, or NULL_INDEX where no cell was placed;
     * cellPositions holds the reverse mapping.
     */
    private int[][] cellIndexes;
    private HashMap<Integer, GenModelPosition> cellPositions;
    /**
     * Written only by calculateSolvedCellsCount and reset by init; getIsSolved reads this cached
     * value instead of recounting.
     */
    private int solvedCellsCount;

    /**
     * Sizes the board from the data and empties the cells; a null data gives an empty board.
     * Subclasses fill the cells and the index mapping.
     */
    public void init(GenFormatData data, GenFormatSave save) {
        rowsCount = data == null ? 0 : data.getHeight();
        colsCount = data == null ? 0 : data.getWidth();
        cellsSolutionArray = new ArrayList<T>();
        cellsInitialArray = new ArrayList<T>();
        cellsCurrentArray = new ArrayList<T>();
        // With null data both sizes are zero, so the grid has no rows and every getCellIndex call
        // returns NULL_INDEX.
        cellIndexes = new int[rowsCount][colsCount];
        // Filling with NULL_INDEX first means a spot that setCellIndex never touches reads as off
        // the board rather than as index 0.
        for (int[] row : cellIndexes)
            Arrays.fill(row, NULL_INDEX);
        cellPositions = new HashMap<Integer, GenModelPosition>();
        solvedCellsCount = 0;
    }

    /**
     * There is no bounds check here, so row and col must lie inside the grid sized by init or the
     * array access throws. Registering the same index twice keeps both grid entries but only the
     * last position in the map.
     */
    public void setCellIndex(int index, int row, int col) {
        cellIndexes[row][col] = index;
        cellPositions.put(index, new GenModelPosition(row, col));
    }

    /**
     * @return the cell's index, or NULL_INDEX off the board
     */
    public int getCellIndex(int row, int col) {
        // Example: on a 4 by 4 board, (4, 0) and (0, -1) both return NULL_INDEX without touching
        // the array.
        if (row < 0 || row >= rowsCount || col < 0 || col >= colsCount)
            return NULL_INDEX;
        return cellIndexes[row][col];
    }

    public int getCellIndex(GenModelPosition position) {
        return getCellIndex(position.getRow(), position.getCol());
    }

    /**
     * An index that setCellIndex never registered gives null, since HashMap.get returns null for a
     * missing key.
     */
    public GenModelPosition getCellPosition(int index) {
        return cellPositions.get(index);
    }

    public int getRowsCount() {
        return rowsCount;
    }

    public int getColsCount() {
        return colsCount;
    }

    public int getCellsCount() {
        return cellsSolutionArray.size();
    }

    public T getCellSolution(int index) {
        return cellsSolutionArray.get(index);
    }

    public T getCellCurrent(int index) {
        return cellsCurrentArray.get(index);
    }

    /**
     * Counts and keeps the cells whose current value equals the solution.
     */
    public int calculateSolvedCellsCount() {
        solvedCellsCount = 0;
        // The second bound keeps the loop inside the current list when it is shorter than the
        // solution list.
        for (int i = 0; i < getCellsCount() && i < cellsCurrentArray.size(); ++i) {
            // equals is called on the solution value, so solution entries must not be null.
            if (cellsSolutionArray.get(i).equals(cellsCurrentArray.get(i)))
                ++solvedCellsCount;
        }
        return solvedCellsCount;
    }

    /**
     * @return true when the board has cells and every one was solved at the last count
     */
    public boolean getIsSolved() {
        // Requiring a positive count stops an empty board, where both counts are zero, from
        // reading as solved.
        return getCellsCount() > 0 && solvedCellsCount == getCellsCount();
    }
}
