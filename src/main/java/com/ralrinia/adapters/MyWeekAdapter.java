/*
 * Binds AppTodayModel items to week-schedule rows: a name line built from name, full name, shift
 * and status, an optional day label, a place line that joins location and time, and an activity
 * label whose top icon is a coloured marker for active entries. getView reuses recycled rows
 * through a ChooseTopicHolder kept in the view tag and redraws each field on every call.
 * Exceptions during binding are printed and swallowed, so a row is still returned when an item has
 * null fields.
 */
package com.ralrinia.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.models.AppTodayModel;

import java.util.List;

public class MyWeekAdapter extends ArrayAdapter<AppTodayModel> {
    public static int counter = 0;
    private String TAG = MyWeekAdapter.class.getSimpleName();
    Context context;
    int layoutResourceId;
    /**
     * Backing list for getView, getCount and getItem, indexed by list position.
     */
    private List<AppTodayModel> objects;

    public MyWeekAdapter(Context context, int layoutResourceId, List<AppTodayModel> objects) {
        super(context, layoutResourceId, objects);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.objects = objects;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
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
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_activity = (TextView) convertView.findViewById(R.id.tv_activity);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);

            convertView.setTag(holder);
        } else {
            holder = (ChooseTopicHolder) convertView.getTag();
        }
        // The status view is hidden on every bind; status text appears instead inside the name
        // line built below.
        holder.tv_status.setVisibility(View.GONE);
        try {


            String name = "";


            // A null name leaves the line empty. For an Active entry that has a shift the line
            // reads "name full_name : shift", e.g. "Dr", "Ann Lee" and "Night" give "Dr Ann Lee :
            // Night"; every other case leaves the shift out.
            if (objects.get(position).name != null) {

                if (objects.get(position).status != null && objects.get(position).status.equalsIgnoreCase("Active")) {
                    if (objects.get(position).shift != null) {
                        name = objects.get(position).name + " " + objects.get(position).full_name + " : " + objects.get(position).shift;
                        Log.e("tag", "staff name with shift" + name);
                    } else {
                        name = objects.get(position).name + " " + objects.get(position).full_name;
                    }
                } else {
                    name = objects.get(position).name + " " + objects.get(position).full_name;
                }
            }
            holder.tv_time.setText(name);
            // Statuses other than Changed and Active, compared case-insensitively after HTML
            // decoding, are appended in brackets, e.g. status "Leave" turns "Dr Ann Lee" into "Dr
            // Ann Lee (Leave)"; a null status leaves the line as built.
            if (objects.get(position).status != null && !String.valueOf(Html.fromHtml(objects.get(position).status)).equalsIgnoreCase("Changed") &&
                    (!String.valueOf(Html.fromHtml(objects.get(position).status)).equalsIgnoreCase("Active"))) {
                holder.tv_time.setText(name + " (" + objects.get(position).status + ")");
            }
            holder.tv_day.setText(Html.fromHtml(objects.get(position).date));
            // Only items whose isShowHeader is "1" show the date; others collapse it with GONE.
            if (objects.get(position).isShowHeader.equalsIgnoreCase("1")) {
                holder.tv_day.setVisibility(View.VISIBLE);
            } else {
                holder.tv_day.setVisibility(View.GONE);
            }
            // Location and time share one line behind the pin icon, so a "null" location blanks
            // the time as well and drops the icon.
            if (objects.get(position).location.equalsIgnoreCase("null")) {
                holder.tv_place.setText("");
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_place.setText(objects.get(position).location + " " + Html.fromHtml(objects.get(position).time));
                holder.tv_place.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loc, 0, 0, 0);
            }
            if (objects.get(position).activity.equalsIgnoreCase("null")) {
                holder.tv_activity.setText("");
            } else {
                holder.tv_activity.setText(objects.get(position).activity);
            }
            // Only an Active status gets a marker, chosen by the exact, case-sensitive colour
            // name; a colour matching no case sets nothing, so the recycled row keeps its earlier
            // icon, and a null colour throws inside the switch, which the catch absorbs. A
            // non-Active status clears the icon, and a null status leaves it untouched.
            if (objects.get(position).status != null) {
                if (objects.get(position).status.equalsIgnoreCase("Active")) {
                    switch (objects.get(position).color) {
                        case "Red":
                            holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_red_fill, 0, 0);
                            break;
                        case "Blue":
                            holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_blue_fill, 0, 0);
                            break;
                        case "Purple":
                            holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_purple_fill, 0, 0);
                            break;
                        case "Orange":
                            holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_orange_fill, 0, 0);
                            break;
                        case "Green":
                            holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_green_fill, 0, 0);
                            break;
                        case "Yellow":
                            holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_yelow_fill, 0, 0);
                            break;
                        case "Black":
                            holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_black_fill, 0, 0);
                            break;
                    }

                } else {
                    holder.tv_activity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        } catch (Exception e) {
            // The exception is printed and the partly bound row is still returned, so later fields
            // keep their recycled values.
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
     * Caches the five child views of one row so they are looked up once per inflated view.
     */
    class ChooseTopicHolder {
        public TextView tv_status, tv_activity, tv_day, tv_time, tv_place;
    }
}
