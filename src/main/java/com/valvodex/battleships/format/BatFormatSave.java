/*
 * Reads a Battleships save with SAX: the inherited start handler takes the solved flag and clears
 * the text buffer, and the closing source element turns that text into the per-cell values.
 */
package com.valvodex.battleships.format;

import com.valvodex.generic.format.GenFormatData;
import com.valvodex.generic.format.GenFormatSave;

import java.util.ArrayList;

/**
 * Battleships save: the current value of each cell (0 empty, 1 water, 2 ship, negative when
 * given).
 */
public class BatFormatSave extends GenFormatSave {
    private ArrayList<Integer> source = new ArrayList<Integer>();

    public ArrayList<Integer> getSource() {
        return source;
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Only source is handled, so other closing elements leave source as it was. parseIntegers
        // throws NumberFormatException on a token that is not an integer.
        if (qName.equals("source"))
            source = GenFormatData.parseIntegers(text.toString());
    }
}
