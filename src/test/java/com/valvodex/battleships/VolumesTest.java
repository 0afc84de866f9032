/*
 * Tests the application's start and its volume catalog. onCreate registers the concrete screen
 * classes, removes a stored tablet-only flag and sets up four bundled volumes, and a save stored
 * before a second onCreate is still there afterwards. The volume parser reads puzzles in file
 * order and rejects broken XML. updateVolume replaces a volume by id or inserts it, and the store
 * catalog adds unpaid volumes for product ids the family lacks.
 */
package com.valvodex.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvodex.generic.GenInAppPurchaseManager;
import com.valvodex.generic.GenPuzzleActivity;
import com.valvodex.generic.GenSettingsActivity;
import com.valvodex.generic.GenVolumesManager;
import com.valvodex.generic.GenericApplication;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.SAXException;

import appstore.AppStore;

/**
 * The application's start: concrete classes, bundled volumes, stored saves and the store catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumesTest {
    private static GenVolumesManager.Family family() {
        return GenVolumesManager.getSharedManager().getFamily();
    }

    @Test
    public void startRegistersScreensAndSetsUpBundledVolumes() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        // commit writes the flag synchronously, so the onCreate below sees it; after start-up the
        // key is gone.
        prefs.edit().putBoolean("Settings-ShowTabletOnlyVolumes", true).commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(prefs.contains("Settings-ShowTabletOnlyVolumes"));

        // getConcreteClass maps each generic screen class to its battleships subclass.
        assertEquals(BatPuzzleActivity.class, GenericApplication.getConcreteClass(GenPuzzleActivity.class));
        assertEquals(BatSettingsActivity.class, GenericApplication.getConcreteClass(GenSettingsActivity.class));

        ArrayList<GenVolumesManager.Volume> volumes = family().getVolumes();
        // Expected id suffixes of the bundled volumes, in list order.
        String[] ids = {"1060", "1", "2", "3"};
        assertEquals(ids.length, volumes.size());
        for (int i = 0; i < ids.length; ++i) {
            GenVolumesManager.Volume volume = volumes.get(i);
            assertEquals("com.valvodex.battleships.vol." + ids[i], volume.getVolumeId());
            // The volume name is passed as the assertion message, so a failure shows it.
            assertTrue(volume.getName(), volume.getName().endsWith("\nVolume " + ids[i]));
            assertNotNull(volume.getSmallThumbnail());
            assertNotNull(volume.getLargeThumbnail());
            assertTrue(volume.getIsPurchased());
            assertTrue(volume.getPuzzlesCount() >= 2);
            // Every bundled volume's first puzzle starts with no progress.
            assertEquals(0f, volume.getPuzzleAtIndex(0).getProgress(), 0f);
        }
    }

    @Test
    public void storedSaveOutlivesARestart() {
        GenVolumesManager.Puzzle puzzle = family().getVolumes().get(1).getPuzzleAtIndex(1);
        puzzle.setXmlSave("<save solved=\"true\"/>");
        assertEquals(1f, puzzle.getProgress(), 0f);

        // Calling onCreate again acts as a restart: the same puzzle gets its save and progress
        // back, while its neighbour stays at zero.
        RuntimeEnvironment.getApplication().onCreate();
        GenVolumesManager.Puzzle restarted = family().getVolumes().get(1).getPuzzleAtIndex(1);
        assertEquals("<save solved=\"true\"/>", restarted.getXmlSave());
        assertEquals(1f, restarted.getProgress(), 0f);
        assertEquals(0f, family().getVolumes().get(1).getPuzzleAtIndex(0).getProgress(), 0f);
    }

    @Test
    public void volumeParserReadsPuzzlesInFileOrder() throws Exception {
        GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().newVolume("test");
        // Each puzzle element becomes one puzzle, in file order, and its XML is kept as a string.
        GenInAppPurchaseManager.volumeParser(new ByteArrayInputStream(
                "<volume><puzzle width=\"1\" height=\"1\"/><puzzle width=\"2\" height=\"1\"/></volume>".getBytes("UTF-8")), volume);
        assertEquals(2, volume.getPuzzlesCount());
        assertTrue(volume.getPuzzleAtIndex(1).getXmlData().contains("width=\"2\""));
        // Indexes past either end give null rather than throwing.
        assertNull(volume.getPuzzleAtIndex(2));
        assertNull(volume.getPuzzleAtIndex(-1));

        try {
            // The unclosed elements make the parser throw SAXException, which is expected; fail
            // runs only if parsing goes through.
            GenInAppPurchaseManager.volumeParser(new ByteArrayInputStream("<volume><puzzle>".getBytes("UTF-8")), volume);
            fail("a broken volume file parsed");
        } catch (SAXException expected) {
        }
    }

    @Test
    public void updateVolumeReplacesInPlaceOrInserts() {
        GenVolumesManager.Volume first = GenVolumesManager.getSharedManager().newVolume("first");
        // With an index, a volume whose id is new is inserted at that position.
        family().updateVolume(first, 0);
        assertSame(first, family().getVolumes().get(0));

        GenVolumesManager.Volume replacement = GenVolumesManager.getSharedManager().newVolume("com.valvodex.battleships.vol.2");
        // An id already in the family replaces that volume where it stands. vol.2 moved from
        // position 2 to 3 when "first" went in ahead of it, so the size grows only by one, to 5.
        family().updateVolume(replacement);
        assertSame(replacement, family().getVolumes().get(3));
        assertEquals(5, family().getVolumes().size());
    }

    @Test
    public void catalogAddsUnpaidVolumesThatTheFamilyLacks() {
        AppStore.Product product = new AppStore.Product("com.valvodex.battleships.vol.4", "Volume 4");
        AppStore.Product owned = new AppStore.Product("com.valvodex.battleships.vol.1", "Volume 1 again");
        AppStore.getProducts().add(product);
        AppStore.getProducts().add(owned);
        // The finally block clears the static product list, so later tests never see these
        // products.
        try {
            GenInAppPurchaseManager.getSharedManager().downloadCatalog();
        } finally {
            AppStore.getProducts().clear();
        }
        // Only vol.4 is new, so one volume is appended, unpurchased and named after the product
        // title; vol.1 keeps its purchased state.
        assertEquals(5, family().getVolumes().size());
        GenVolumesManager.Volume sold = family().getVolumes().get(4);
        assertEquals("Volume 4", sold.getName());
        assertFalse(sold.getIsPurchased());
        assertTrue(family().getVolumeWithId("com.valvodex.battleships.vol.1").getIsPurchased());
    }
}
