/*
 * Reads a Battleships puzzle with SAX. The inherited handler collects the board size and the
 * placement rows, and the closing source element adds the list of solution values, one per cell.
 */
package com.valvodex.battleships.format;

import com.valvodex.generic.format.GenFormatData;

import java.util.ArrayList;

/**
 * Battleships puzzle data: besides the board, the solution value of each cell (1 water, 2 ship,
 * negative when given).
 */
public class BatFormatData extends GenFormatData {
    private ArrayList<Integer> source = new ArrayList<Integer>();

    public ArrayList<Integer> getSource() {
        return source;
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        super.endElement(uri, localName, qName);
        // Runs after the inherited row handling. Because text is cleared at every start tag, it
        // holds only the source element's own content here.
        if (qName.equals("source"))
            source = parseIntegers(text.toString());
    }
}
