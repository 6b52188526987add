/*
 * Binds each AppTodayModel to a row with a circular picture, title and name, a date header, time,
 * place and activity. getView inflates the row layout only when no recycled view is given, and
 * keeps the child views in a ChooseTopicHolder stored as the view's tag. The date header appears
 * only when isShowHeader is "1", and the text "null" in any shown field becomes empty. Tapping the
 * picture starts StaffMemberActivity with the row's full name, and that screen looks the name up
 * in the application's cached staff list. Exceptions during binding are caught and printed.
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

public class ClinicMainAdapter extends ArrayAdapter<AppTodayModel> {
    /**
     * Cast to Activity in getView and used to start the profile screen, so it must be an Activity.
     */
    Context context;

    private String TAG = ClinicAdapter.class.getSimpleName();
    int layoutResourceId;

    /**
     * The same list handed to the superclass; both binding and the picture tap read rows from it
     * by position.
     */
    private List<AppTodayModel> objects;
    public static int counter = 0;

    public ClinicMainAdapter(Context context, int layoutResourceId, List<AppTodayModel> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.objects = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChooseTopicHolder holder;
        // Recycled views reuse the holder from their tag, so lookups by id run once per inflated
        // row.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ChooseTopicHolder();
            holder.iv_propic = (CircleImageView) convertView.findViewById(R.id.iv_propic);
            holder.tv_activity = (TextView) convertView.findViewById(R.id.tv_activity);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
            convertView.setTag(holder);
        } else {

            holder = (ChooseTopicHolder) convertView.getTag();
        }
        try {
            // The picture URL is HTML-decoded before loading, and a decoded value of "null" skips
            // the load.
            if (!(String.valueOf(Html.fromHtml(objects.get(position).staff_pic)).equalsIgnoreCase("null"))) {
                Picasso.with(context)
                        .load(String.valueOf(Html.fromHtml(objects.get(position).staff_pic)))
                        .placeholder(R.drawable.pro1)
                        .into(holder.iv_propic);
            }
            // Title and name join with one space, e.g. "Dr" and "Ana Lee" give "Dr Ana Lee"; a
            // title of "null" leaves just the name.
            String title = (objects.get(position).staff_title.equalsIgnoreCase("null")) ? "" : objects.get(position).staff_title + " ";
            holder.tv_name.setText((objects.get(position).full_name.equalsIgnoreCase("null")) ?
                    "" : title + objects.get(position).full_name);
            holder.tv_day.setText(Html.fromHtml(objects.get(position).date));
            // Only the exact text "1" shows the date; every other value hides it, and both
            // branches run so a recycled row never keeps the previous row's visibility.
            if (objects.get(position).isShowHeader.equalsIgnoreCase("1")) {
                holder.tv_day.setVisibility(View.VISIBLE);
            } else {
                holder.tv_day.setVisibility(View.GONE);
            }
            // A new listener is set on every bind, replacing the one from the row this view last
            // showed, so a tap opens the row bound at that moment.
            holder.iv_propic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, StaffMemberActivity.class);
                    // StaffMemberActivity matches this value, ignoring case, against name plus a
                    // space plus surname. A full name stored in another form finds no entry, and
                    // the profile opens empty.
                    intent.putExtra("name", objects.get(position).full_name);
                    context.startActivity(intent);
                }
            });
            holder.tv_time.setText(Html.fromHtml(objects.get(position).time));
            // Both branches set the drawables, so a recycled row drops the pin icon when its
            // location is "null".
            if (objects.get(position).location.equalsIgnoreCase("null")) {
                holder.tv_place.setText("");
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_place.setText(objects.get(position).location);
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loc, 0, 0, 0);
            }
            // The health-care icon sits above the activity text and is cleared when the activity
            // is "null".
            if (objects.get(position).activity.equalsIgnoreCase("null")) {
                holder.tv_activity.setText("");
                holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_activity.setText(objects.get(position).activity);
                holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.health_care_icon, 0, 0);
            }
        } catch (Exception e) {
            // A null field stops binding here, and any view not yet set in the row keeps its
            // recycled contents.
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getPosition(AppTodayModel item) {
        return objects.size();
    }

    @Override
    public AppTodayModel getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return objects.get(position);
    }

    /**
     * Holds one row's child views so reuse skips the id lookups.
     */
    class ChooseTopicHolder {
        public CircleImageView iv_propic;
        public TextView tv_name, tv_day, tv_time, tv_place, tv_activity;
    }
}
