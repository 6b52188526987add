/*
 * Binds AppTodayModel items to rows of the layout passed to the constructor. Each row shows a
 * picture, title plus name, a team label with a colour-coded top icon, two fixed strings, and a
 * date shown only on items flagged isShowHeader "1". The inflater is taken by casting the context
 * to Activity, so the adapter needs an Activity context. getItem and getPosition read the stored
 * list directly, while the item count comes from ArrayAdapter.
 */
package com.ralrinia.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.models.AppTodayModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DoctorAdapter extends ArrayAdapter<AppTodayModel> {
    private String TAG = OnCallsAdapter.class.getSimpleName();
    Context context;
    private List<AppTodayModel> objects;
    public static int counter = 0;
    int layoutResourceId;

    public DoctorAdapter(Context context, int layoutResourceId, List<AppTodayModel> objects) {
        // The same list goes to the superclass and to objects, which getView, getItem and
        // getPosition read.
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.objects = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row;
        ChooseTopicHolder holder;
        // Rows are inflated with the Activity's inflater; a non-Activity context makes this cast
        // throw, and the cast is outside the try.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).
                    getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ChooseTopicHolder();
            holder.iv_propic = (CircleImageView) row.findViewById(R.id.iv_propic);
            holder.tv_name = (TextView) row.findViewById(R.id.tv_name);
            holder.tv_day = (TextView) row.findViewById(R.id.tv_day);
            holder.tv_title = (TextView) row.findViewById(R.id.tv_title);
            holder.tv_type = (TextView) row.findViewById(R.id.tv_type);
            holder.tv_team = (TextView) row.findViewById(R.id.tv_team);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ChooseTopicHolder) row.getTag();
        }
        try {
            // With no picture ("null"), any pending load for the recycled image is cancelled and
            // the placeholder set, so an image requested for an earlier item does not land in this
            // row.
            if (!String.valueOf(Html.fromHtml(objects.get(position).staff_pic)).equalsIgnoreCase("null")) {
                Picasso.with(context).load(String.valueOf(Html.fromHtml(objects.get(position).staff_pic))).
                        placeholder(R.drawable.pro1).into(holder.iv_propic);
            } else {
                Picasso.with(context).cancelRequest(holder.iv_propic);
                holder.iv_propic.setImageResource(R.drawable.pro1);
            }
            // Title and name are joined with a space, and a "null" name blanks the line.
            String designation = objects.get(position).staff_title.equalsIgnoreCase("null") ? "" : objects.get(position).
                    staff_title + " ";
            holder.tv_name.setText(objects.get(position).full_name.equalsIgnoreCase("null") ? "" : designation + objects.get(position).full_name);
            // Team "null" shows empty text but still reaches the icon choice below.
            holder.tv_team.setText(objects.get(position).team.equalsIgnoreCase("null") ? "" : objects.get(position).team);
            holder.tv_day.setText(Html.fromHtml(objects.get(position).date));
            // The date shows only on flagged items; GONE hides it on the rest.
            if (objects.get(position).isShowHeader.equalsIgnoreCase("1")) {
                holder.tv_day.setVisibility(View.VISIBLE);
            } else {
                holder.tv_day.setVisibility(View.GONE);
            }
            // Type and title are the same string resources on every row, set on each bind.
            holder.tv_type.setText(R.string.for_the_week_of);
            holder.tv_title.setText(R.string.cons_physician);
            // The icon is picked by exact team text in any case, so "red team" gets the red icon;
            // any other value, including "null" or empty, falls through to purple.
            if (objects.get(position).team.equalsIgnoreCase("Blue Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.blue_team_icon, 0, 0);
            } else if (objects.get(position).team.equalsIgnoreCase("Red Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.red_team_icon, 0, 0);
            } else if (objects.get(position).team.equalsIgnoreCase("Yellow Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.yellow_team_icon, 0, 0);
            } else if (objects.get(position).team.equalsIgnoreCase("Green Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.green_team_icon, 0, 0);
            } else if (objects.get(position).team.equalsIgnoreCase("Orange Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.orange_team_icon, 0, 0);
            } else if (objects.get(position).team.equalsIgnoreCase("Black Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.black_team_icon, 0, 0);
            } else {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.purple_team_icon, 0, 0);
            }
        } catch (Exception e) {
            // On failure the stack trace is printed and an empty error line is logged; the row is
            // still returned.
            e.printStackTrace();
            Log.e("hhhhhhhhhh", "");
        }
        return row;
    }

    /**
     * Matches by the model's equals, returning the first equal item's index or -1.
     */
    @Override
    public int getPosition(AppTodayModel item) {
        return objects.indexOf(item);
    }

    /**
     * Reads the stored list, so an out-of-range position throws.
     */
    @Override
    public AppTodayModel getItem(int position) {
        return objects.get(position);
    }

    /**
     * Per-row view cache kept in the row's tag.
     */
    class ChooseTopicHolder {
        public CircleImageView iv_propic;
        public TextView tv_name, tv_day, tv_title, tv_type, tv_team;
    }
}
