/*
 * Feeds a sticky-header list with week-schedule rows and implements SectionIndexer for fast
 * scrolling. The constructor and restore scan the list for items whose isShowHeader is "1",
 * storing their positions in mSectionIndices and their time values in mSectionLetters, which
 * getSections, getPositionForSection and getSectionForPosition then read. getHeaderView shows each
 * row's decoded date, and getHeaderId groups rows by the first three characters of that date, so
 * consecutive rows sharing them sit under one header. getView fills each row with a description, a
 * name line, a place line and either a coloured marker or a cancelled label.
 */
package com.ralrinia.adapters;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.sticky.StickyListHeadersAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyWeekStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private String TAG = MyWeekStickyAdapter.class.getSimpleName();
    private final Context mContext;
    /**
     * Ascending positions of header rows; it must be rebuilt before mSectionLetters, which reads
     * the list through it.
     */
    private int[] mSectionIndices;
    private String[] mSectionLetters;
    private LayoutInflater mInflater;
    private List<AppTodayModel> arrayList;


    public MyWeekStickyAdapter(Context context, List<AppTodayModel> arrayList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    /**
     * Collects positions in list order, so the result is ascending, e.g. flags "1", "0", "0", "1"
     * give {0, 3}.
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
     * Labels each section with the time value of its header row, one label per entry of
     * mSectionIndices, so it must run after getSectionIndices.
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
        return this.arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return this.arrayList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_my_week_list_new, parent, false);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_activity = (TextView) convertView.findViewById(R.id.tv_activity);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvCanceled = (TextView) convertView.findViewById(R.id.tvCanceled);
            holder.ivHome = (ImageView) convertView.findViewById(R.id.ivHome);
            holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_descriptionMyWeek);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The status view is hidden on every bind; status text goes into the name line instead.
        holder.tv_status.setVisibility(View.GONE);
        try {
            String name = "";

            // The description shows only when it is neither null nor the text "null"; otherwise it
            // is hidden and cleared so a recycled row shows nothing stale.
            if (arrayList.get(position).description != null && !arrayList.get(position).description.equalsIgnoreCase("null")) {
                holder.tv_description.setVisibility(View.VISIBLE);
                holder.tv_description.setText(arrayList.get(position).description);
            } else {
                holder.tv_description.setVisibility(View.GONE);
                holder.tv_description.setText("");
            }

            if (arrayList.get(position).name != null) {


                if (arrayList.get(position).status != null && arrayList.get(position).status.equalsIgnoreCase("Active")) {

                    if (arrayList.get(position).shift != null) {
                        // With a shift, each part that reads "null" becomes empty, e.g. name "Dr",
                        // full name "null" and shift "Day" give "Dr  : Day"; the two branches
                        // without that check join the raw values.
                        name = !arrayList.get(position).name.equalsIgnoreCase("null") ? arrayList.get(position).name : "";
                        name = name + " " + (!arrayList.get(position).full_name.equalsIgnoreCase("null") ? arrayList.get(position).full_name : "");
                        name = name + " : " + (!arrayList.get(position).shift.equalsIgnoreCase("null") ? arrayList.get(position).shift : "");
                        Log.e("tag", "staff name with shift" + name);
                    } else {
                        name = arrayList.get(position).name + " " + arrayList.get(position).full_name;
                    }

                } else {
                    name = arrayList.get(position).name + " " + arrayList.get(position).full_name;
                }
            }
            holder.tv_time.setText(name);

            // Statuses other than Changed and Active, compared case-insensitively after HTML
            // decoding, are appended in brackets, e.g. "Dr Ann Lee (Leave)".
            if (!String.valueOf(Html.fromHtml(arrayList.get(position).status)).equalsIgnoreCase("Changed") &&
                    (!String.valueOf(Html.fromHtml(arrayList.get(position).status)).equalsIgnoreCase("Active"))) {
                holder.tv_time.setText(name + " (" + arrayList.get(position).status + ")");
            }


            // Location and time share one line behind the pin icon, so a "null" location hides the
            // time too.
            if (arrayList.get(position).location.equalsIgnoreCase("null")) {
                holder.tv_place.setText("");
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_place.setText(arrayList.get(position).location + " " + Html.fromHtml(arrayList.get(position).time));
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loc, 0, 0, 0);
            }
            if (arrayList.get(position).activity.equalsIgnoreCase("null")) {
                holder.tv_activity.setText("");
            } else {
                holder.tv_activity.setText(arrayList.get(position).activity);
            }
            // Active entries show the coloured marker and hide the cancelled label; any other
            // non-null status does the reverse. A colour matching no case leaves the marker the
            // recycled row already had, and a null status changes neither view.
            if (arrayList.get(position).status != null) {
                if (arrayList.get(position).status.equalsIgnoreCase("Active")) {
                    holder.ivHome.setVisibility(View.VISIBLE);
                    holder.tvCanceled.setVisibility(View.GONE);
                    switch (arrayList.get(position).color) {
                        case "Red":
                            holder.ivHome.setImageResource(R.drawable.img_red_fill);
                            break;
                        case "Blue":
                            holder.ivHome.setImageResource(R.drawable.img_blue_fill);
                            break;
                        case "Purple":
                            holder.ivHome.setImageResource(R.drawable.img_purple_fill);
                            break;
                        case "Orange":
                            holder.ivHome.setImageResource(R.drawable.img_orange_fill);
                            break;
                        case "Green":
                            holder.ivHome.setImageResource(R.drawable.img_green_fill);
                            break;
                        case "Yellow":
                            holder.ivHome.setImageResource(R.drawable.img_yelow_fill);
                            break;

                        case "Black":
                            holder.ivHome.setImageResource(R.drawable.img_black_fill);
                            break;
                    }
                } else {
                    holder.ivHome.setVisibility(View.GONE);
                    holder.tvCanceled.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so fields not yet bound keep their recycled
            // values.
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

        // The header shows the item's HTML-decoded date; the list asks for one header view per
        // group, as grouped by getHeaderId.
        String headerText = String.valueOf(Html.fromHtml(arrayList.get(position).date));
        holder.tv_day.setText(headerText);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Adds the character codes of the decoded date's first three characters, so rows whose
        // dates begin alike share one header; "Mon" gives 77 + 111 + 110 = 298. The date needs at
        // least three characters, and different prefixes with equal sums also share an id.
        String headerText = String.valueOf(Html.fromHtml(arrayList.get(position).date));
        return headerText.subSequence(0, 3).charAt(0) + headerText.subSequence(0, 3).charAt(1) + headerText.subSequence(0, 3).charAt(2);
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections every request maps to position 0; an out-of-range section is clamped to
        // the first or last one.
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
        // Returns the section whose start is the last one at or before the position: with indices
        // {0, 3, 7}, position 5 stops at 7 and returns 1, and position 9 falls through to 2. A
        // position before the first start yields -1.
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
     * Empties only the section index table and redraws; the rows and mSectionLetters stay, so
     * getCount is unchanged and getSections still returns the old labels until restore runs.
     */
    public void clear() {
        mSectionIndices = new int[0];
        notifyDataSetChanged();
    }

    /**
     * Indices are rebuilt before letters because the letters read the new indices; the list is
     * then redrawn.
     */
    public void restore() {
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

    /**
     * Caches the day label of one header view.
     */
    class HeaderViewHolder {
        private TextView tv_day;
    }

    class ViewHolder {
        private CircleImageView iv_propic;
        private TextView tv_name, tv_time, tv_activity, tv_team, tv_description, tv_shift;
        private TextView tvCanceled, tv_status, tv_place;
        ImageView ivHome;
    }
}
