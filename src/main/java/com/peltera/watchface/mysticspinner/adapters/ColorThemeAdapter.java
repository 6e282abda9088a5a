package com.peltera.watchface.mysticspinner.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists colour theme lines ("name,background,seconds,minutes,hours,text,ambient") by name. The
 * adapter shows the list it is given, so removing from that list and calling
 * notifyDataSetChanged updates the rows.
 */
public class ColorThemeAdapter extends ArrayAdapter<String> {

    public ColorThemeAdapter(Activity activity, ArrayList<String> themes) {
        super(activity, android.R.layout.simple_list_item_1, themes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).split(",")[0]);
        return row;
    }
}
