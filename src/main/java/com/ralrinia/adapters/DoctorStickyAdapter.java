/*
 * Binds a list of AppTodayModel rows into a sticky-header list of staff. Each row shows a photo, a
 * titled name, a team with a team-colored icon and an optional description, and each header shows
 * a row's date text. The constructor scans the rows once for those whose isShowHeader is "1",
 * keeping their positions as section starts and their time strings as section labels. getSections,
 * getPositionForSection and getSectionForPosition answer from these two arrays, so restore must be
 * called after the list changes to keep them in step. Headers are grouped by getHeaderId, which
 * parses the date text. Tapping a photo opens StaffMemberActivity with the row's full name.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoctorStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer

{
    int layoutResourceId;
    private String TAG = DoctorStickyAdapter.class.getSimpleName();
    public static int counter = 0;
    private final Context mContext;
    /**
     * Positions of the rows whose isShowHeader is "1", in ascending list order; for flags
     * 1,0,0,1,0 it holds 0 and 3.
     */
    private int[] mSectionIndices;

    /**
     * Holds the caller's list reference, so edits to that list appear after notifyDataSetChanged,
     * but the section arrays stay as they were until restore.
     */
    private List<AppTodayModel> arrayList;

    private LayoutInflater mInflater;
    /**
     * Section labels, one per entry of mSectionIndices at the same index, taken from that row's
     * time rather than its date.
     */
    private String[] mSectionLetters;


    public DoctorStickyAdapter(Context context, List<AppTodayModel> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.arrayList = items;
        // Indices must be built before letters, because getSectionLetters reads mSectionIndices.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        for (int i = 0; i < arrayList.size(); i++) {
            // A row whose isShowHeader is null throws here, which aborts construction.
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

        // A recycled row carries its holder in the tag, so findViewById runs once per inflated
        // view. Every branch below sets its field both ways, so nothing from the view's earlier
        // position is left behind.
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
        try {

            // Html.fromHtml turns markup and entities in the stored URL into plain text first; the
            // literal text "null" means there is no photo.
            if(!String.valueOf(android.text.Html.fromHtml(arrayList.get(position).staff_pic)).equalsIgnoreCase("null")) {
                Picasso.with(mContext)
                        .load(String.valueOf(android.text.Html.fromHtml(arrayList.get(position).staff_pic)))
                        .placeholder(R.drawable.pro1)
                        .into(holder.iv_propic);
            } else {
                // Cancelling matters on a recycled view: a load still pending for the view's
                // earlier position could otherwise finish later and replace the placeholder.
                Picasso.with(mContext).cancelRequest(holder.iv_propic);
                holder.iv_propic.setImageResource(R.drawable.pro1);
            }
            // The title gets a trailing space so it reads before the name; title "Dr" and name "A
            // B" give "Dr A B". A full_name of "null" blanks the whole name, title included.
            String title=arrayList.get(position).staff_title.equalsIgnoreCase("null") ? "" : arrayList.get(position).staff_title+" ";

            holder.tv_name.setText(arrayList.get(position).full_name.equalsIgnoreCase("null") ? "" : title+arrayList.get(position).full_name);
            holder.tv_team.setText(arrayList.get(position).team.equalsIgnoreCase("null") ? "" :arrayList.get(position).team);


            // The date is also shown inline, but only on rows flagged as a group's first, the same
            // flag the sections use.
            holder.tv_day.setText(android.text.Html.fromHtml(arrayList.get(position).date));
            if (arrayList.get(position).isShowHeader.equalsIgnoreCase("1")) {
                holder.tv_day.setVisibility(View.VISIBLE);
            } else {
                holder.tv_day.setVisibility(View.GONE);
            }
            holder.tv_type.setText(R.string.for_the_week_of);
           holder.tv_title.setText(R.string.cons_physician);

            // Team names are compared ignoring case; any other value, including an empty team or
            // one whose text is "null", gets the purple icon.
            if (arrayList.get(position).team.equalsIgnoreCase("Blue Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.blue_team_icon, 0, 0);
            }
            else if (arrayList.get(position).team.equalsIgnoreCase("Red Team")) {

                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.red_team_icon, 0, 0);
            }
            else if (arrayList.get(position).team.equalsIgnoreCase("Yellow Team")) {

                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.yellow_team_icon, 0, 0);
            }
            else if (arrayList.get(position).team.equalsIgnoreCase("Green Team")) {

                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.green_team_icon, 0, 0);
            }
            else if (arrayList.get(position).team.equalsIgnoreCase("Orange Team")) {

                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.orange_team_icon, 0, 0);
            }
            else if (arrayList.get(position).team.equalsIgnoreCase("Black Team")) {

                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.black_team_icon, 0, 0);
            }
            else {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.purple_team_icon, 0, 0);
            }

            // Null text is not set, so a recycled view may keep its old text, but the visibility
            // line below hides the field in that case.
            if (arrayList.get(position).description != null) {
                holder.tv_description.setText(arrayList.get(position).description);
            }

            // A description that is null, or whose text is "null", hides the field.
            holder.tv_description.setVisibility(arrayList.get(position).description == null || arrayList.get(position).description.equalsIgnoreCase("null") ? View.GONE : View.VISIBLE);

            // A new listener is set on each bind, replacing the one from the view's earlier
            // position; it reads the list when tapped, not when bound.
            holder.iv_propic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext, StaffMemberActivity.class);
                    i.putExtra("name", arrayList.get(position).full_name);
                    mContext.startActivity(i);
                }
            });
        } catch (Exception e) {
            // Any exception while binding, such as a null field reaching equalsIgnoreCase, is only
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
            // Header views are recycled the same way as rows, holding their TextView in the tag.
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
        // the parsed date is the header id; if it can't be parsed, fall back to the first three characters
        String headerText="";
        headerText = String.valueOf(android.text.Html.fromHtml(arrayList.get(position).date));
        try{

            // The pattern expects a full day name, a comma with no space, a two-digit day, a short
            // month name and a four-digit year, read with the default locale. On success the
            // header id is the date's epoch milliseconds.
            SimpleDateFormat  simpleDateFormat = new SimpleDateFormat("EEEE,dd MMM yyyy");
            Date dt = simpleDateFormat.parse(headerText);
            return dt.getTime();
        }catch(Exception e){
            e.printStackTrace();
        }

        // The three chars are added as numbers, so "Mon" gives 77+111+110=298. A date text shorter
        // than three characters makes subSequence throw.
        return headerText.subSequence(0, 3).charAt(0) + (headerText.subSequence(0, 3).charAt(1)) +
            headerText.subSequence(0, 3).charAt(2);
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections every index maps to position 0. Otherwise out-of-range sections are
        // clamped, so with starts 0 and 3, section 5 gives 3 and section -1 gives 0.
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
        // Finds the first section that starts after the position and returns the one before it.
        // With starts 0 and 3, position 2 gives 0 and position 4 gives 1; a position before the
        // first start gives -1.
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
        // Only the start positions are emptied, so section lookups act as if there were no
        // sections, while rows and labels stay until restore.
        mSectionIndices = new int[0];
        notifyDataSetChanged();
    }

    public void restore() {
        // Both arrays are rebuilt from the list's current contents, in the same order as in the
        // constructor.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

    class ViewHolder {
        private CircleImageView iv_propic;
        private TextView tv_name, tv_day,tv_activity, tv_place, tv_details, tv_status, tv_title, tv_type, tv_team, tv_time, tv_description;
    }
    class HeaderViewHolder {

        private TextView tv_day;
    }
}
