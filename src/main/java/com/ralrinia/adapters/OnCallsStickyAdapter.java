/*
 * Binds a list of AppTodayModel records to a sticky-header list, one on-call staff entry per row,
 * with rows grouped under a header that shows their decoded date. The constructor builds the
 * fast-scroll section data from records whose isShowHeader is "1": getSectionIndices collects
 * their positions, then getSectionLetters reads each such record's time. Header grouping itself
 * comes from getHeaderId hashing each record's decoded date, so it does not depend on the section
 * arrays. The list is kept by reference, and clear and restore rebuild or empty the section data
 * before calling notifyDataSetChanged.
 */
package com.ralrinia.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class OnCallsStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private final Context mContext;
    private LayoutInflater mInflater;
    private List<AppTodayModel> arrayList;
    private String TAG = OnCallsStickyAdapter.class.getSimpleName();

    /**
     * Ascending positions of rows flagged to start a section; for flags "1","0","0","1" this is
     * {0,3}, and it is empty when no row is flagged.
     */
    private int[] mSectionIndices;
    /**
     * One entry per element of mSectionIndices at the same index, taken from that row's time
     * field.
     */
    private String[] mSectionLetters;

    public OnCallsStickyAdapter(Context context, List<AppTodayModel> arrayList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        // Must run before getSectionLetters, which reads mSectionIndices; in the other order that
        // call would hit a null array.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();

    }

    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();

        for (int i = 0; i < arrayList.size(); i++) {
            // The flag is matched case-insensitively against "1"; a null isShowHeader throws here,
            // inside the constructor.
            if (arrayList.get(i).isShowHeader.equalsIgnoreCase("1")) {
                sectionIndices.add(i);

            }
        }
        // Copies the boxed positions into a primitive array of exactly the flagged count, keeping
        // list order.
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    private String[] getSectionLetters() {
        String[] letters = new String[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            // Section labels use the record's time, not the date that the sticky header shows.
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
        // The id is just the position, so ids move whenever the list changes.
        return (position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in the view tag, and every view in it is rewritten below
        // on each call so no value from the row's earlier item stays visible.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_on_calls_list, parent, false);
            holder.iv_propic = (CircleImageView) convertView.findViewById(R.id.iv_propic);
            holder.llRow = (LinearLayout) convertView.findViewById(R.id.llRow);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_shift = (TextView) convertView.findViewById(R.id.tv_shift);
            holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
            holder.tv_team = (TextView) convertView.findViewById(R.id.tv_team);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding is printed and the row is returned as far as it was bound;
        // views after the failing step keep their recycled values.
        try {
            // The picture URL is HTML-decoded and compared with the text "null" in any case; any
            // other value is loaded with pro1 as the placeholder.
            if (!String.valueOf(Html.fromHtml(arrayList.get(position).staff_pic)).equalsIgnoreCase("null")) {
                Picasso.with(mContext).load(String.valueOf(Html.fromHtml(arrayList.get(position).staff_pic))).placeholder(R.drawable.pro1).into(holder.iv_propic);
            } else {
                // Cancels a load still pending for this recycled view, so an earlier row's picture
                // cannot arrive after the default image is set.
                Picasso.with(mContext).cancelRequest(holder.iv_propic);
                holder.iv_propic.setImageResource(R.drawable.pro1);
            }
            Log.e("tag", "profile pic on call" + arrayList.get(position).staff_pic);
            String title = "";
            // Title plus a space is prefixed only when present; for example title "Dr" and
            // full_name "Ana Lee" give "Dr Ana Lee".
            if (!arrayList.get(position).staff_title.equalsIgnoreCase("null")) {
                title = arrayList.get(position).staff_title + " ";
            }
            if (!arrayList.get(position).full_name.equalsIgnoreCase("null")) {
                holder.tv_name.setText(title + arrayList.get(position).full_name);
            } else {
                holder.tv_name.setText("");
            }
            // The listener is replaced on each bind; it reads arrayList at click time with the
            // captured position and opens StaffMemberActivity with that record's full_name as the
            // "name" extra.
            holder.iv_propic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, StaffMemberActivity.class);
                    intent.putExtra("name", arrayList.get(position).full_name);
                    mContext.startActivity(intent);
                }
            });
            if (!arrayList.get(position).shift.equalsIgnoreCase("null")) {
                holder.tv_shift.setText(arrayList.get(position).shift);
            } else {
                holder.tv_shift.setText("");
            }
            if (!arrayList.get(position).location.equalsIgnoreCase("null")) {
                holder.tv_place.setText(arrayList.get(position).location);
                // The location icon appears only when there is location text, and is removed
                // otherwise so recycled rows drop it.
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loc, 0, 0, 0);
            } else {
                holder.tv_place.setText("");
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            if (!arrayList.get(position).team.equalsIgnoreCase("null")) {
                holder.tv_team.setText(arrayList.get(position).team);
            } else {
                holder.tv_team.setText("");
            }
            if (!arrayList.get(position).description.equalsIgnoreCase("null")) {
                holder.tv_description.setText(arrayList.get(position).description);
                holder.tv_description.setVisibility(View.VISIBLE);
            } else {
                holder.tv_description.setText("");
                holder.tv_description.setVisibility(View.GONE);
            }

            // The icon is picked by exact, case-insensitive team name. Any other value, including
            // "null", gets the purple icon and the team text is replaced by the shift; for example
            // team "null" is first set to "" and then to the shift.
            if (arrayList.get(position).team.equalsIgnoreCase("Blue Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.blue_team_icon, 0, 0);
            } else if (arrayList.get(position).team.equalsIgnoreCase("Red Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.red_team_icon, 0, 0);
            } else if (arrayList.get(position).team.equalsIgnoreCase("Yellow Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.yellow_team_icon, 0, 0);
            } else if (arrayList.get(position).team.equalsIgnoreCase("Green Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.green_team_icon, 0, 0);
            } else if (arrayList.get(position).team.equalsIgnoreCase("Black Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.black_team_icon, 0, 0);
            } else if (arrayList.get(position).team.equalsIgnoreCase("Orange Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.orange_team_icon, 0, 0);
            } else {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.purple_team_icon, 0, 0);
                holder.tv_team.setText(arrayList.get(position).shift);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.row_header, parent, false);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        String headerPutText = String.valueOf(Html.fromHtml(arrayList.get(position).date));
        holder.tv_day.setText(headerPutText);
        return convertView;
    }

    /**
     * Rows that share a header id are drawn under one header, so rows of the same decoded date
     * share one and rows of different dates do not.
     */
    @Override
    public long getHeaderId(int position) {
        // If decoding throws, the exception is printed and headerText stays null, so the hashCode
        // call below then throws NullPointerException.
        String headerText = null;
        try {
            headerText = String.valueOf(Html.fromHtml(arrayList.get(position).date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Header id is the hash of the whole date text
        return headerText.hashCode();
    }

    /**
     * Clamps the section number into range before the lookup; with indices {0,4,9}, section 5
     * gives 9 and section -1 gives 0. With no sections the result is 0.
     */
    @Override
    public int getPositionForSection(int i) {
        if (mSectionIndices.length == 0) {
            return 0;
        }
        if (i >= mSectionIndices.length) {
            i = mSectionIndices.length - 1;
        } else if (i < 0) {
            i = 0;
        }

        return mSectionIndices[i];
    }

    /**
     * Scans for the first section start beyond the position and returns the section before it.
     * With {0,4,9}, position 5 stops at 9 and gives 1, and position 12 passes all of them and
     * gives 2. A position before the first start, or an empty array, gives -1.
     */
    @Override
    public int getSectionForPosition(int i) {
        for (int j = 0; j < mSectionIndices.length; j++) {
            if (i < mSectionIndices[j]) {
                return j - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        // Returns the array itself, so callers see the labels built by the last construction or
        // restore.
        return mSectionLetters;
    }

    /**
     * Only the positions are emptied. The rows and mSectionLetters stay as they are, so
     * getSections still returns the old labels while getPositionForSection returns 0 and
     * getSectionForPosition returns -1.
     */
    public void clear() {
        mSectionIndices = new int[0];
        notifyDataSetChanged();
    }

    /**
     * Rebuilds positions and then labels from the list as it is now, in the order the constructor
     * needs, so changes made to the shared list are picked up.
     */
    public void restore() {
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so the findViewById lookups run only when a row is first
     * inflated.
     */
    class ViewHolder {
        private CircleImageView iv_propic;
        private LinearLayout llRow;
        private TextView tv_activity;
        private TextView tv_time;
        private TextView tv_shift;
        private TextView tv_team;
        private TextView tv_place;
        private TextView tv_name;
        private TextView tv_status;
        private TextView tv_description;
    }

    class HeaderViewHolder {
        private TextView tv_day;
    }
}
