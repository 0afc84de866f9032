/*
 * Adapts the generic puzzle application to the ship-placement puzzle: it registers the game's
 * activities, loads the cell images used for thumbnails, and sets up the built-in volumes from
 * bundled XML assets. Puzzle and progress XML strings are parsed with SAX into BatFormatData and
 * BatFormatSave, then combined in a BatModelBoard. That board feeds both the progress fraction and
 * the two thumbnails. Thumbnail drawing reads the static image and tint lists that appInitialize
 * fills, so that setup must run before any thumbnail is made. getShipPartAt picks a list entry for
 * each cell, and drawThumbnail scales, tints and places it, then draws the grid and border.
 */
package com.valvodex.battleships;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.valvodex.battleships.format.BatFormatData;
import com.valvodex.battleships.format.BatFormatSave;
import com.valvodex.battleships.model.BatModelBoard;
import com.valvodex.generic.GenAppUtils;
import com.valvodex.generic.GenGraphicUtils;
import com.valvodex.generic.GenInAppPurchaseManager;
import com.valvodex.generic.GenPuzzleActivity;
import com.valvodex.generic.GenSettingsActivity;
import com.valvodex.generic.GenVolumesManager;
import com.valvodex.generic.GenericApplication;
import com.valvodex.generic.Log;
import com.valvodex.generic.model.GenModelPosition;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Application subclass whose overrides supply the game-specific parts of the generic flow: class
 * registration, progress scoring, thumbnail rendering and the built-in volumes.
 */
public class BattleshipsApplication extends GenericApplication {

    @Override
    protected void appInitialize() {
        // The generic activity names are mapped to this game's subclasses before the base
        // initialization runs, so the mapping is already filled when super.appInitialize()
        // executes.
        concreteClasses.put(GenPuzzleActivity.class.getName(), BatPuzzleActivity.class);
        concreteClasses.put(GenSettingsActivity.class.getName(), BatSettingsActivity.class);

        super.appInitialize();

        // The two lists are parallel: entry i of shipPartsColor is the SRC_IN tint for entry i of
        // shipParts, and null means no tint. getShipPartAt indexes them by ShipSegments ordinal,
        // so the order of the additions below must follow that enum's order.
        shipParts = new ArrayList<Bitmap>();
        shipPartsColor = new ArrayList<Integer>();

        AssetManager assetManager = getAssets();
        // If any asset fails to open or decode, the exception is dropped and the entries after it
        // are never added, so the lists end up shorter than nine.
        try {
            Bitmap bitmap;

            // The same source image appears at three positions with different tints. Each position
            // decodes its own Bitmap, so they are distinct objects and distinct keys in
            // drawThumbnail's cache.
            bitmap = decodeAsset(assetManager, "cell_ship128.png");
            shipParts.add(bitmap);
            shipPartsColor.add(Color.GRAY);

            bitmap = decodeAsset(assetManager, "cell_ship_ball128.png");
            shipParts.add(bitmap);
            shipPartsColor.add(Color.BLACK);

            bitmap = decodeAsset(assetManager, "cell_ship128.png");
            shipParts.add(bitmap);
            shipPartsColor.add(Color.BLACK);

            bitmap = decodeAsset(assetManager, "cell_ship_up128.png");
            shipParts.add(bitmap);
            shipPartsColor.add(Color.BLACK);

            bitmap = decodeAsset(assetManager, "cell_ship_down128.png");
            shipParts.add(bitmap);
            shipPartsColor.add(Color.BLACK);

            bitmap = decodeAsset(assetManager, "cell_ship_left128.png");
            shipParts.add(bitmap);
            shipPartsColor.add(Color.BLACK);

            bitmap = decodeAsset(assetManager, "cell_ship_right128.png");
            shipParts.add(bitmap);
            shipPartsColor.add(Color.BLACK);

            // Second-to-last entry: the plain water image with no tint, used for water cells on
            // thumbnails whose cells are 16 pixels or larger.
            bitmap = decodeAsset(assetManager, "cell_water128.png");
            shipParts.add(bitmap);
            shipPartsColor.add(null);

            // Last entry: the ship image with a fixed tint, used as a flat fill for water cells on
            // thumbnails whose cells are smaller than 16 pixels. getShipPartAt reaches both water
            // entries by their distance from the end of the list.
            bitmap = decodeAsset(assetManager, "cell_ship128.png");
            shipParts.add(bitmap);
            shipPartsColor.add(0x7D83C1E9);
        } catch (Exception ignored) {
        }

        {
            // Removes one key from the named preferences file on every start. apply() writes
            // asynchronously, so the call does not wait for the disk.
            SharedPreferences prefs = getAppContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("Settings-ShowTabletOnlyVolumes");
            editor.apply();
        }

        GenInAppPurchaseManager.getSharedManager().downloadCatalog();
    }

