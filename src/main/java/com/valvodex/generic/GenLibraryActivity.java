/*
 * Lists the family's volumes and, on a tap, opens that volume's screen with the volume id as an
 * extra. The adapter reads the family's own volume list rather than a copy, so volumes added or
 * changed elsewhere show after notifyDataSetChanged in onResume. The menu opens the settings
 * screen of the game's registered class.
 */
package com.valvodex.generic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's start: the family's volumes, each opening its list of puzzles.
 */
public class GenLibraryActivity extends Activity {
    private GenListAdapter<GenVolumesManager.Volume> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is given the family's live ArrayList, so its size and order at draw time
        // decide the rows.
        adapter = new GenListAdapter<GenVolumesManager.Volume>(GenVolumesManager.getSharedManager().getFamily().getVolumes()) {
            @Override
            protected void bindRow(GenVolumesManager.Volume volume, int position, ImageView image, TextView title, TextView detail, CheckBox check) {
                image.setImageBitmap(volume.getSmallThumbnail());
                title.setText(volume.getName());
                // Purchased volumes set no detail. The adapter cleared it beforehand and hides the
                // empty line.
                if (!volume.getIsPurchased())
                    detail.setText(R.string.LibraryNotPurchased);
            }
        };

        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GenLibraryActivity.this, GenVolumeActivity.class);
                // Only the id travels; GenVolumeActivity looks the volume up again in the family.
                intent.putExtra(GenPuzzleActivity.EXTRA_VOLUME_ID, adapter.getItem(position).getVolumeId());
                startActivity(intent);
            }
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows after returning from other screens, which may have changed volumes or
        // purchases.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            // GenSettingsActivity is abstract, so the class started is the subclass the game
            // registered under its name.
            startActivity(new Intent(this, GenericApplication.getConcreteClass(GenSettingsActivity.class)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
