/*
 * Binds each AppTodayModel to a team row showing the staff photo, a titled name, the activity, the
 * team name and a team icon. The item's date appears above the row only when its isShowHeader is
 * "1". Row views are inflated from the supplied layout only when none is passed for reuse, and
 * their child lookups are cached in a holder kept in the tag. Every field is rebound on each call,
 * including the photo's click listener, which opens StaffMemberActivity with full_name as "name".
 */
package com.ralrinia.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.activity.StaffMemberActivity;
import com.ralrinia.models.AppTodayModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TeamsAdapter extends ArrayAdapter<AppTodayModel> {
    private String TAG = OnCallsAdapter.class.getSimpleName();
    private List<AppTodayModel> objects;
    int layoutResourceId;
    Context context;
    public static int counter;

    /**
     * The list is held by reference, and the layout must contain every id that getView looks up.
     */
    public TeamsAdapter(Context context, int layoutResourceId, List<AppTodayModel> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ChooseTopicHolder holder = null;

        if (row == null) {
            // context must be an Activity for this cast. The cast sits outside the try, so another
            // Context type throws rather than being caught.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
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
            holder = (ChooseTopicHolder) row.getTag();
        }


        // An exception while binding, such as a field holding null rather than the text "null", is
        // printed. The partly bound row is still returned.
        try {

            // Missing values arrive as the text "null". fromHtml turns entities such as &amp; in
            // the stored URL into plain characters.
            String Pic = String.valueOf(Html.fromHtml(objects.get(position).staff_pic));
            if (!Pic.equalsIgnoreCase("null"))
                Picasso.with(context)
                        .load(Pic)
                        .placeholder(R.drawable.pro1)
                        .into(holder.iv_propic);
            else {
                // Cancelling first keeps a load begun for this recycled view's previous item from
                // overwriting the placeholder.
                Picasso.with(context).cancelRequest(holder.iv_propic);
                holder.iv_propic.setImageResource(R.drawable.pro1);
            }

            // A title "Dr" before a name "X" yields "Dr X". A "null" name clears the line whatever
            // the title.
            String title = "";
            if (!objects.get(position).staff_title.equalsIgnoreCase("null"))
                title = objects.get(position).staff_title + " ";
            else
                title = "";

            holder.tv_name.setText(objects.get(position).full_name.equalsIgnoreCase("null") ? "" : title + objects.get(position).full_name);
            holder.tv_day.setText(Html.fromHtml(objects.get(position).date));

            // Replaced on every bind so a recycled row's photo opens the staff member at its
            // current position.
            holder.iv_propic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StaffMemberActivity.class);
                    intent.putExtra("name",objects.get(position).full_name);
                    context.startActivity(intent);
                }
            });

            // GONE rather than INVISIBLE removes the date line's space on rows not flagged "1".
            if (objects.get(position).isShowHeader.equalsIgnoreCase("1"))
                holder.tv_day.setVisibility(View.VISIBLE);
            else
                holder.tv_day.setVisibility(View.GONE);

            // The label comes from a fixed string resource and is the same on every row.
            holder.tv_type.setText(R.string.for_the_week_of);
            holder.tv_title.setText(objects.get(position).activity.equalsIgnoreCase("null") ? "" : objects.get(position).activity);
            holder.tv_team.setText(objects.get(position).team.equalsIgnoreCase("null") ? "" : objects.get(position).team);

            // Team names are matched ignoring case, so "blue team" gets the blue icon; any other
            // value, "null" included, falls through to the purple icon. The icon goes in the top
            // slot, above the team text.
            if (objects.get(position).team.equalsIgnoreCase("Blue Team"))
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.blue_team_icon, 0, 0);
            else if (objects.get(position).team.equalsIgnoreCase("Red Team"))
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.red_team_icon, 0, 0);
            else if (objects.get(position).team.equalsIgnoreCase("Yellow Team"))
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.yellow_team_icon, 0, 0);
            else if (objects.get(position).team.equalsIgnoreCase("Green Team"))
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.green_team_icon, 0, 0);
            else if (objects.get(position).team.equalsIgnoreCase("Orange Team"))
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.orange_team_icon, 0, 0);
            else if (objects.get(position).team.equalsIgnoreCase("Black Team"))
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.black_team_icon, 0, 0);
            else
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.purple_team_icon, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;

    }

    @Override
    public AppTodayModel getItem(int i) {
        // Reads the list stored by the constructor, the same one getView binds from.
        return objects.get(i);
    }

    @Override
    public int getPosition(AppTodayModel item) {
        // Relies on the model's equals; an item not in the list gives -1.
        return objects.indexOf(item);
    }

    /**
     * Cached child views for one row, stored in the row's tag so reuse skips findViewById.
     */
    class ChooseTopicHolder {
        public CircleImageView iv_propic;
        public TextView tv_name, tv_day, tv_title, tv_type, tv_team;
    }

}
