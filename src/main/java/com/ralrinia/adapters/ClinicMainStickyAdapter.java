/*
 * Feeds a sticky-header list of AppTodayModel items and also serves fast-scroll sections. The
 * constructor scans the items for isShowHeader "1" to build section start positions, then takes
 * each section's label from the time of its first item. getPositionForSection and
 * getSectionForPosition map between those two arrays. getView binds each row, getHeaderView shows
 * the item's date, and getHeaderId groups rows by the first three characters of that date. The
 * list is stored as given, so after the list changes restore must be called to rebuild the
 * sections, while clear empties only the section positions.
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

public class ClinicMainStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter,
        SectionIndexer {
    private String TAG = ClinicMainStickyAdapter.class.getSimpleName();
    private final Context mContext;
    /**
     * Ascending positions in arrayList whose isShowHeader is "1"; both section lookups read it.
     */
    private int[] mSectionIndices;
    /**
     * Time text of the item at each entry of mSectionIndices, in the same order and length;
     * getSections hands it out as section labels.
     */
    private String[] mSectionLetters;
    private LayoutInflater mInflater;
    private List<AppTodayModel> arrayList;
    public static int counter = 0;
    int layoutResourceId;

    public ClinicMainStickyAdapter(Context context, List<AppTodayModel> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.arrayList = items;
        // Indices must be built before letters, because getSectionLetters reads mSectionIndices.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    /**
     * Collects the positions flagged "1" (any case) and unboxes them into an int array; flags
     * 1,0,0,1 give {0,3}. isShowHeader must be non-null on every item, since equalsIgnoreCase is
     * called on it.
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
     * Labels each section with the time of its first item, using whatever mSectionIndices holds at
     * call time.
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout once and caches its child views in a ViewHolder set as its
        // tag; a recycled row takes the cached views back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_clinics_list, parent, false);
            holder.iv_propic = (CircleImageView) convertView.findViewById(R.id.iv_propic);
            holder.tv_activity = (TextView) convertView.findViewById(R.id.tv_activity);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
            holder.tv_activity = (TextView) convertView.findViewById(R.id.tv_activity);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding sits in a try, so a failing field only prints a stack trace and the row keeps
        // whatever was set before the failure.
        try {
            // The picture URL goes through Html.fromHtml to unescape entities; the literal text
            // "null" means no picture, and then no load is started.
            if (!String.valueOf(Html.fromHtml(arrayList.get(position).staff_pic)).equalsIgnoreCase("null")) {
                Picasso.with(mContext).load(String.valueOf(Html.fromHtml(arrayList.get(position).staff_pic))).placeholder(R.drawable.pro1).into(holder.iv_propic);
            }
            // The description shows only when it is set and not "null"; otherwise it is cleared
            // and set GONE so a recycled row neither shows old text nor keeps the space.
            if (arrayList.get(position).description != null &&
                    !arrayList.get(position).description.equalsIgnoreCase("null")) {
                holder.tv_description.setText(arrayList.get(position).description);
                holder.tv_description.setVisibility(View.VISIBLE);
            } else {
                holder.tv_description.setText("");
                holder.tv_description.setVisibility(View.GONE);
            }

            // The title gets a trailing space, so title "Dr" and name "X" give "Dr X"; a "null"
            // name blanks the line even when a title exists.
            String designation = arrayList.get(position).staff_title.equalsIgnoreCase("null") ? "" : arrayList.get(position).
                    staff_title + " ";
            holder.tv_name.setText(arrayList.get(position).full_name.equalsIgnoreCase("null") ? "" : designation + arrayList.get(position).full_name);
            // The listener captures position and reads full_name when tapped, passing it to
            // StaffMemberActivity under the "name" extra.
            holder.iv_propic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, StaffMemberActivity.class);
                    i.putExtra("name", arrayList.get(position).full_name);
                    mContext.startActivity(i);
                }
            });
            // The time may hold HTML markup, which fromHtml renders as styled text.
            CharSequence time = Html.fromHtml(arrayList.get(position).time);
            holder.tv_time.setText(time);
            // For a "null" location both the text and its left pin icon are cleared, so a recycled
            // row does not keep a stale icon.
            if (arrayList.get(position).location.equalsIgnoreCase("null")) {
                holder.tv_place.setText("");
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_place.setText(arrayList.get(position).location);
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loc, 0, 0, 0);
            }
            // Activity works the same way but puts its icon above the text.
            if (arrayList.get(position).activity.equalsIgnoreCase("null")) {
                holder.tv_activity.setText("");
                holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_activity.setText(arrayList.get(position).activity);
                holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.
                        health_care_icon, 0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    // CREATE SEPERATOR ROW
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Header rows use their own holder and show the item's date with HTML rendered.
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.row_header, parent, false);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        String headerText = String.valueOf(Html.fromHtml(arrayList.get(position).date));
        holder.tv_day.setText(headerText);
        return convertView;
    }

    /**
     * Sums the char codes of the first three characters of the rendered date, so rows with an
     * equal sum share one header; "Mon 5" gives 77+111+110 = 298. A date shorter than three
     * characters makes subSequence throw, and nothing here catches it.
     */
    @Override
    public long getHeaderId(int position) {
        String headerText = String.valueOf(Html.fromHtml(arrayList.get(position).date));
        return headerText.subSequence(0, 3).charAt(0) +
                headerText.subSequence(0, 3).charAt(1) + headerText.subSequence(0, 3).charAt(2);
    }

    /**
     * Clamps the section into range before the lookup: with {0,4,9}, section 7 becomes 2 and
     * returns 9, section -1 returns 0, and no sections returns 0.
     */
    @Override
    public int getPositionForSection(int section) {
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

    /**
     * Finds the first section start past position and steps back one: with {0,4,9}, position 5
     * gives 1 and 12 gives 2. A position before the first start, or an adapter with no sections,
     * gives -1.
     */
    @Override
    public int getSectionForPosition(int position) {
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

    /**
     * Empties only the section positions, so position lookups see no sections while getSections
     * still returns the old labels until restore.
     */
    public void clear() {
        mSectionIndices = new int[0];
        notifyDataSetChanged();
    }

    /**
     * Rebuilds indices, then labels, from the current list in that order, then refreshes the view.
     */
    public void restore() {
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    class ViewHolder {
        private CircleImageView iv_propic;
        private TextView tv_name, tv_time, tv_place, tv_details, tv_status, tv_activity, tv_description;
    }

    class HeaderViewHolder {
        private TextView tv_day;
    }
}
