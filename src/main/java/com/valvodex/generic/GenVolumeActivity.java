/*
 * Shows one volume: its large thumbnail above a list of its puzzles, each row with the small
 * thumbnail, a 1-based title and the progress in percent. A tap opens the game's puzzle screen
 * with the volume id and the row position as the puzzle index. onResume refreshes the rows so
 * progress made in the puzzle screen shows on return.
 */
package com.valvodex.generic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A volume's large thumbnail over its puzzles, each with its thumbnail and progress.
 */
public class GenVolumeActivity extends Activity {
    private GenListAdapter<GenVolumesManager.Puzzle> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volume);

        // The volume id extra comes from the library screen.
        final GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(getIntent().getStringExtra(GenPuzzleActivity.EXTRA_VOLUME_ID));
        setTitle(volume.getName());
        ((ImageView) findViewById(R.id.volume_image)).setImageBitmap(volume.getLargeThumbnail());

        adapter = new GenListAdapter<GenVolumesManager.Puzzle>(volume.getPuzzles()) {
            @Override
            protected void bindRow(GenVolumesManager.Puzzle puzzle, int position, ImageView image, TextView title, TextView detail, CheckBox check) {
                // Thumbnails are built on first use and cached by the puzzle; index 0 is the small
                // one.
                image.setImageBitmap(puzzle.getThumbnails()[0]);
                // Positions are 0-based, so the first puzzle is titled with 1.
                title.setText(getString(R.string.VolumePuzzleTitle, position + 1));
                // Progress runs from 0 to 1. For example, 0.456 times 100 is 45.6, which rounds to
                // 46.
                detail.setText(getString(R.string.VolumePuzzleProgress, Math.round(puzzle.getProgress() * 100)));
            }
        };

        ListView list = (ListView) findViewById(R.id.volume_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GenVolumeActivity.this, GenericApplication.getConcreteClass(GenPuzzleActivity.class));
                intent.putExtra(GenPuzzleActivity.EXTRA_VOLUME_ID, volume.getVolumeId());
                // The row position is the puzzle's index in the volume, which GenPuzzleActivity
                // resolves with getPuzzleAtIndex.
                intent.putExtra(GenPuzzleActivity.EXTRA_PUZZLE_INDEX, position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows read progress and thumbnails at draw time, so this picks up saves made while the
        // screen was away.
        adapter.notifyDataSetChanged();
    }
}
