/*
 * Builds puzzle and save XML from picture rows, then parses it with the platform SAX parser into
 * BatFormatData and BatFormatSave. The board helper chains both steps and runs init on a new
 * BatModelBoard. The board, progress and thumbnail tests use these helpers.
 */
package com.valvodex.battleships;

import com.valvodex.battleships.format.BatFormatData;
import com.valvodex.battleships.format.BatFormatSave;
import com.valvodex.battleships.model.BatModelBoard;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes puzzles and saves from pictures of their rows: '.' empty, 'w' water, 'S' ship, 'g' given
 * water, 'G' given ship; the placement is row by row.
 */
class Boards {
    static String cells(String... rows) {
        StringBuilder cells = new StringBuilder();
        // Example: '.', 'w' and 'S' give 0, 1 and 2 from their place in ".wS"; 'g' and 'G' give -1
        // and -2 by negating their place in " gG".
        for (String row : rows)
            for (char cell : row.toCharArray())
                cells.append(" ").append(".wS".indexOf(cell) >= 0 ? ".wS".indexOf(cell) : -" gG".indexOf(cell));
        // trim drops the space written before the first value.
        return cells.toString().trim();
    }

    static String puzzle(String... rows) {
        StringBuilder placement = new StringBuilder();
        // Every row is taken to have the first row's width.
        int width = rows[0].length();
        for (int row = 0; row < rows.length; ++row) {
            placement.append("<row>");
            // Indexes run row by row: in a puzzle 4 wide, row 1 and column 2 get index 6.
            for (int col = 0; col < width; ++col)
                placement.append(row * width + col).append(" ");
            placement.append("</row>");
        }
        return "<puzzle width=\"" + width + "\" height=\"" + rows.length + "\"><placement>" + placement + "</placement><source>" + cells(rows) + "</source></puzzle>";
    }

    static String save(String... rows) {
        // Every save built here is flagged unsolved, so a solved result can come only from
        // comparing its cells with the solution.
        return "<save solved=\"false\"><source>" + cells(rows) + "</source></save>";
    }

    static <T extends DefaultHandler> T parse(String xml, T handler) throws Exception {
        // The handler collects its results while parsing and is returned unchanged, so callers
        // read the parsed values from the object they passed in.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        return handler;
    }

    static BatModelBoard board(String xmlPuzzle, String xmlSave) throws Exception {
        BatModelBoard board = new BatModelBoard();
        board.init(parse(xmlPuzzle, new BatFormatData()), parse(xmlSave, new BatFormatSave()));
        return board;
    }
}
