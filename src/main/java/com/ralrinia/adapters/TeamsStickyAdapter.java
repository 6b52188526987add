package com.ralrinia.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.activity.StaffMemberActivity;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.sticky.StickyListHeadersAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Backs the sticky-header list of the medical teams screen: one staff member per row, under a
 * header per day. It is the sticky sibling of TeamsAdapter and shows each row's activity as its
 * title.
 */
public class TeamsStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context mContext;

    private List<AppTodayModel> arrayList;

    private LayoutInflater mInflater;

    public TeamsStickyAdapter(Context context, List<AppTodayModel> logis) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.arrayList = logis;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_team_list, parent, false);
            holder.iv_propic = (CircleImageView) convertView.findViewById(R.id.iv_propic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_team = (TextView) convertView.findViewById(R.id.tv_team);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception, such as a null field, stops binding this row at that point.
        try {
            AppTodayModel item = arrayList.get(position);

            // A picture value whose text is "null", in any case, counts as absent, and no load is
            // started.
            String pic = String.valueOf(android.text.Html.fromHtml(item.staff_pic));
            if (!pic.equalsIgnoreCase("null")) {
                Picasso.with(mContext)
                        .load(pic)
                        .placeholder(R.drawable.pro1)
                        .into(holder.iv_propic);
            }
            String title = item.staff_title.equalsIgnoreCase("null") ? "" : item.staff_title + " ";

            // A full name of "null" blanks the whole line, even when a title exists.
            holder.tv_name.setText(item.full_name.equalsIgnoreCase("null") ? "" : title + item.full_name);
            holder.tv_team.setText(item.team.equalsIgnoreCase("null") ? "" : item.team);

            holder.tv_day.setText(android.text.Html.fromHtml(item.date));
            // The in-row day label shows only on rows that start a section.
            if (item.isShowHeader.equalsIgnoreCase("1")) {
                holder.tv_day.setVisibility(View.VISIBLE);
            } else {
                holder.tv_day.setVisibility(View.GONE);
            }
            holder.tv_type.setText(R.string.for_the_week_of);
            holder.tv_title.setText(item.activity.equalsIgnoreCase("null") ? "" : item.activity);

            // Team names match ignoring case. Any value not listed, including "null", gets the
            // purple icon.
            if (item.team.equalsIgnoreCase("Blue Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.blue_team_icon, 0, 0);
            } else if (item.team.equalsIgnoreCase("Red Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.red_team_icon, 0, 0);
            } else if (item.team.equalsIgnoreCase("Yellow Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.yellow_team_icon, 0, 0);
            } else if (item.team.equalsIgnoreCase("Green Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.green_team_icon, 0, 0);
            } else if (item.team.equalsIgnoreCase("Orange Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.orange_team_icon, 0, 0);
            } else if (item.team.equalsIgnoreCase("Black Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.black_team_icon, 0, 0);
            } else {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.purple_team_icon, 0, 0);
            }

            // A missing description, or one whose text is "null", hides the field.
            if (item.description == null || item.description.equalsIgnoreCase("null")) {
                holder.tv_description.setVisibility(View.GONE);
            } else {
                holder.tv_description.setText(item.description);
                holder.tv_description.setVisibility(View.VISIBLE);
            }

            // The listener is set again on every bind, so a recycled row opens the staff member at
            // its current position.
            holder.iv_propic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext, StaffMemberActivity.class);
                    i.putExtra("name", arrayList.get(position).full_name);
                    mContext.startActivity(i);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.row_header, parent, false);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header shows the row's date after HTML entities and tags are resolved.
        holder.tv_day.setText(getDateText(position));
        return convertView;
    }

    /**
     * Rows with equal ids are grouped under one header, so consecutive rows of the same day must
     * return the same value: the parsed date, or, when it does not parse, the sum of the character
     * codes of the first three characters (all of them for shorter texts, 0 for an empty date).
     */
    @Override
    public long getHeaderId(int position) {
        String headerText = getDateText(position);
        try {
            // "MMM" also accepts full month names when parsing, e.g. "Monday, 05 March 2018".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE,dd MMM yyyy");
            Date dt = simpleDateFormat.parse(headerText);
            return dt.getTime();
        } catch (Exception e) {
            // not a date: fall back to the characters below
        }
        long id = 0;
        for (int i = 0; i < headerText.length() && i < 3; i++) {
            id += headerText.charAt(i);
        }
        return id;
    }

    private String getDateText(int position) {
        String date = arrayList.get(position).date;
        if (date == null) {
            return "";
        }
        return String.valueOf(android.text.Html.fromHtml(date));
    }

    class ViewHolder {
        private CircleImageView iv_propic;
        private TextView tv_name, tv_day, tv_title, tv_type, tv_team, tv_description;
    }

    class HeaderViewHolder {
        private TextView tv_day;
    }
}
