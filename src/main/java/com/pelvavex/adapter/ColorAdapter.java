/*
 * Builds colour swatches from ColorModel items for a Gallery. Each swatch is a square View 40 dp
 * wide, with a GradientDrawable of the parsed colour as its background, and a frame when it is
 * selected.
 */
package com.pelvavex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import com.pelvavex.Object.ColorModel;

import java.util.Collection;

/**
 * Each colour shows as a swatch; the chosen one gets a black frame.
 */
public class ColorAdapter extends ArrayAdapter<ColorModel> {

    public ColorAdapter(Context context) {
        super(context, 0);
    }

    /**
     * Refills the adapter from the whole list, so the highlight redraws.
     */
    @Override
    public void addAll(Collection<? extends ColorModel> colors) {
        // Notification stays off during clear and addAll so the gallery redraws once, after the
        // new list is in; notifyDataSetChanged turns notification back on.
        setNotifyOnChange(false);
        clear();
        super.addAll(colors);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
            view = new View(getContext());
            view.setLayoutParams(new Gallery.LayoutParams(size, size));
        }
        ColorModel color = getItem(position);
        GradientDrawable swatch = new GradientDrawable();
        // Color.parseColor throws on a string that is not a colour it understands, such as
        // "#RRGGBB".
        swatch.setColor(Color.parseColor(color.color));
        // A stroke of width 0 draws no frame, so unselected swatches show only their colour.
        swatch.setStroke(color.isSelected ? 6 : 0, Color.BLACK);
        view.setBackground(swatch);
        return view;
    }
}
