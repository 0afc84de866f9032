/*
 * SAX handler that gathers element text in a buffer: startElement clears it and reads the puzzle
 * size, characters appends to it, and endElement turns each row element's text into integers.
 * Subclasses extend endElement for their own elements and read the same buffer. Rows are only ever
 * appended, so a handler parsed twice holds the rows of both documents.
 */
package com.valvodex.generic.format;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * SAX handler for the generic part of a puzzle: the board size and the placement, one row of
 * source indexes per board row.
 */
public class GenFormatData extends DefaultHandler {
    public static class Placement {
        private final ArrayList<ArrayList<Integer>> rows = new ArrayList<ArrayList<Integer>>();

        public ArrayList<ArrayList<Integer>> getRows() {
            return rows;
        }
    }

    private int width;
    private int height;
    private final Placement placement = new Placement();
    /** Text of the element being read; it may arrive in several characters calls. */
    protected final StringBuilder text = new StringBuilder();

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Placement getPlacement() {
        return placement;
    }

    /**
     * Splits white-space separated integers, as in "0 1 -2".
     */
    public static ArrayList<Integer> parseIntegers(String value) {
        // Example: "  3 -1\n4 " gives 3, -1, 4.
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (String item : value.trim().split("\\s+")) {
            // Splitting an empty string yields one empty token, which this check drops, so blank
            // text gives an empty list. Tokens that are not integers throw NumberFormatException.
            if (item.length() > 0)
                result.add(Integer.valueOf(item));
        }
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing at each start tag means text holds only what came after the last start tag.
        text.setLength(0);
        if (qName.equals("puzzle")) {
            // A missing attribute reaches parseInt as null and throws NumberFormatException.
            width = Integer.parseInt(attributes.getValue("width"));
            height = Integer.parseInt(attributes.getValue("height"));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("row"))
            placement.getRows().add(parseIntegers(text.toString()));
    }
}
