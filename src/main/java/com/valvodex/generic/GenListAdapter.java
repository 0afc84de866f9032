/*
 * Base list adapter: getView inflates or reuses a row, resets its shared views, and lets the
 * subclass fill them through bindRow. It then hides the image and detail when the subclass left
 * them empty. The subclass only sets content; the visibility of image and detail follows from it.
 */
package com.valvodex.generic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows a list of items in the rows of R.layout.list_row: an image, a title, a detail line and a
 * check box. Views that a row leaves without content are hidden.
 */
abstract class GenListAdapter<T> extends BaseAdapter {
    private final List<T> items;

    /**
     * The list is kept, not copied, so later changes to it show once the adapter is notified.
     */
    GenListAdapter(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when the list changes.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);

        ImageView image = (ImageView) view.findViewById(R.id.row_image);
        TextView title = (TextView) view.findViewById(R.id.row_title);
        TextView detail = (TextView) view.findViewById(R.id.row_detail);
        CheckBox check = (CheckBox) view.findViewById(R.id.row_check);
        // A reused row still holds the previous item's image, detail and check box, and clearing
        // them first keeps them from showing under the new item. The title is not reset, so
        // bindRow must always set it.
        image.setImageBitmap(null);
        detail.setText(null);
        check.setVisibility(View.GONE);

        bindRow(getItem(position), position, image, title, detail, check);

        // An image view given a null bitmap has no drawable, which hides it. An empty detail is
        // hidden the same way.
        image.setVisibility(image.getDrawable() != null ? View.VISIBLE : View.GONE);
        detail.setVisibility(detail.length() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Fills a row; the check box stays hidden unless made visible here.
     */
    protected abstract void bindRow(T item, int position, ImageView image, TextView title, TextView detail, CheckBox check);
}
