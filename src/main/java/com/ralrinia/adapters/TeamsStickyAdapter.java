/*
 * Reuses DoctorStickyAdapter's row and header building and only replaces each row's tv_title text
 * with the item's activity.
 */
package com.ralrinia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.models.AppTodayModel;

import java.util.List;

/**
 * The sticky medical-teams list: DoctorStickyAdapter's team rows under day headers, with each
 * row's activity as its title, as TeamsAdapter shows it.
 */
public class TeamsStickyAdapter extends DoctorStickyAdapter {

    public TeamsStickyAdapter(Context context, List<AppTodayModel> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent creates or recycles the row first, so the title set below is not overwritten
        // by it.
        View view = super.getView(position, convertView, parent);
        // An activity of "null", in any letter case, shows an empty title.
        String activity = ((AppTodayModel) getItem(position)).activity;
        ((TextView) view.findViewById(R.id.tv_title)).setText(activity.equalsIgnoreCase("null") ? "" : activity);
        return view;
    }
}
