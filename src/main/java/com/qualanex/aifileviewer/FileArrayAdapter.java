/*
 * Turns a list of Item objects into rows for an AdapterView. Each row is inflated from the layout
 * id given to the constructor, or reused when the list passes back a recycled view. Its icon,
 * name, data and date views are then filled from the Item at that position.
 */
package com.qualanex.aifileviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Shows each Item of the file browsers with its icon, name, data (item count or size) and date.
 */
public class FileArrayAdapter extends ArrayAdapter<Item> {

    /**
     * Row layout resource. Every layout passed in must contain file_icon, file_name, file_data and
     * file_date, or findViewById returns null and the setter calls in getView throw.
     */
    private final int layoutId;

    public FileArrayAdapter(Context context, int layoutId, List<Item> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // attachToRoot is false because an AdapterView adds rows itself and throws if a child
            // is attached during inflation.
            view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        Item item = getItem(position);
        ((ImageView) view.findViewById(R.id.file_icon)).setImageDrawable(item.getImage());
        ((TextView) view.findViewById(R.id.file_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.file_data)).setText(item.getData());
        ((TextView) view.findViewById(R.id.file_date)).setText(item.getDate());
        return view;
    }
}
