/*
 * Binds AppTodayModel rows into a sticky-header list of educational sessions. Each row shows a
 * photo, a titled name, time, place, details and status, and each header shows the date text. As
 * in the plain educational adapter, the text "null" counts as empty, but here the date appears
 * only in headers. At construction it records the positions of rows whose isShowHeader is "1" as
 * section starts and their times as labels, which the SectionIndexer methods read. restore
 * rebuilds these after the list changes, and clear empties the starts. Tapping the photo opens
 * StaffMemberActivity with the full name.
 */
package com.ralrinia.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.activity.StaffMemberActivity;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.sticky.StickyListHeadersAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class EducationalStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer

{
    private final Context mContext;
    /**
     * Ascending positions of rows whose isShowHeader is "1"; flags 1,0,1 give 0 and 2.
     */
    private int[] mSectionIndices;

    private List<AppTodayModel> arrayList;

    private LayoutInflater mInflater;
    /**
     * One label per section start, taken from that row's time string.
     */
    private String[] mSectionLetters;

    public EducationalStickyAdapter(Context context, List<AppTodayModel> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.arrayList = items;
        mSectionIndices = getSectionIndices();
        // Order matters here: the labels are read through mSectionIndices.
        mSectionLetters = getSectionLetters();
    }

    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).isShowHeader.equalsIgnoreCase("1")) {
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = (sectionIndices.get(i));
        }
        return sections;
    }

    private String[] getSectionLetters() {
        String[] letters = new String[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {

            letters[i] = arrayList.get(mSectionIndices[i]).time;
        }
        return letters;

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
            convertView = mInflater.inflate(R.layout.row_education_list, parent, false);
            holder.iv_propic = (CircleImageView) convertView.findViewById(R.id.iv_propic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
            holder.tv_details = (TextView) convertView.findViewById(R.id.tv_details);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The else branch's cancel is needed on recycled views, or a pending load for the
            // view's earlier position could later replace the placeholder.
            if(!String.valueOf(android.text.Html.fromHtml(arrayList.get(position).staff_pic)).equalsIgnoreCase("null")) {
                Picasso.with(mContext)
                        .load(String.valueOf(android.text.Html.fromHtml(arrayList.get(position).staff_pic)))
                        .placeholder(R.drawable.pro1)
                        .into(holder.iv_propic);
            } else {
                Picasso.with(mContext).cancelRequest(holder.iv_propic);
                holder.iv_propic.setImageResource(R.drawable.pro1);
            }
            String title=arrayList.get(position).staff_title.equalsIgnoreCase("null") ? "" : arrayList.get(position).staff_title+" ";
            holder.tv_name.setText(arrayList.get(position).full_name.equalsIgnoreCase("null") ? "" : title+arrayList.get(position).full_name);

             // Html.fromHtml strips markup and decodes entities, so only plain time text is shown.
             String t=String.valueOf(android.text.Html.fromHtml(arrayList.get(position).time));

            holder.tv_time.setText(t);

            // The place text and its icon are set together, so a recycled row never keeps the
            // other case's state.
            if (arrayList.get(position).location.equalsIgnoreCase("null")) {

                holder.tv_place.setText("");
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_place.setText(arrayList.get(position).location);

                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loc, 0, 0, 0);
            }
            holder.tv_details.setText(arrayList.get(position).details.equalsIgnoreCase("null") ? "" : arrayList.get(position).details);
            // Details of "null" collapse the field so it takes no space, rather than leaving an
            // empty line.
            holder.tv_details.setVisibility(arrayList.get(position).details.equalsIgnoreCase("null") ? View.GONE : View.VISIBLE);

            holder.iv_propic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext, StaffMemberActivity.class);
                    i.putExtra("name", arrayList.get(position).full_name);
                    mContext.startActivity(i);
                }
            });

            // A status other than Active (trimmed, case ignored) is shown as it is. An Active
            // status shows the type instead, which is blank if the type text is "null". A status
            // of "null" blanks the line.
            if (!arrayList.get(position).status.equalsIgnoreCase("null")) {
                if (!(arrayList.get(position).status.equalsIgnoreCase("null") ? "" : arrayList.get(position).status).trim().equalsIgnoreCase("Active")) {
                    holder.tv_status.setText(arrayList.get(position).status.equalsIgnoreCase("null") ? "" : arrayList.get(position).status);
                } else {
                    holder.tv_status.setText(arrayList.get(position).type != null && arrayList.get(position).type.equalsIgnoreCase("null") ? "" : arrayList.get(position).type);
                }
            } else {
                holder.tv_status.setText("");
            }
        } catch (Exception e) {
            // Any binding exception, such as a null field reaching equalsIgnoreCase, is only
            // printed, and the partly bound row is still returned.
            e.printStackTrace();
        }
        return convertView;


    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            // Headers use the shared row_header layout and are recycled through the tag like rows.
            convertView = mInflater.inflate(R.layout.row_header, parent, false);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        String headerText="";
        headerText = String.valueOf(android.text.Html.fromHtml(arrayList.get(position).date));


        holder.tv_day.setText(headerText);

        return convertView;

    }

    @Override
    public long getHeaderId(int position) {
        // the header id is built from the whole date text
        String headerText="";
        // The id uses the same date text that getHeaderView shows, so the grouping and the
        // displayed header agree.
        headerText = String.valueOf(android.text.Html.fromHtml(arrayList.get(position).date));

        // The id is the hash of the date text, so rows of the same date share one header and rows
        // of different dates do not.
        return headerText.hashCode();
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections every index maps to position 0. Otherwise out-of-range sections are
        // clamped, so with starts 0 and 2, section 9 gives 2.
        if (mSectionIndices.length == 0) {
            return 0;
        }
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section just before the first one that starts after the position. With
        // starts 0 and 2, position 1 gives 0 and position 5 gives 1; a position before the first
        // start gives -1.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }
    public void clear() {
        // Empties only the start positions: rows still show and labels are kept, but section
        // lookups act as if there were none until restore.
        mSectionIndices = new int[0];
        notifyDataSetChanged();
    }

    public void restore() {
        // Rebuilds starts, then labels, from the list's current contents, then refreshes the list.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

    class ViewHolder {
        private CircleImageView iv_propic;
        private TextView tv_name, tv_place, tv_details, tv_status, tv_time;

    }
    class HeaderViewHolder {

        private TextView tv_day;
    }
}