    /**
     * Returns 1 for a solved board; otherwise it returns the fraction of the puzzle's ship cells
     * that the saved progress also marks as ship. It returns 0 if either XML string fails to
     * parse.
     */
    @Override
    public float calculatePuzzleProgress(String xmlPuzzle, String xmlProgress) {
        float progress = 0;

        BatFormatData puzzle;
        BatFormatSave progressData;

        // One parser is reused for both documents; each parse fills a fresh handler object, so no
        // state carries over between them.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            SAXParser sp = spf.newSAXParser();

            InputSource puzzleSource = new InputSource(new StringReader(xmlPuzzle));
            puzzle = new BatFormatData();
            sp.parse(puzzleSource, puzzle);

            InputSource progressSource = new InputSource(new StringReader(xmlProgress));
            progressData = new BatFormatSave();
            sp.parse(progressSource, progressData);
        } catch (Exception ignored) {
            return progress;
        }

        // The board is built only to ask whether the puzzle is solved; the partial score below
        // compares the raw cell lists instead.
        BatModelBoard model = new BatModelBoard();
        model.init(puzzle, progressData);

        if (model.getIsSolved()) {
            progress = 1;
        } else {
            // In this branch progress first counts the puzzle's ship cells and is then overwritten
            // by the ratio. For example, 10 ship cells in the solution with 4 of them also marked
            // as ship in the save gives 4 / 10 = 0.4.
            float placedShipCells = 0;
            // The loop runs over the progress cells and reads the puzzle list at the same index,
            // so the puzzle source must hold at least as many cells as the progress source.
            int progressCellsCount = progressData.getSource().size();

            for (int i = 0; i < progressCellsCount; ++i) {
                final int puzzleCell = puzzle.getSource().get(i);
                final int progressCell = progressData.getSource().get(i);
                if (puzzleCell == BatModelBoard.BAT_CELL_SHIP) {
                    ++progress;
                    // Only matching ship cells count. Ship marks placed on cells that are water in
                    // the solution neither add nor subtract.
                    if (progressCell == BatModelBoard.BAT_CELL_SHIP)
                        ++placedShipCells;
                }
            }

            progress = placedShipCells / progress;
        }

