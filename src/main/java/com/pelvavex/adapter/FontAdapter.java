/*
 * Builds font choices from FontModel items for a Gallery. Each cell is a TextView that shows the
 * font file's name without its extension, drawn in that font loaded from assets, on the selected
 * or unselected menu colour.
 */
package com.pelvavex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.pelvavex.Object.FontModel;
import com.pelvavex.photosuit.R;

import java.io.File;
import java.util.Collection;

/**
 * Each font shows its name in its own face; the chosen one is highlighted.
 */
public class FontAdapter extends ArrayAdapter<FontModel> {

    public FontAdapter(Context context) {
        super(context, 0);
    }

    /**
     * Refills the adapter from the whole list, so the highlight redraws.
     */
    @Override
    public void addAll(Collection<? extends FontModel> fonts) {
        // Notification stays off during the refill so the gallery redraws once;
        // notifyDataSetChanged turns it back on.
        setNotifyOnChange(false);
        clear();
        super.addAll(fonts);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only a new one gets its layout, gravity, padding and
        // text colour.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(getContext());
            view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setGravity(Gravity.CENTER);
            view.setPadding(20, 0, 20, 0);
            view.setTextColor(Color.BLACK);
        }
        FontModel font = getItem(position);
        String name = new File(font.font).getName();
        // For "fonts/Roboto.ttf" the text becomes "Roboto"; a name without a dot makes lastIndexOf
        // return -1 and substring throw.
        view.setText(name.substring(0, name.lastIndexOf('.')));
        // The typeface is loaded from assets again on every bind, recycled cells included.
        view.setTypeface(Typeface.createFromAsset(getContext().getAssets(), font.font));
        view.setBackgroundColor(getContext().getResources().getColor(font.isSelected
                ? R.color.back_bottom_menu_selected : R.color.back_bottom_menu_unselected));
        return view;
    }
}
