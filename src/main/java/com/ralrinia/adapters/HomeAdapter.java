/*
 * Binds a list of AppTodayModel items into list rows, one inflated layout per item, showing a
 * staff photo, a title-plus-name line, a day label, time, place and activity. getView reuses
 * recycled rows through a ChooseTopicHolder stored in the view's tag, so findViewById runs only
 * when a row is first inflated. Fields holding the literal text "null" are shown as empty, and the
 * place and activity icons are removed along with them.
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

public class HomeAdapter extends ArrayAdapter<AppTodayModel> {
    public static int counter = 0;
    private String TAG = HomeAdapter.class.getSimpleName();
    Context context;
    int layoutResourceId;
    /**
     * The list the rows are drawn from; getView, getCount and getItem all index into it by
     * position.
     */
    private List<AppTodayModel> objects;

    public HomeAdapter(Context context, int layoutResourceId, List<AppTodayModel> objects) {
        super(context, layoutResourceId, objects);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.objects = objects;
    }

    @Override


    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater;
        ChooseTopicHolder holder;
        if (convertView == null) {
            // The context must be an Activity, because its layout inflater is reached through a
            // cast; any other Context fails here.
            inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ChooseTopicHolder();

            holder.iv_propic = (CircleImageView) convertView.findViewById(R.id.iv_propic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
            holder.tv_activity = (TextView) convertView.findViewById(R.id.tv_activity);

            // The holder rides on the row's tag, so a recycled convertView skips the six
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ChooseTopicHolder) convertView.getTag();
        }
        try {
            // A photo value whose decoded text is "null" means no picture; otherwise the decoded
            // value is loaded as the image address, with the default avatar shown until it
            // arrives.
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
            // Builds "title full name", e.g. "Dr" and "Ann Lee" give "Dr Ann Lee"; a "null" title
            // is dropped, while a "null" full name blanks the whole line even when a title is
            // present.
            String name = "";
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
            // Only items whose isShowHeader is "1" show the date; the rest use GONE, so the hidden
            // label takes no space in the row.
            if (objects.get(position).isShowHeader.equalsIgnoreCase("1")) {
                holder.tv_day.setVisibility(View.VISIBLE);
            } else {
                holder.tv_day.setVisibility(View.GONE);
            }
            holder.tv_time.setText(Html.fromHtml(objects.get(position).time));
            // A "null" location clears both the text and the pin icon, because a recycled row may
            // still carry them from its previous item.
            if (objects.get(position).location.equalsIgnoreCase("null")) {
                holder.tv_place.setText("");
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_place.setText(objects.get(position).location);
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loc, 0, 0, 0);
            }
            if (objects.get(position).activity.equalsIgnoreCase("null")) {
                holder.tv_activity.setText("");
                holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_activity.setText(objects.get(position).activity);
                holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.health_care_icon, 0, 0);
            }
        } catch (Exception e) {
            // Any exception, for example from a null field, is printed and swallowed; fields not
            // yet bound keep whatever the recycled row showed before.
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return this.objects.size();
    }

    @Override
    public AppTodayModel getItem(int index) {
        return this.objects.get(index);
    }

    /**
     * Caches the six child views of one row so they are looked up once per inflated view.
     */
    class ChooseTopicHolder {
        private CircleImageView iv_propic;
        private TextView tv_name;
        private TextView tv_day;
        private TextView tv_time;
        private TextView tv_place;
        private TextView tv_activity;
    }
}
