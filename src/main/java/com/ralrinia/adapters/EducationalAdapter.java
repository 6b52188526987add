/*
 * Binds AppTodayModel rows into a plain ArrayAdapter list of educational sessions. Each row shows
 * a presenter photo and titled name, the date on a group's first row, the time, a place with a
 * location icon, details and a status line. getView inflates the given layout, caches its views in
 * a ChooseTopicHolder and fills them, treating the text "null" in a field as empty. Tapping the
 * photo opens StaffMemberActivity with the row's full name and surname.
 */
package com.ralrinia.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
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

public class EducationalAdapter extends ArrayAdapter<AppTodayModel> {
    Context context;
    int layoutResourceId;
    private String TAG = EducationalAdapter.class.getSimpleName();
    public static int counter = 0;
    private Fragment fragment;

    /**
     * The same list passed to super; getCount and getItem read it directly.
     */
    private List<AppTodayModel> objects;

    public EducationalAdapter(Context context, int layoutResourceId, List<AppTodayModel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.objects = data;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    /**
     * Returns an item at the position in the list
     */
    @Override
    public AppTodayModel getItem(int position) {
        return objects.get(position);
    }

    /**
     * Return the view for each row in the list
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ChooseTopicHolder holder = null;
        View row = convertView;
        if (row == null) {
            // The context must be an Activity, because its inflater is taken by cast. This runs
            // outside the try, so any other context makes getView throw.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ChooseTopicHolder();
            holder.iv_propic = (CircleImageView) row.findViewById(R.id.iv_propic);
            holder.tv_name = (TextView) row.findViewById(R.id.tv_name);
            holder.tv_day = (TextView) row.findViewById(R.id.tv_day);
            holder.tv_time = (TextView) row.findViewById(R.id.tv_time);
            holder.tv_place = (TextView) row.findViewById(R.id.tv_place);
            holder.tv_details = (TextView) row.findViewById(R.id.tv_details);
            holder.tv_status = (TextView) row.findViewById(R.id.tv_status);

            row.setTag(holder);
        } else {
            holder = (ChooseTopicHolder) row.getTag();
        }
        try {

            // The text "null" after Html.fromHtml means there is no photo. The else branch cancels
            // any pending load, so a recycled view shows the placeholder instead of an earlier
            // row's photo.
            if(!String.valueOf(android.text.Html.fromHtml(objects.get(position).staff_pic)).equalsIgnoreCase("null")) {
                Picasso.with(context)
                        .load(String.valueOf(android.text.Html.fromHtml(objects.get(position).staff_pic)))
                        .placeholder(R.drawable.pro1)
                        .into(holder.iv_propic);
            } else {
                Picasso.with(context).cancelRequest(holder.iv_propic);
                holder.iv_propic.setImageResource(R.drawable.pro1);
            }
            String title=objects.get(position).staff_title.equalsIgnoreCase("null") ? "" : objects.get(position).staff_title+" ";
            holder.tv_name.setText(objects.get(position).full_name.equalsIgnoreCase("null") ? "" : title+objects.get(position).full_name);

            holder.tv_day.setText(android.text.Html.fromHtml(objects.get(position).date));

            holder.iv_propic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, StaffMemberActivity.class);
                    i.putExtra("name", objects.get(position).full_name);
                    // Unlike the sticky adapters, the surname is passed as well as the name.
                    i.putExtra("surname", objects.get(position).surname);

                    context.startActivity(i);
                }
            });

            // The date shows only on rows whose isShowHeader is "1", which are the first rows of
            // each date group.
            if (objects.get(position).isShowHeader.equalsIgnoreCase("1")) {
                holder.tv_day.setVisibility(View.VISIBLE);
            } else {
                holder.tv_day.setVisibility(View.GONE);
            }

            String t=String.valueOf(android.text.Html.fromHtml(objects.get(position).time));
            holder.tv_time.setText(t );
            // The pin icon is cleared along with the text, so a recycled row without a location
            // doesn't keep it.
            if (objects.get(position).location.equalsIgnoreCase("null")) {

                holder.tv_place.setText("");
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_place.setText(objects.get(position).location);

                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loc, 0, 0, 0);
            }

            holder.tv_details.setText(objects.get(position).details.equalsIgnoreCase("null") ? "" : objects.get(position).details);

            // A status other than Active (trimmed, case ignored) is shown as it is. An Active
            // status is replaced by the type, which is blank if the type text is "null".
            if (!objects.get(position).status.equalsIgnoreCase("null")) {
                if (!(objects.get(position).status.equalsIgnoreCase("null") ? "" : objects.get(position).status).trim().equalsIgnoreCase("Active")) {
                    holder.tv_status.setText(objects.get(position).status.equalsIgnoreCase("null") ? "" : objects.get(position).status);
                } else {
                    holder.tv_status.setText(objects.get(position).type != null && objects.get(position).type.equalsIgnoreCase("null") ? "" : objects.get(position).type);
                }
            } else {
                holder.tv_status.setText("");
            }
        } catch (Exception e) {
            // Binding errors are only printed; the row is returned with whatever was set before
            // the failure.
            e.printStackTrace();
        }
        return row;
    }

    class ChooseTopicHolder {
        private CircleImageView iv_propic;
        private TextView tv_name, tv_day, tv_place, tv_details, tv_status, tv_time;

    }
}
