/*
 * Feeds a sticky-header list from AppTodayModel items: each item becomes a row_sub_clinic_list
 * row, and rows are grouped under headers showing their date text. Grouping comes from
 * getHeaderId, which hashes the decoded date. A separate SectionIndexer index is built from the
 * items whose isShowHeader is "1" and labels each section with that item's time text. clear and
 * restore drop and rebuild that index around changes to the list, each followed by
 * notifyDataSetChanged.
 */
package com.ralrinia.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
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

public class SubClinicStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private String TAG = SubClinicStickyAdapter.class.getSimpleName();
    private final Context mContext;
    private int[] mSectionIndices;
    private String[] mSectionLetters;
    private LayoutInflater mInflater;
    private List<AppTodayModel> arrayList;

    /**
     * The list is kept by reference, so restore sees any changes the caller has made to it since.
     * The section indices are built before the letters because getSectionLetters reads them.
     */
    public SubClinicStickyAdapter(Context context, List<AppTodayModel> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.arrayList = list;
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    /**
     * Collects, in list order, the positions whose isShowHeader is "1". Flags 1,0,0,1,0 give [0,
     * 3], and an empty list or no flagged item gives an empty array.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).isShowHeader.equalsIgnoreCase("1")) {
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * mSectionIndices must already be filled. Indices [0, 3] give the time text of items 0 and 3,
     * one label per section.
     */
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
        // The id is just the position, so it names a slot rather than a particular item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_sub_clinic_list, parent, false);
            holder.iv_propic = (CircleImageView) convertView.findViewById(R.id.iv_propic);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_activity = (TextView) convertView.findViewById(R.id.tv_activity);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception during binding is printed, and the row is returned with whatever was bound
        // before it. That can include text left from the view's previous item.
        try {
            String Pic = String.valueOf(Html.fromHtml(arrayList.get(position).staff_pic));
            if (!Pic.equalsIgnoreCase("null"))
                Picasso.with(mContext)
                        .load(Pic)
                        .placeholder(R.drawable.pro1)
                        .into(holder.iv_propic);
            else {
                // Cancelling stops a pending load for the recycled view's earlier item from later
                // covering the placeholder.
                Picasso.with(mContext).cancelRequest(holder.iv_propic);
                holder.iv_propic.setImageResource(R.drawable.pro1);
            }
            String title = "";
            if (!arrayList.get(position).staff_title.equalsIgnoreCase("null"))
                title = arrayList.get(position).staff_title + " ";
            else
                title = "";

            holder.tv_name.setText(arrayList.get(position).full_name.equalsIgnoreCase("null") ? "" : title + arrayList.get(position).full_name);

            // Set again on each bind so a click follows the row's current position, opening
            // StaffMemberActivity with that item's full_name.
            holder.iv_propic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, StaffMemberActivity.class);
                    intent.putExtra("name",arrayList.get(position).full_name);
                    mContext.startActivity(intent);
                }
            });

            holder.tv_time.setText(Html.fromHtml(arrayList.get(position).time));
            holder.tv_status.setText(arrayList.get(position).status.equalsIgnoreCase("null") ? "" : arrayList.get(position).status);
            holder.tv_activity.setText(arrayList.get(position).activity.equalsIgnoreCase("null") ? "" : arrayList.get(position).activity);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.row_header, parent, false);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // fromHtml decodes entities in the date, and getHeaderId hashes this same decoded text.
        // The header therefore shows exactly the text its id is built from.
        String inputString = String.valueOf(Html.fromHtml(arrayList.get(position).date));
        holder.tv_day.setText(inputString);
        return convertView;
    }

    @Override
    public long getHeaderId(final int position) {
        // The header id is the hash of the whole date text, so the rows of one date sit under one
        // header and those of another date under their own.
        String inputString = String.valueOf(Html.fromHtml(arrayList.get(position).date));
        return inputString.hashCode();
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections, every request maps to position 0.
        if (mSectionIndices.length == 0) {
            return 0;
        }

        // Out-of-range sections are clamped. With indices [0, 3, 7], section 5 gives position 7
        // and section -1 gives position 0.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section before the first start that lies beyond position. With indices [0,
        // 3, 7], position 5 stops at 7 and gives 1; position 9 passes every start and gives 2.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        // Returns the internal array itself, one time text per section, in the same order as
        // mSectionIndices.
        return mSectionLetters;
    }

    public void clear() {
        // Only the indices are emptied and mSectionLetters stays as it was. getPositionForSection
        // answers 0 until restore runs.
        mSectionIndices = new int[0];
        notifyDataSetChanged();
    }

    public void restore() {
        // Rebuilds from the list's current contents, indices first because the letters are read
        // through them.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }


    /**
     * Holds the day line of a header view, stored in its tag by getHeaderView.
     */
    class HeaderViewHolder {
        private TextView tv_day;
    }

    /**
     * Cached lookups for one row view, stored in its tag by getView so later binds skip
     * findViewById.
     */
    class ViewHolder {
        private CircleImageView iv_propic;
        private TextView tv_details;
        private TextView tv_status;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_activity;
    }

    class ChooseTopicHolder {
        public CircleImageView iv_propic;
        public TextView tv_status, tv_details, tv_name, tv_day, tv_time, tv_activity;
    }
}
