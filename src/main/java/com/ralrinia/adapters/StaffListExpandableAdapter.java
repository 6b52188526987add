/*
 * Adapter for an expandable list of staff records grouped by header title. _listDataHeader gives
 * the groups' order and titles, and arlHash maps each title to that group's records. Every child
 * lookup goes from groupPosition to the title and then through the map, so each title needs a list
 * in the map or getChildrenCount and getChild throw NullPointerException. Group rows show the
 * title in bold. Child rows show one staff member, and tapping the picture opens
 * StaffMemberActivity with that member's name and surname.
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

public class StaffListExpandableAdapter extends BaseExpandableListAdapter {

    private String TAG = StaffListExpandableAdapter.class.getSimpleName();
    int layoutResourceId;
    public static int counter = 0;
    Context context;
    private HashMap<String, List<AppTodayModel>> arlHash;
    private List<String> _listDataHeader; // header titles

    public StaffListExpandableAdapter(Context context, List<String> listDataHeader, HashMap<String, List<AppTodayModel>> arrHash) {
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
        // For headers ["Blue","Red"] with "Blue" mapped to three records, group 0 has 3 children.
        return this.arlHash.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's record list, not its title.
        return this.arlHash.get(this._listDataHeader.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.arlHash.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are bare positions and hasStableIds is false, so they are not kept across data
        // changes; child ids repeat from group to group.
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
            // Inflating with a null parent means the layout root's own layout_ attributes are not
            // applied.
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

        // The record is fetched before the try, so a bad group or child position throws out of
        // this method.
        final AppTodayModel staff = (AppTodayModel) getChild(groupPosition, childPosition);
        if (row == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = infalInflater.inflate(R.layout.row_staff_list, null);
        }

        // No holder is used, so all six views are looked up again on every bind.
        TextView tvName = (TextView) row.findViewById(R.id.tvName);
        TextView tvPosition = (TextView) row.findViewById(R.id.tvPosition);
        TextView tvDate = (TextView) row.findViewById(R.id.tvDate);
        TextView tvTeam = (TextView) row.findViewById(R.id.tvTeam);
        TextView tvInfo = (TextView) row.findViewById(R.id.tvInfo);
        ImageView ivProfilePic = (ImageView) row.findViewById(R.id.ivProfilePic);

        // Set before the checks, so a name of "null" is shown as that text, because the block
        // below skips it.
        tvName.setText(staff.name);
        try {
            if (!staff.name.equalsIgnoreCase("null")) {
                // The title is prefixed only when both title and surname are not "null"; otherwise
                // the text is name and surname, for example "Ana null".
                if (!staff.title.equalsIgnoreCase("null") && !staff.surname.equalsIgnoreCase("null")) {
                    tvName.setText(staff.title + " " + staff.name + " " + staff.surname);
                } else {
                    tvName.setText(staff.name + " " + staff.surname);
                }
            }

            // These three fields are all gated on position, not on their own values, and are
            // blanked together when position is "null"; position itself is not displayed.
            if (!(staff.position).equalsIgnoreCase("null")) {
                tvPosition.setText(staff.position_type);
            } else {
                tvPosition.setText("");
            }

            if (!(staff.position).equalsIgnoreCase("null")) {
                // The employment date is HTML-decoded before display.
                tvDate.setText(Html.fromHtml(staff.date_of_employment));
            } else {
                tvDate.setText("");
            }

            if (!(staff.position).equalsIgnoreCase("null")) {
                tvInfo.setText(staff.speciality);
            } else {
                tvInfo.setText("");
            }

            if (!(staff.team).equalsIgnoreCase("null")) {
                tvTeam.setText(staff.team);
            } else {
                tvTeam.setText("");
            }

            // The URL is trimmed, escaped "\/" is turned into "/", and spaces are encoded as %20
            // before loading with pro2 as the placeholder.
            if (staff.staff_picture != null && staff.staff_picture.trim().length() > 0) {
                String imageUrl = staff.staff_picture.trim().replace("\\/", "/").replace(" ", "%20");
                Picasso.with(context).load(imageUrl).placeholder(R.drawable.pro2).into(ivProfilePic);
                Log.e("tag", "image url" + imageUrl);
            } else {
                // Cancels a load still pending for this recycled image view before showing the
                // default.
                Picasso.with(context).cancelRequest(ivProfilePic);
                ivProfilePic.setImageResource(R.drawable.pro2);
            }

            // Captures the record fetched above and sends "name surname" as the "name" extra.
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
