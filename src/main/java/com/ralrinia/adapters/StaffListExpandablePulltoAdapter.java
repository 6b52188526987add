/*
 * Adapter for an expandable list of staff records, grouped under titles from _listDataHeader, with
 * each title's records found in arlHash. Group and child lookups both resolve the title at
 * groupPosition and then look it up in the map, so a title with no entry makes getChildrenCount,
 * getGroup and getChild throw NullPointerException. Group views show the title in bold. Child
 * views show one member's name, position type, employment date, speciality, team and picture, and
 * the picture opens StaffMemberActivity on tap. Ids are plain positions and children cannot be
 * selected.
 */
package com.ralrinia.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.activity.StaffMemberActivity;
import com.ralrinia.models.AppTodayModel;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class StaffListExpandablePulltoAdapter extends BaseExpandableListAdapter {

    private String TAG = StaffListExpandablePulltoAdapter.class.getSimpleName();
    int layoutResourceId;
    public static int counter = 0;
    Context context;
    private HashMap<String, List<AppTodayModel>> arlHash;
    private List<String> _listDataHeader; // header titles

    public StaffListExpandablePulltoAdapter(Context context, List<String> listDataHeader, HashMap<String, List<AppTodayModel>> arrHash) {
        this.context = context;
        this._listDataHeader = listDataHeader;
        this.arlHash = arrHash;
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With headers ["A","B"] and "B" mapped to two records, getChildrenCount(1) is 2.
        return this.arlHash.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the record list for that title.
        return this.arlHash.get(this._listDataHeader.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.arlHash.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids equal positions, so they change when groups or children are reordered, which is why
        // hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = _listDataHeader.get(groupPosition);
        if (convertView == null) {
            // The group layout is inflated without a parent, so its root layout_ attributes are
            // ignored.
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);

        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View row, ViewGroup parent) {

        // Fetched outside the try, so an out-of-range position or an unmapped title propagates to
        // the caller.
        final AppTodayModel staff = (AppTodayModel) getChild(groupPosition, childPosition);
        if (row == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = infalInflater.inflate(R.layout.row_staff_list, null);
        }

        // Views are found on every call because no holder is kept in the row's tag.
        TextView tvName = (TextView) row.findViewById(R.id.tvName);
        TextView tvPosition = (TextView) row.findViewById(R.id.tvPosition);
        TextView tvDate = (TextView) row.findViewById(R.id.tvDate);
        TextView tvTeam = (TextView) row.findViewById(R.id.tvTeam);
        TextView tvInfo = (TextView) row.findViewById(R.id.tvInfo);
        ImageView ivProfilePic = (ImageView) row.findViewById(R.id.ivProfilePic);

        // The raw name is shown first, so the text stays "null" when the name is "null", since the
        // branch below then does nothing.
        tvName.setText(staff.name);
        try {
            if (!staff.name.equalsIgnoreCase("null")) {
                // The "title name surname" form needs both title and surname to be other than
                // "null"; otherwise "name surname" is shown, for example "Ana null".
                if (!staff.title.equalsIgnoreCase("null") && !staff.surname.equalsIgnoreCase("null")) {
                    tvName.setText(staff.title + " " + staff.name + " " + staff.surname);
                } else {
                    tvName.setText(staff.name + " " + staff.surname);
                }
            }

            // Position type, date and speciality all depend on position not being "null", and are
            // cleared when it is.
            if (!(staff.position).equalsIgnoreCase("null")) {
                tvPosition.setText(staff.position_type);
            } else {
                tvPosition.setText("");
            }

            if (!(staff.position).equalsIgnoreCase("null")) {
                // The employment date may hold HTML entities and is decoded first.
                tvDate.setText(Html.fromHtml(staff.date_of_employment));
            } else {
                tvDate.setText("");
            }

            if (!(staff.position).equalsIgnoreCase("null")) {
                tvInfo.setText(staff.speciality);
            } else {
                tvInfo.setText("");
            }

            // A team of "null" shows blank text, so recycled rows do not keep an old team.
            if (!(staff.team).equalsIgnoreCase("null")) {
                tvTeam.setText(staff.team);
            } else {
                tvTeam.setText("");
            }

            if (staff.staff_picture != null && staff.staff_picture.trim().length() > 0) {
                String imageUrl = staff.staff_picture.trim().replace("\\/", "/").replace(" ", "%20");
                Picasso.with(context).load(imageUrl).placeholder(R.drawable.pro2).into(ivProfilePic);
                Log.e("tag", "image url" + imageUrl);
            } else {
                // Cancels a pending load so a reused image view does not later show another
                // member's picture.
                Picasso.with(context).cancelRequest(ivProfilePic);
                ivProfilePic.setImageResource(R.drawable.pro2);
            }

            // The "name" extra is name and surname joined by one space, taken from the captured
            // record.
            ivProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StaffMemberActivity.class);
                    intent.putExtra("name", staff.name + " " + staff.surname);
                    context.startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
