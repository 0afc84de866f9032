/*
 * Builds its rows from what the game's loadSettings adds, then shows them with the shared list
 * adapter. A tap on an on/off row flips its value, writes it to the preferences and redraws; a tap
 * on backup or restore runs that action instead. Backup writes every played puzzle's save into a
 * properties file in the app's external files folder, keyed by puzzle key. Restore reads that file
 * back into the matching puzzles. The starting values of the on/off rows come from loadSettings;
 * the only key read back here is the show-time one.
 */
package com.valvodex.generic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The settings list: on/off settings that a tap flips and stores in the "Cocos2dxPrefsFile"
 * preferences under their ids, then the backup and restore items for the puzzle saves.
 */
public abstract class GenSettingsActivity extends Activity {
    /**
     * One row of the list. id is either a preference key or one of the backup and restore ids, and
     * value is the on/off state.
     */
    public static class SettingsObject {
        public String id;
        public String name;
        public String description;
        public boolean value;
    }

    /**
     * Preference key read by getShowTime, which gives false when it was never set.
     */
    private static final String SHOW_TIME = "Settings-ShowTime";
    private static final String BACKUP = "Settings-Backup";
    private static final String RESTORE = "Settings-Restore";
    /**
     * Name of the backup file inside the app's external files folder.
     */
    private static final String BACKUP_FILE = "puzzles_backup.properties";

    private final ArrayList<SettingsObject> settings = new ArrayList<SettingsObject>();
    private GenListAdapter<SettingsObject> adapter;

    /**
     * Adds the game's settings to the list, in the order shown.
     */
    protected abstract void loadSettings(ArrayList<SettingsObject> result);

    private static SharedPreferences getPreferences() {
        return GenericApplication.getAppContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    /**
     * Returns show time settings value
     * @return the showTime
     */
    public static boolean getShowTime() {
        // Reads the same preferences file that onSettingClick writes, so flipping a row whose id
        // is this key shows here at once.
        return getPreferences().getBoolean(SHOW_TIME, false);
    }

    /**
     * Adds the backup and restore items where the app's external files folder is available.
     */
    protected void addSupportedBackupAndRestoreItems(ArrayList<SettingsObject> result) {
        // The folder is null when external storage is not available. Then neither item is offered,
        // so no tap reaches getBackupFile.
        if (getExternalFilesDir(null) == null)
            return;

        SettingsObject item = new SettingsObject();
        item.id = BACKUP;
        item.name = getString(R.string.AllSettingsNameBackup);
        item.description = getString(R.string.AllSettingsDescriptionBackup);
        result.add(item);

        item = new SettingsObject();
        item.id = RESTORE;
        item.name = getString(R.string.AllSettingsNameRestore);
        item.description = getString(R.string.AllSettingsDescriptionRestore);
        result.add(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled once, before the adapter is built; the adapter shows this same list.
        loadSettings(settings);

        adapter = new GenListAdapter<SettingsObject>(settings) {
            @Override
            protected void bindRow(SettingsObject item, int position, ImageView image, TextView title, TextView detail, CheckBox check) {
                title.setText(item.name);
                detail.setText(item.description);
                // Backup and restore rows have no on/off state, so their check box stays hidden.
                if (!item.id.equals(BACKUP) && !item.id.equals(RESTORE)) {
                    check.setVisibility(View.VISIBLE);
                    check.setChecked(item.value);
                }
            }
        };

        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSettingClick(adapter.getItem(position));
            }
        });
        setContentView(list);
    }

    /**
     * The id decides the action: the two fixed ids run backup or restore, and any other id is a
     * preference key.
     */
    private void onSettingClick(SettingsObject item) {
        if (item.id.equals(BACKUP)) {
            backup();
        } else if (item.id.equals(RESTORE)) {
            restore();
        } else {
            item.value = !item.value;
            // apply() writes in the background; the in-memory value has already changed.
            getPreferences().edit().putBoolean(item.id, item.value).apply();
            adapter.notifyDataSetChanged();
        }
    }

    private File getBackupFile() {
        return new File(getExternalFilesDir(null), BACKUP_FILE);
    }

    /**
     * Writes every puzzle's save to the backup file.
     */
    private void backup() {
        // Keys are the volume id, a slash and the puzzle index, so a volume's first puzzle has a
        // key ending in /0. Puzzles never played have no save and are left out.
        Properties saves = new Properties();
        for (GenVolumesManager.Volume volume : GenVolumesManager.getSharedManager().getFamily().getVolumes()) {
            for (GenVolumesManager.Puzzle puzzle : volume.getPuzzles()) {
                if (puzzle.getXmlSave() != null)
                    saves.setProperty(puzzle.getKey(), puzzle.getXmlSave());
            }
        }

        int message = R.string.AllSettingsBackupDone;
        // The stream is closed by try-with-resources, and any write error switches the message to
        // the failure one.
        try (OutputStream out = new FileOutputStream(getBackupFile())) {
            saves.store(out, null);
        } catch (IOException ex) {
            message = R.string.AllSettingsBackupFailed;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the backup file back into the puzzles, which recalculate their progress.
     */
    private void restore() {
        Properties saves = new Properties();
        // A missing or unreadable file shows the no-backup message and changes nothing.
        try (InputStream in = new FileInputStream(getBackupFile())) {
            saves.load(in);
        } catch (IOException ex) {
            Toast.makeText(this, R.string.AllSettingsRestoreNone, Toast.LENGTH_SHORT).show();
            return;
        }

        for (GenVolumesManager.Volume volume : GenVolumesManager.getSharedManager().getFamily().getVolumes()) {
            for (GenVolumesManager.Puzzle puzzle : volume.getPuzzles()) {
                // Puzzles without an entry in the file keep their current save. setXmlSave stores
                // each restored save, recomputes progress and drops the cached thumbnails.
                String xmlSave = saves.getProperty(puzzle.getKey());
                if (xmlSave != null)
                    puzzle.setXmlSave(xmlSave);
            }
        }
        Toast.makeText(this, R.string.AllSettingsRestoreDone, Toast.LENGTH_SHORT).show();
    }
}
