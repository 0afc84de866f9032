/*
 * Holds the in-memory model: one family of volumes, each with an ordered list of puzzles whose
 * saves are kept in the GenPuzzleSaves preferences. A puzzle loads its stored save when it is
 * created and writes each new save back under a key made of the volume id and its position. The
 * order in which puzzles are added therefore decides which save each one gets. Progress and
 * thumbnails are computed by the game's application and cached on the puzzle until the save
 * changes. The single instance is created by the application's onCreate.
 */
package com.valvodex.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The family of volumes that the library shows, their puzzles and the players' saves.
 */
public class GenVolumesManager {
    private static final String SAVES_PREFERENCES = "GenPuzzleSaves";
    static GenVolumesManager sharedManager;

    /**
     * The only family; the screens and the purchase manager all work on this one.
     */
    private final Family family = new Family();

    public static GenVolumesManager getSharedManager() {
        return sharedManager;
    }

    public Family getFamily() {
        return family;
    }

    /**
     * @return a new volume, not yet in the family
     */
    public Volume newVolume(String volumeId) {
        // The volume is not added here; the caller passes it to Family.updateVolume.
        return new Volume(volumeId);
    }

    private static SharedPreferences getSaves() {
        return GenericApplication.getAppContext().getSharedPreferences(SAVES_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static class Family {
        private final ArrayList<Volume> volumes = new ArrayList<Volume>();

        public ArrayList<Volume> getVolumes() {
            return volumes;
        }

        public Volume getVolumeWithId(String volumeId) {
            // Scans in list order and returns the first volume with an equal id. A null id finds
            // nothing.
            for (Volume volume : volumes) {
                if (volume.getVolumeId().equals(volumeId))
                    return volume;
            }
            return null;
        }

        public void updateVolume(Volume volume) {
            updateVolume(volume, -1);
        }

        /**
         * Replaces the volume with the same id in place, else inserts it at the position; -1 adds
         * it at the end.
         */
        public void updateVolume(Volume volume, int position) {
            // A matching id replaces the volume in place and ignores position. For example, with
            // volumes A and B, a new A at position 1 replaces index 0, while a new C at position 0
            // gives C, A, B.
            for (int i = 0; i < volumes.size(); ++i) {
                if (volumes.get(i).getVolumeId().equals(volume.getVolumeId())) {
                    volumes.set(i, volume);
                    return;
                }
            }
            if (position == -1)
                volumes.add(volume);
            else
                volumes.add(position, volume);
        }
    }

    public static class Volume {
        private final String volumeId;
        private String name;
        private int infoPuzzlesCount;
        private Bitmap smallThumbnail;
        private Bitmap largeThumbnail;
        private boolean isPurchased;
        private final ArrayList<Puzzle> puzzles = new ArrayList<Puzzle>();

        Volume(String volumeId) {
            this.volumeId = volumeId;
        }

        public String getVolumeId() {
            return volumeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setInfoPuzzlesCount(int infoPuzzlesCount) {
            this.infoPuzzlesCount = infoPuzzlesCount;
        }

        public Bitmap getSmallThumbnail() {
            return smallThumbnail;
        }

        public void setSmallThumbnail(Bitmap smallThumbnail) {
            this.smallThumbnail = smallThumbnail;
        }

        public Bitmap getLargeThumbnail() {
            return largeThumbnail;
        }

        public void setLargeThumbnail(Bitmap largeThumbnail) {
            this.largeThumbnail = largeThumbnail;
        }

        public boolean getIsPurchased() {
            return isPurchased;
        }

        public void setIsPurchased(boolean isPurchased) {
            this.isPurchased = isPurchased;
        }

        public int getPuzzlesCount() {
            return puzzles.size();
        }

        /**
         * @return the puzzle, or null out of range
         */
        public Puzzle getPuzzleAtIndex(int index) {
            // Out-of-range indexes, including negative ones, give null.
            return index >= 0 && index < puzzles.size() ? puzzles.get(index) : null;
        }

        public ArrayList<Puzzle> getPuzzles() {
            return puzzles;
        }

        /**
         * Appends a puzzle with its stored save, if any.
         */
        public Puzzle addPuzzle(String xmlData) {
            // The key is the volume id, a slash and the puzzle's current position; for the first
            // puzzle that is the id followed by /0.
            Puzzle puzzle = new Puzzle(volumeId + "/" + puzzles.size(), xmlData);
            puzzles.add(puzzle);
            return puzzle;
        }

        public void calculateProgress() {
            // Puzzles start at progress 0 even when they have a stored save, so this must run
            // before progress is shown.
            for (Puzzle puzzle : puzzles)
                puzzle.calculateProgress();
        }
    }

    public static class Puzzle {
        private final String key;
        private final String xmlData;
        private String xmlSave;
        private float progress;
        private Bitmap[] thumbnails;

        Puzzle(String key, String xmlData) {
            this.key = key;
            this.xmlData = xmlData;
            // Reads any save stored under this key, or null when there is none.
            this.xmlSave = getSaves().getString(key, null);
        }

        /**
         * @return the key that the save is stored under: volume id and puzzle index
         */
        public String getKey() {
            return key;
        }

        public String getXmlData() {
            return xmlData;
        }

        /**
         * @return the player's save, or null when the puzzle was never played
         */
        public String getXmlSave() {
            return xmlSave;
        }

        /**
         * Stores the save and brings progress and thumbnails up to date.
         */
        public void setXmlSave(String xmlSave) {
            this.xmlSave = xmlSave;
            // apply() queues the write to the preferences in the background.
            getSaves().edit().putString(key, xmlSave).apply();
            // Dropping the cached thumbnails makes the next getThumbnails draw the new state.
            thumbnails = null;
            calculateProgress();
        }

        public float getProgress() {
            return progress;
        }

        public void calculateProgress() {
            // A never-played puzzle is 0 without asking the game.
            progress = xmlSave == null ? 0 : GenericApplication.getApplication().calculatePuzzleProgress(xmlData, xmlSave);
        }

        /**
         * @return {small, large} thumbnails of the puzzle as it is saved
         */
        public Bitmap[] getThumbnails() {
            // Built once and cached until setXmlSave. A never-played puzzle is drawn from an empty
            // save element.
            if (thumbnails == null)
                thumbnails = GenericApplication.getApplication().generatePuzzleThumbnails(xmlData, xmlSave == null ? "<save/>" : xmlSave);
            return thumbnails;
        }
    }
}