        return progress;
    }

    /**
     * Static, so every instance shares them; they are filled in appInitialize and only read in
     * getShipPartAt.
     */
    private static ArrayList<Bitmap> shipParts;
    private static ArrayList<Integer> shipPartsColor;

    /** Decodes an image from the assets and closes its stream. */
    private static Bitmap decodeAsset(AssetManager assetManager, String fileName) throws IOException {
        try (InputStream stream = assetManager.open(fileName)) {
            return BitmapFactory.decodeStream(stream);
        }
    }

    /**
     * Returns the image and the optional SRC_IN tint for the cell at this index.
     */
    private Pair<Bitmap, Integer> getShipPartAt(int cellIndex, BatModelBoard model, float thumbnailCellSize) {
        // Any value other than the two water values goes down the ship path. That includes the
        // empty value only if a caller passes it, and drawThumbnail skips empty cells before
        // calling.
        final int cellValue = model.getCellCurrent(cellIndex);
        if (cellValue != BatModelBoard.BAT_CELL_WATER && cellValue != BatModelBoard.BAT_CELL_WATER_INITIAL) {
            int shipPart;

            // Given ship cells use the segment the board stores for them, without looking at the
            // neighbouring cells.
            if (cellValue == BatModelBoard.BAT_CELL_SHIP_INITIAL) {
                BatModelBoard.ShipSegments segment = model.getGivenShipsParts().get(cellIndex);
                return new Pair<>(shipParts.get(segment.ordinal()), shipPartsColor.get(segment.ordinal()));
            } else {
                // The board is asked for a completed ship that includes this cell. A null or empty
                // result falls through to the incomplete-ship handling below.
                HashSet<Integer> shipWithCell = model.getCompletedShipWithCell(cellIndex, false);
                if (shipWithCell != null) {
                    if (shipWithCell.size() == 1) {
                        shipPart = BatModelBoard.ShipSegments.ShipSegmentBall.ordinal();
                        return new Pair<>(shipParts.get(shipPart), shipPartsColor.get(shipPart));
                    } else if (shipWithCell.size() > 1) {
                        boolean horizontal;
                        {
                            // The first and last entries of the set's array are taken as the
                            // ship's two ends, so the array order decides which end is treated as
                            // the start.
                            Integer[] shipCells = shipWithCell.toArray(new Integer[0]);
                            final int shipCellsBegin = shipCells[0];
                            GenModelPosition positionBegin = model.getCellPosition(shipCellsBegin);

                            final int shipCellsEnd = shipCells[shipCells.length - 1];
                            GenModelPosition positionEnd = model.getCellPosition(shipCellsEnd);

                            // The ship counts as horizontal when its end lies in a later column
                            // than its start; otherwise it is drawn vertically. For example, cells
                            // in columns 2, 3 and 4 of one row give 4 - 2 > 0, so the start is
                            // drawn as Left, the end as Right and the remaining cell as Middle.
                            horizontal = (positionEnd.getCol() - positionBegin.getCol()) > 0;
                            // In a vertical ship, a start cell is drawn as Up and an end cell as
                            // Bottom.
                            if (shipCellsBegin == cellIndex) {
                                if (horizontal)
                                    shipPart = BatModelBoard.ShipSegments.ShipSegmentLeft.ordinal();
                                else
                                    shipPart = BatModelBoard.ShipSegments.ShipSegmentUp.ordinal();
                                return new Pair<>(shipParts.get(shipPart), shipPartsColor.get(shipPart));
                            } else if (shipCellsEnd == cellIndex) {
                                if (horizontal)
                                    shipPart = BatModelBoard.ShipSegments.ShipSegmentRight.ordinal();
                                else
                                    shipPart = BatModelBoard.ShipSegments.ShipSegmentBottom.ordinal();
                                return new Pair<>(shipParts.get(shipPart), shipPartsColor.get(shipPart));
                            } else {
                                shipPart = BatModelBoard.ShipSegments.ShipSegmentMiddle.ordinal();
                                return new Pair<>(shipParts.get(shipPart), shipPartsColor.get(shipPart));
                            }
                        }
                    }
                }

                BatModelBoard.ShipSegments segment;
                // Cells the board flags with a cross conflict get the Unknown segment instead of
                // the shape the board infers for a partly placed ship.
                if (model.getIsCellWithCrossConflict(cellIndex)) {
                    segment = BatModelBoard.ShipSegments.ShipSegmentUnknown;
                } else {
                    segment = model.getIncompleteShipSegment(cellIndex);
                }
                return new Pair<>(shipParts.get(segment.ordinal()), shipPartsColor.get(segment.ordinal()));
            }
        }

        // Water cells: small cells get the tinted fill, larger ones the water image
        if (thumbnailCellSize < 16)
            return new Pair<>(shipParts.get(shipParts.size() - 1), shipPartsColor.get(shipPartsColor.size() - 1));
        else
            return new Pair<>(shipParts.get(shipParts.size() - 2), shipPartsColor.get(shipPartsColor.size() - 2));
    }

    /**
     * Paints one thumbnail onto the canvas. Every non-empty cell is drawn as a scaled and
     * optionally tinted image, then the interior grid lines and a one-pixel border are drawn over
     * them. thumbnailCellSize is the pitch in pixels, and thumbnailOffset shifts the whole grid.
     */
    private void drawThumbnail(Canvas canvas, BatModelBoard model, float density, float thumbnailCellSize, float thumbnailOffset) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        // A white fill first, so skipped empty cells show as blank white squares.
        canvas.drawColor(Color.WHITE);

        Bitmap cellImage;
        Pair<Bitmap, Integer> shipPartBitmap;
        Paint paint;
        Point cellPosition;
        GenModelPosition rawPosition;
        // Scaled copies are cached per source bitmap for this call only, so each source image is
        // resized at most once for each thumbnail size.
        Map<Bitmap, Bitmap> bitmapCache = new HashMap<>();

        for (int cellIndex = 0; cellIndex < model.getCellsCount(); ++cellIndex) {
            if (model.getCellCurrent(cellIndex) == BatModelBoard.BAT_CELL_EMPTY)
                continue;

            rawPosition = model.getCellPosition(cellIndex);
            // The +1 here and the size of cellSize - 1 at scaling leave the one-pixel column and
            // row at each cell boundary for the grid line. With a cell size of 10 and offset 0,
            // column 2 starts at x = 21 and covers 21 to 29, and the line between columns 2 and 3
            // lies at x = 30.
            cellPosition = new Point(Math.round(rawPosition.getCol() * thumbnailCellSize + thumbnailOffset + 1), Math.round(rawPosition.getRow() * thumbnailCellSize + thumbnailOffset + 1));

            shipPartBitmap = getShipPartAt(cellIndex, model, thumbnailCellSize);

            // A new Paint is built for each cell, so a tint set for one cell never carries over to
            // the next one.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            paint.setStyle(Style.FILL);
            if (shipPartBitmap.second != null) {
                // SRC_IN keeps the image's alpha and replaces its colour with the tint, so the
                // PNG's shape is drawn in one flat colour.
                paint.setColorFilter(new PorterDuffColorFilter(shipPartBitmap.second, PorterDuff.Mode.SRC_IN));
            }
            cellImage = bitmapCache.get(shipPartBitmap.first);
            if (cellImage == null) {
                cellImage = Bitmap.createScaledBitmap(shipPartBitmap.first, Math.round(thumbnailCellSize - 1), Math.round(thumbnailCellSize - 1), true);
                bitmapCache.put(shipPartBitmap.first, cellImage);
            }
            canvas.drawBitmap(cellImage, cellPosition.x, cellPosition.y, paint);
        }

        Paint gridLinePaint = new Paint();
        // The line width follows screen density and is capped at 1 pixel. At density 1.5 the width
        // is 0.5, which becomes a 1-pixel stroke in a lighter gray computed from that fraction. At
        // density 3 or more it is a full-width line in the base gray.
        float cellLineWidth = Math.min(1.0f, density / 3.0f);
        int cellLineColor = Color.rgb(204, 204, 204);

        gridLinePaint.setStyle(Style.STROKE);
        if (cellLineWidth < 1.0f) {
            gridLinePaint.setStrokeWidth(1);
            gridLinePaint.setColor(GenGraphicUtils.makeGrayColorLighter(cellLineColor, cellLineWidth, 200));
        } else {
            gridLinePaint.setStrokeWidth(cellLineWidth);
            gridLinePaint.setColor(cellLineColor);
        }

        float coordinateX;
        // Lines are drawn only at interior boundaries, from 1 to count - 1; the outer edge comes
        // from the border rectangle drawn afterwards.
        for (int column = 1; column < model.getColsCount(); ++column) {
            coordinateX = Math.round(column * thumbnailCellSize + thumbnailOffset);
            canvas.drawLine(coordinateX, 0, coordinateX, canvasHeight, gridLinePaint);
        }

        float coordinateY;
        for (int row = 1; row < model.getRowsCount(); ++row) {
            coordinateY = Math.round(row * thumbnailCellSize + thumbnailOffset);
            canvas.drawLine(0, coordinateY, canvasWidth, coordinateY, gridLinePaint);
        }

        // The rectangle ends at width - 1 and height - 1 so that the right and bottom strokes land
        // on the bitmap's last pixel column and row and are not clipped.
        Rect rectangle = new Rect(0, 0, canvas.getWidth() - 1, canvas.getHeight() - 1);
        Paint rectanglePaint = new Paint();
        rectanglePaint.setColor(Color.BLACK);
        rectanglePaint.setStyle(Style.STROKE);
        rectanglePaint.setStrokeWidth(1.0f);
        canvas.drawRect(rectangle, rectanglePaint);
    }

    /**
     * Returns a two-element array holding the small thumbnail at index 0 and the large one at
     * index 1. Both entries stay null if either XML string fails to parse.
     */
    @Override
    public Bitmap[] generatePuzzleThumbnails(String xmlPuzzle, String xmlProgress) {
        Bitmap[] thumbnails = new Bitmap[2];

        BatFormatData puzzle;
        BatFormatSave progressData;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            SAXParser sp = spf.newSAXParser();

            InputSource puzzleSource = new InputSource(new StringReader(xmlPuzzle));
            puzzle = new BatFormatData();
            sp.parse(puzzleSource, puzzle);

            InputSource progressSource = new InputSource(new StringReader(xmlProgress));
            progressData = new BatFormatSave();
            sp.parse(progressSource, progressData);
        } catch (Exception ignored) {
            return thumbnails;
        }

        BatModelBoard model = new BatModelBoard();
        model.init(puzzle, progressData);

        float thumbnailOffset;
        float thumbnailCellSize;
        DisplayMetrics dm = GenAppUtils.getDisplayMetrics();
        float density = dm.density;

        // The small thumbnail's longer side is 44 density-independent pixels. One pixel is
        // reserved for the closing line, and the rest is shared equally among the cells along the
        // board's longer dimension.
        int thumbnailSmallSize = (int) (44.0f * density);
        thumbnailCellSize = (thumbnailSmallSize - 1.0f) / Math.max(model.getColsCount(), model.getRowsCount());
        thumbnailOffset = 0;

        Bitmap thumbnailSmall;
        int thumbnailSmallWidth;
        int thumbnailSmallHeight;

        // The longer board dimension takes the full square side, and the shorter one is cellSize
        // times its count plus 1, truncated. At density 2, a board with 10 columns and 8 rows
        // gives side 88 and cell size 8.7, so the width is 88 and the height is (int) 70.6 = 70.
        if (model.getColsCount() >= model.getRowsCount())
            thumbnailSmallWidth = thumbnailSmallSize;
        else
            thumbnailSmallWidth = (int) (model.getColsCount() * thumbnailCellSize + 1);

        if (model.getColsCount() <= model.getRowsCount())
            thumbnailSmallHeight = thumbnailSmallSize;
        else
            thumbnailSmallHeight = (int) (model.getRowsCount() * thumbnailCellSize + 1);

        // Rounds a side up by one when its difference from the square side is odd, which keeps
        // that difference even. A height of 71 against 88 becomes 72, while 70 stays as it is.
        thumbnailSmallWidth += (thumbnailSmallSize - thumbnailSmallWidth) % 2;
        thumbnailSmallHeight += (thumbnailSmallSize - thumbnailSmallHeight) % 2;

        // Passing the display metrics gives the bitmap that display's density.
        thumbnailSmall = Bitmap.createBitmap(dm, thumbnailSmallWidth, thumbnailSmallHeight, Bitmap.Config.ARGB_8888);

        Canvas canvasSmall = new Canvas(thumbnailSmall);
        drawThumbnail(canvasSmall, model, density, thumbnailCellSize, thumbnailOffset);

        thumbnails[0] = thumbnailSmall;

        // The large thumbnail repeats the small one's steps, with the side length taken from the
        // shared large-thumbnail size and scaled by density.
        int thumbnailLargeSize = (int) (GenGraphicUtils.getPuzzleLargeThumbnailSize() * density);
        thumbnailCellSize = (thumbnailLargeSize - 1.0f) / Math.max(model.getColsCount(), model.getRowsCount());
        thumbnailOffset = 0;

        Bitmap thumbnailLarge;
        int thumbnailLargeWidth;
        int thumbnailLargeHeight;

        if (model.getColsCount() >= model.getRowsCount())
            thumbnailLargeWidth = thumbnailLargeSize;
        else
            thumbnailLargeWidth = (int) (model.getColsCount() * thumbnailCellSize + 1);

        if (model.getColsCount() <= model.getRowsCount())
            thumbnailLargeHeight = thumbnailLargeSize;
        else
            thumbnailLargeHeight = (int) (model.getRowsCount() * thumbnailCellSize + 1);

        thumbnailLargeWidth += (thumbnailLargeSize - thumbnailLargeWidth) % 2;
        thumbnailLargeHeight += (thumbnailLargeSize - thumbnailLargeHeight) % 2;

        thumbnailLarge = Bitmap.createBitmap(dm, thumbnailLargeWidth, thumbnailLargeHeight, Bitmap.Config.ARGB_8888);

        Canvas canvasLarge = new Canvas(thumbnailLarge);
        drawThumbnail(canvasLarge, model, density, thumbnailCellSize, thumbnailOffset);

        thumbnails[1] = thumbnailLarge;

        return thumbnails;
    }

    /**
     * Sets up four built-in volumes, one after another, each with the same steps. A volume is
     * rebuilt from its bundled assets when it is missing, has no puzzles, or has no puzzle at
     * index 0; otherwise it is left as it is and only logged.
     */
    @Override
    protected void builtinVolumes() throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
        Log.d("PARSING builtinVolumes");

        AssetManager am = getAssets();

        InputStream is;
        GenVolumesManager.Volume volume;

        {
            {
                // The id is lower-cased with Locale.ROOT so that the result does not depend on the
                // device language.
                String volumeKey = "com.valvodex.Battleships.Vol.1060";
                volumeKey = volumeKey.toLowerCase(Locale.ROOT);
                volume = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volumeKey);
                // A volume that exists but is empty, or whose first puzzle is null, is filled
                // again in place instead of being created anew.
                boolean needsSetup = volume == null || volume.getPuzzlesCount() == 0;
                if (!needsSetup) {
                    if (volume.getPuzzleAtIndex(0) == null)
                        needsSetup = true;
                }

                if (needsSetup) {
                    if (volume == null)
                        volume = GenVolumesManager.getSharedManager().newVolume(volumeKey);

                    // The display name comes from a string resource, with each " - " turned into a
                    // line break.
                    volume.setName(getResources().getString(R.string.BatInternalVolumeName1060).replace(" - ", "\n"));
                    volume.setInfoPuzzlesCount(40);

                    // Opening or decoding the thumbnail assets can throw IOException. That
                    // exception propagates out of builtinVolumes and skips the volumes after this
                    // one.
                    Bitmap smallThumbnail = decodeAsset(am, "volumes/images/Battleships.Vol.1060 - library.png");
                    volume.setSmallThumbnail(smallThumbnail);
                    Bitmap largeThumbnail = decodeAsset(am, "volumes/images/Battleships.Vol.1060 - puzzles.png");
                    volume.setLargeThumbnail(largeThumbnail);

                    is = am.open("volumes/Battleships.Vol.1060 - Very Easy Starters.xml");
                    // A parse failure is only printed. The volume is then not marked purchased,
                    // its progress is not calculated and it is not updated in the family, but it
                    // still gets its name and thumbnails.
                    try {
                        GenInAppPurchaseManager.volumeParser(is, volume);
                        volume.setIsPurchased(true);

                        Log.d("Vol1060 calculateProgress start");
                        volume.calculateProgress();
                        Log.d("Vol1060 calculateProgress end");

                        // This is the only volume updated through the two-argument form, with -1
                        // as the second argument; the other three use the one-argument form.
                        GenVolumesManager.getSharedManager().getFamily().updateVolume(volume, -1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Runs after both success and caught failure, because the catch above takes
                    // every Exception thrown while parsing.
                    is.close();
                }

                // Logged whether or not setup ran, so each start records the puzzle count of each
                // built-in volume and the family's total.
                Log.i("volume %s with %d puzzles, total volumes = %d", volume.getVolumeId(), volume.getPuzzles().size(), GenVolumesManager.getSharedManager().getFamily().getVolumes().size());
            }

            {
                // Same steps as the block above, for the next volume id and its own name resource,
                // thumbnails and XML asset.
                String volumeKey = "com.valvodex.Battleships.Vol.1";
                volumeKey = volumeKey.toLowerCase(Locale.ROOT);
                volume = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volumeKey);
                boolean needsSetup = volume == null || volume.getPuzzlesCount() == 0;
                if (!needsSetup) {
                    if (volume.getPuzzleAtIndex(0) == null)
                        needsSetup = true;
                }

                if (needsSetup) {
                    if (volume == null)
                        volume = GenVolumesManager.getSharedManager().newVolume(volumeKey);

                    volume.setName(getResources().getString(R.string.BatInternalVolumeName1).replace(" - ", "\n"));
                    volume.setInfoPuzzlesCount(40);

                    Bitmap smallThumbnail = decodeAsset(am, "volumes/images/thumbnail_library_01.png");
                    volume.setSmallThumbnail(smallThumbnail);
                    Bitmap largeThumbnail = decodeAsset(am, "volumes/images/thumbnail_puzzles_01.png");
                    volume.setLargeThumbnail(largeThumbnail);

                    is = am.open("volumes/Battleships_Vol1.xml");
                    try {
                        GenInAppPurchaseManager.volumeParser(is, volume);
                        volume.setIsPurchased(true);

                        Log.d("Vol1 calculateProgress start");
                        volume.calculateProgress();
                        Log.d("Vol1 calculateProgress end");

                        GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    is.close();
                }

                Log.i("volume %s with %d puzzles, total volumes = %d", volume.getVolumeId(), volume.getPuzzles().size(), GenVolumesManager.getSharedManager().getFamily().getVolumes().size());
            }

            {
                // Same steps again, for the next volume id and its own assets.
                String volumeKey = "com.valvodex.Battleships.Vol.2";
                volumeKey = volumeKey.toLowerCase(Locale.ROOT);
                volume = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volumeKey);
                boolean needsSetup = volume == null || volume.getPuzzlesCount() == 0;
                if (!needsSetup) {
                    if (volume.getPuzzleAtIndex(0) == null)
                        needsSetup = true;
                }

                if (needsSetup) {
                    if (volume == null)
                        volume = GenVolumesManager.getSharedManager().newVolume(volumeKey);

                    volume.setName(getResources().getString(R.string.BatInternalVolumeName2).replace(" - ", "\n"));
                    volume.setInfoPuzzlesCount(40);

                    Bitmap smallThumbnail = decodeAsset(am, "volumes/images/thumbnail_library_02.png");
                    volume.setSmallThumbnail(smallThumbnail);
                    Bitmap largeThumbnail = decodeAsset(am, "volumes/images/thumbnail_puzzles_02.png");
                    volume.setLargeThumbnail(largeThumbnail);

                    is = am.open("volumes/Battleships_Vol2.xml");
                    try {
                        GenInAppPurchaseManager.volumeParser(is, volume);
                        volume.setIsPurchased(true);

                        Log.d("Vol2 calculateProgress start");
                        volume.calculateProgress();
                        Log.d("Vol2 calculateProgress end");

                        GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    is.close();
                }

                Log.i("volume %s with %d puzzles, total volumes = %d", volume.getVolumeId(), volume.getPuzzles().size(), GenVolumesManager.getSharedManager().getFamily().getVolumes().size());
            }

            {
                // Last block; same steps for the final built-in volume and its assets.
                String volumeKey = "com.valvodex.Battleships.Vol.3";
                volumeKey = volumeKey.toLowerCase(Locale.ROOT);
                volume = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volumeKey);
                boolean needsSetup = volume == null || volume.getPuzzlesCount() == 0;
                if (!needsSetup) {
                    if (volume.getPuzzleAtIndex(0) == null)
                        needsSetup = true;
                }

                if (needsSetup) {
                    if (volume == null)
                        volume = GenVolumesManager.getSharedManager().newVolume(volumeKey);

                    volume.setName(getResources().getString(R.string.BatInternalVolumeName3).replace(" - ", "\n"));
                    volume.setInfoPuzzlesCount(40);

                    Bitmap smallThumbnail = decodeAsset(am, "volumes/images/thumbnail_library_03.png");
                    volume.setSmallThumbnail(smallThumbnail);
                    Bitmap largeThumbnail = decodeAsset(am, "volumes/images/thumbnail_puzzles_03.png");
                    volume.setLargeThumbnail(largeThumbnail);

                    is = am.open("volumes/Battleships_Vol3.xml");
                    try {
                        GenInAppPurchaseManager.volumeParser(is, volume);
                        volume.setIsPurchased(true);

                        Log.d("Vol3 calculateProgress start");
                        volume.calculateProgress();
                        Log.d("Vol3 calculateProgress end");

                        GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    is.close();
                }

                Log.i("volume %s with %d puzzles, total volumes = %d", volume.getVolumeId(), volume.getPuzzles().size(), GenVolumesManager.getSharedManager().getFamily().getVolumes().size());
            }
        }
    }
}
