/*
 * SAX handler for a save: startElement reads the solved attribute of the save element and clears
 * the text buffer, characters fills the buffer, and subclasses read it in their endElement.
 */
package com.valvodex.generic.format;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the generic part of a player's save: whether the puzzle is solved.
 */
public class GenFormatSave extends DefaultHandler {
    private boolean solved;
    /** Text of the element being read; it may arrive in several characters calls. */
    protected final StringBuilder text = new StringBuilder();

    public boolean isSolved() {
        return solved;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        // parseBoolean is true only for "true" in any letter case, so a missing attribute gives
        // false.
        if (qName.equals("save"))
            solved = Boolean.parseBoolean(attributes.getValue("solved"));
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }
}
