/*
 * Shows one staff record per row in a layout chosen by the caller, with name, position type,
 * employment date, speciality, team and profile picture. The same list is passed to ArrayAdapter
 * and kept in objects, and getCount, getItem and getView all read objects. Tapping the picture
 * opens StaffCardActivity with the whole record as the "Detail" extra. The context must be an
 * Activity, because getView casts it to get the layout inflater.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.activity.StaffCardActivity;
import com.ralrinia.models.AppTodayModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StaffListAdapter
        extends ArrayAdapter<AppTodayModel> {

    private String TAG = StaffListAdapter.class.getSimpleName();
    int layoutResourceId;
    public static int counter = 0;
    Context context;
    private List<AppTodayModel> objects;

    public StaffListAdapter(Context context, int resource, List<AppTodayModel> objects) {
        super(context, resource, objects);
        this.layoutResourceId = resource;
        this.context = context;
        this.objects = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row carries its ChooseTopicHolder in the tag, so the view lookups happen only
        // for newly inflated rows.
        View row = convertView;
        ChooseTopicHolder chooseTopicHolder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            chooseTopicHolder = new ChooseTopicHolder();

            chooseTopicHolder.tvName = (TextView) row.findViewById(R.id.tvName);
            chooseTopicHolder.tvPosition = (TextView) row.findViewById(R.id.tvPosition);
            chooseTopicHolder.tvDate = (TextView) row.findViewById(R.id.tvDate);
            chooseTopicHolder.tvTeam = (TextView) row.findViewById(R.id.tvTeam);
            chooseTopicHolder.tvInfo = (TextView) row.findViewById(R.id.tvInfo);
            chooseTopicHolder.ivProfilePic = (ImageView) row.findViewById(R.id.ivProfilePic);

            row.setTag(chooseTopicHolder);
        } else {
            chooseTopicHolder = (ChooseTopicHolder) row.getTag();
        }

        try {
            // The name is written only when name is not "null"; otherwise a recycled row keeps the
            // previous item's name. For title "Dr", name "Ana" and surname "Lee" the result is "Dr
            // Ana Lee", and with title "null" it is "Ana Lee".
            if (!objects.get(position).name.equalsIgnoreCase("null")) {
                if (!objects.get(position).title.equalsIgnoreCase("null") && objects.get(position).surname != null) {
                    chooseTopicHolder.tvName.setText(objects.get(position).title + " " + objects.get(position).name + " " + objects.get(position).surname);
                } else {
                    chooseTopicHolder.tvName.setText(objects.get(position).name + " " + objects.get(position).surname);
                }
            }

            // All three fields below are blank when position is "null". Position itself is not
            // displayed; position_type is.
            if (!(objects.get(position).position).equalsIgnoreCase("null")) {
                chooseTopicHolder.tvPosition.setText(objects.get(position).position_type);
            } else {
                chooseTopicHolder.tvPosition.setText("");
            }

            if (!(objects.get(position).position).equalsIgnoreCase("null")) {
                // The employment date is HTML-decoded before display.
                chooseTopicHolder.tvDate.setText(Html.fromHtml(objects.get(position).date_of_employment));
            } else {
                chooseTopicHolder.tvDate.setText("");
            }

            if (!(objects.get(position).position).equalsIgnoreCase("null")) {
                chooseTopicHolder.tvInfo.setText(objects.get(position).speciality);
            } else {
                chooseTopicHolder.tvInfo.setText("");
            }

            // Team text is set only when non-null, so a null team leaves whatever the recycled row
            // showed before.
            if (objects.get(position).team != null) {
                chooseTopicHolder.tvTeam.setText(objects.get(position).team);
            }

            if (objects.get(position).staff_picture != null && objects.get(position).staff_picture.trim().length() > 0) {
                String imageUrl = objects.get(position).staff_picture.trim().replace("\\/", "/").replace(" ", "%20");
                Picasso.with(context).load(imageUrl).placeholder(R.drawable.pro2).into(chooseTopicHolder.ivProfilePic);
                Log.e("tag", "image url" + imageUrl);
            } else {
                // Cancels a pending load for this recycled view so it cannot overwrite the default
                // picture later.
                Picasso.with(context).cancelRequest(chooseTopicHolder.ivProfilePic);
                chooseTopicHolder.ivProfilePic.setImageResource(R.drawable.pro2);
            }

            // The listener is reset on each bind and fetches the record from objects at click
            // time. Passing it with putExtra requires AppTodayModel to be Serializable or
            // Parcelable, since only those overloads accept such an object.
            chooseTopicHolder.ivProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppTodayModel obj = objects.get(position);
                    Intent intent = new Intent(context, StaffCardActivity.class);
                    intent.putExtra("Detail", obj);
                    context.startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public AppTodayModel getItem(int position) {
        return objects.get(position);
    }


    class ChooseTopicHolder {
        private TextView tvName;
        private TextView tvPosition;
        private TextView tvTeam;
        private TextView tvDate;
        private TextView tvInfo;
        private ImageView ivProfilePic;
    }
}
