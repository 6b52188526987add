/*
 * Binds on-call AppTodayModel entries to rows showing a staff photo, a title-plus-name line, an
 * optional day label, shift, location and team with a team-coloured icon. getView reuses recycled
 * rows through a ChooseTopicHolder stored in the view tag, and tapping the photo opens
 * StaffMemberActivity with the entry's full name as the "name" extra. Fields holding the literal
 * text "null" are mostly shown as empty.
 */
package com.ralrinia.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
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

public class OnCallsAdapter extends ArrayAdapter<AppTodayModel> {
    public static int counter = 0;
    private String TAG = OnCallsAdapter.class.getSimpleName();
    Context context;
    int layoutResourceId;
    /**
     * Backing list for getView, getItem and getPosition, indexed by list position.
     */
    private List<AppTodayModel> objects;

    public OnCallsAdapter(Context context, int layoutResourceId, List<AppTodayModel> objects) {
        super(context, layoutResourceId, objects);

        this.layoutResourceId = layoutResourceId;
        this.objects = objects;
        this.context = context;
    }

    @Override


    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater;
        ChooseTopicHolder holder;
        if (convertView == null) {
            // The context must be an Activity, because its layout inflater is reached through a
            // cast.
            inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ChooseTopicHolder();

            holder.iv_propic = (CircleImageView) convertView.findViewById(R.id.iv_propic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tv_shift = (TextView) convertView.findViewById(R.id.tv_shift);
            holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
            holder.tv_team = (TextView) convertView.findViewById(R.id.tv_team);

            convertView.setTag(holder);
        } else {
            holder = (ChooseTopicHolder) convertView.getTag();
        }
        try {
            // A photo value whose decoded text is "null" means no picture; otherwise the decoded
            // value is loaded as the image address behind the default avatar.
            if (!String.valueOf(Html.fromHtml(objects.get(position).staff_pic)).equalsIgnoreCase("null")) {
                Picasso.with(context)
                        .load(String.valueOf(Html.fromHtml(objects.get(position).staff_pic)))
                        .placeholder(R.drawable.pro1)
                        .into(holder.iv_propic);
            } else {
                // Cancelling first stops a load still pending for this recycled view's previous
                // item from later replacing the default avatar.
                Picasso.with(context).cancelRequest(holder.iv_propic);
                holder.iv_propic.setImageResource(R.drawable.pro1);
            }
            Log.e("tag","profile pic on call"+objects.get(position).staff_pic);
            String name = "";
            // Builds "title full name", e.g. "Dr" and "Ann Lee" give "Dr Ann Lee"; a "null" full
            // name blanks the whole line even when a title is present.
            if (objects.get(position).staff_title.equalsIgnoreCase("null")) {
                name = "";
            } else {
                name = objects.get(position).staff_title + " ";
            }
            if (objects.get(position).full_name.equalsIgnoreCase("null")) {
                name = "";
            } else {
                name = name + objects.get(position).full_name;
            }
            holder.tv_name.setText(name);
            holder.tv_day.setText(Html.fromHtml(objects.get(position).date));
            // A new listener is attached on every bind, so a recycled row opens the staff member
            // of its current item, read through the captured final position.
            holder.iv_propic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StaffMemberActivity.class);
                    intent.putExtra("name", objects.get(position).full_name);
                    context.startActivity(intent);
                }
            });
            // Only items whose isShowHeader is "1" show the date; others collapse it with GONE.
            if (objects.get(position).isShowHeader.equalsIgnoreCase("1")) {
                holder.tv_day.setVisibility(View.VISIBLE);
            } else {
                holder.tv_day.setVisibility(View.GONE);
            }
            holder.tv_shift.setText(objects.get(position).shift.equalsIgnoreCase("null")? "": objects.get(position).shift);
            // A "null" location clears both the text and the pin icon left by a recycled row.
            if (objects.get(position).location.equalsIgnoreCase("null")) {
                holder.tv_place.setText("");
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_place.setText(objects.get(position).location);
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loc, 0, 0, 0);
            }
            holder.tv_team.setText(objects.get(position).team.equalsIgnoreCase("null")?"":objects.get(position).team);

            // Team names map case-insensitively to a coloured icon. Any other team, including
            // "null", reaches the last branch, which uses the purple icon and replaces the team
            // text set above with the raw shift value.
            if (objects.get(position).team.equalsIgnoreCase("Blue Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.blue_team_icon, 0, 0);
            } else if (objects.get(position).team.equalsIgnoreCase("Red Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.red_team_icon, 0, 0);
            } else if (objects.get(position).team.equalsIgnoreCase("Yellow Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.yellow_team_icon, 0, 0);
            } else if (objects.get(position).team.equalsIgnoreCase("Green Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.green_team_icon, 0, 0);
            } else if (objects.get(position).team.equalsIgnoreCase("Black Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.black_team_icon, 0, 0);
            } else if (objects.get(position).team.equalsIgnoreCase("Orange Team")) {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.orange_team_icon, 0, 0);
            } else {
                holder.tv_team.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.purple_team_icon, 0, 0);
                holder.tv_team.setText(objects.get(position).shift);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so fields not yet bound keep their recycled
            // values.
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public AppTodayModel getItem(int index) {
        return this.objects.get(index);
    }

    @Override
    public int getPosition(AppTodayModel item) {
        return objects.indexOf(item);
    }

    /**
     * Caches the six child views of one row so they are looked up once per inflated view.
     */
    class ChooseTopicHolder {
        public CircleImageView iv_propic;
        public TextView tv_name, tv_team, tv_day, tv_shift, tv_place;
    }
}
