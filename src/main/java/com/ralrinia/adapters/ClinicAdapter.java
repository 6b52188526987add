/*
 * Binds each AppTodayModel in a list to one row showing a circular picture, title and name, date,
 * time, place and status. getView inflates the row layout only when no recycled view is passed in.
 * It then caches the child views in a ChooseTopicHolder stored as the view's tag, and copies
 * fields into them, showing the text "null" as empty. Any exception while binding is caught and
 * printed, so the row is returned partly filled. The context must be an Activity because the
 * inflater is obtained through a cast.
 */
package com.ralrinia.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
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

public class ClinicAdapter extends ArrayAdapter<AppTodayModel> {
    /**
     * Cast to Activity in getView, so passing any other Context throws ClassCastException when the
     * first row is built.
     */
    Context context;

    private String TAG = ClinicAdapter.class.getSimpleName();
    int layoutResourceId;

    /**
     * The same list given to the superclass; getView and getItem read rows from it by position.
     */
    private List<AppTodayModel> objects;
    public static int counter = 0;

    public ClinicAdapter(Context context, int layoutResourceId, List<AppTodayModel> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.objects = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChooseTopicHolder holder;
        // A recycled view already carries its holder in the tag, so lookups by id happen only once
        // per inflated row.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ChooseTopicHolder();
            holder.iv_propic = (CircleImageView) convertView.findViewById(R.id.iv_propic);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
            convertView.setTag(holder);
        } else {

            holder = (ChooseTopicHolder) convertView.getTag();
        }
        try {
            // The picture URL is HTML-decoded before use, e.g. "&amp;" becomes "&"; a decoded
            // value of "null" skips the load.
            if (!(String.valueOf(Html.fromHtml(objects.get(position).staff_pic)).equalsIgnoreCase("null"))) {
                Picasso.with(context)
                        .load(String.valueOf(Html.fromHtml(objects.get(position).staff_pic)))
                        .placeholder(R.drawable.pro1)
                        .into(holder.iv_propic);
            }
            // For example, title "Dr" and name "Ana Lee" give "Dr Ana Lee". A title of "null"
            // gives "Ana Lee", and a full name of "null" empties the name whatever the title.
            String title = (objects.get(position).staff_title.equalsIgnoreCase("null")) ? "" : objects.get(position).staff_title + " ";
            holder.tv_name.setText((objects.get(position).full_name.equalsIgnoreCase("null")) ?
                    "" : title + objects.get(position).full_name);
            // Date and time are HTML-decoded before display.
            holder.tv_day.setText(Html.fromHtml(objects.get(position).date));
            holder.tv_time.setText(Html.fromHtml(objects.get(position).time));
            // Both branches set the compound drawable, so a recycled row never keeps the pin icon
            // from an earlier row whose location was set.
            if (objects.get(position).location.equalsIgnoreCase("null")) {
                holder.tv_place.setText((objects.get(position).location.equalsIgnoreCase("null")) ? "" : objects.get(position).location);
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_place.setText(objects.get(position).location);
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loc, 0, 0, 0);
            }
            holder.tv_status.setText((objects.get(position).status.equalsIgnoreCase("null")) ? "" : objects.get(position).status);
        } catch (Exception e) {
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
     * Caches one row's child views so getView does not search the layout again on reuse.
     */
    class ChooseTopicHolder {
        public CircleImageView iv_propic;
        public TextView tv_name, tv_day, tv_time, tv_place, tv_status;
    }
}
