/*
 * Binds each AppTodayModel in a list to a row showing a staff photo, a titled name, the activity,
 * the status, the time and an optional date line. Row views are recycled through a holder kept in
 * the view's tag. getView inflates the supplied layout only when no view is passed in, then
 * rebinds every field from the item at that position. Tapping the photo opens StaffMemberActivity
 * with the item's full_name as the "name" extra.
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

public class SubClinicAdapter extends ArrayAdapter<AppTodayModel> {
    private String TAG = SubClinicAdapter.class.getSimpleName();
    private List<AppTodayModel> objects;
    int layoutResourceId;
    Context context;
    public static int counter;

    /**
     * The list is kept by reference and not copied, and layoutResourceId must contain every id
     * that getView looks up.
     */
    public SubClinicAdapter(Context context, int layoutResourceId, List<AppTodayModel> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.objects = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ChooseTopicHolder holder = null;

        if (row == null) {
            // The cast requires context to be an Activity. It runs outside the try, so any other
            // Context type throws here rather than being caught.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ChooseTopicHolder();

            holder.iv_propic = (CircleImageView) row.findViewById(R.id.iv_propic);
            holder.tv_status = (TextView) row.findViewById(R.id.tv_status);
            holder.tv_name = (TextView) row.findViewById(R.id.tv_name);
            holder.tv_day = (TextView) row.findViewById(R.id.tv_day);
            holder.tv_time = (TextView) row.findViewById(R.id.tv_time);
            holder.tv_activity = (TextView) row.findViewById(R.id.tv_activity);


            row.setTag(holder);
        } else {
            holder = (ChooseTopicHolder) row.getTag();
        }

        // An exception while binding, such as a field holding null rather than the text "null", is
        // printed. The row is still returned with only the fields bound before it.
        try {
            // Missing values arrive as the text "null", and each check below compares against it
            // case-insensitively. fromHtml turns entities such as &amp; in the stored URL into
            // plain characters.
            String Pic = String.valueOf(Html.fromHtml(objects.get(position).staff_pic));
            if (!Pic.equalsIgnoreCase("null"))
                Picasso.with(context)
                        .load(Pic)
                        .placeholder(R.drawable.pro1)
                        .into(holder.iv_propic);
            else {
                // Cancelling first keeps a load started for this recycled view's earlier item from
                // later replacing the placeholder.
                Picasso.with(context).cancelRequest(holder.iv_propic);
                holder.iv_propic.setImageResource(R.drawable.pro1);
            }
            String title = "";
            // A title "Dr" and a name "X" give "Dr X", and a "null" title gives just "X". A "null"
            // name blanks the whole line even when a title exists.
            if (!objects.get(position).staff_title.equalsIgnoreCase("null"))
                title = objects.get(position).staff_title + " ";
            else
                title = "";
            holder.tv_name.setText(objects.get(position).full_name.equalsIgnoreCase("null") ? "" : title + objects.get(position).full_name);
            holder.tv_activity.setText(objects.get(position).activity.equalsIgnoreCase("null") ? "" : objects.get(position).activity);
            holder.tv_day.setText(Html.fromHtml(objects.get(position).date));

            // Only the value "1" shows the date line; any other value, "null" included, hides it
            // with GONE so it takes no space.
            if (objects.get(position).isShowHeader.equalsIgnoreCase("1")) {
                holder.tv_day.setVisibility(View.VISIBLE);
            } else {
                holder.tv_day.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so a recycled photo opens the staff member
            // for its current position.
            holder.iv_propic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StaffMemberActivity.class);
                    intent.putExtra("name",objects.get(position).full_name);
                    context.startActivity(intent);
                }
            });

            holder.tv_time.setText(Html.fromHtml(objects.get(position).time));
            holder.tv_status.setText(objects.get(position).status.equalsIgnoreCase("null") ? "" : objects.get(position).status);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;

    }

    @Override
    public AppTodayModel getItem(int i) {
        // Reads the same list the constructor stored, so positions match those used in getView.
        return objects.get(i);
    }

    @Override
    public int getPosition(AppTodayModel item) {
        // Relies on the model's equals; an item not in the list gives -1.
        return objects.indexOf(item);
    }

    class ChooseTopicHolder {
        public CircleImageView iv_propic;
        public TextView tv_status,tv_name,tv_day,tv_time,tv_activity;
    }
    
}
