/*
 * Binds AppTodayModel items to RecyclerView rows inflated from row_education_list. Each row shows
 * a picture, title plus name, date, time, details and a status line. The date view is visible only
 * on items flagged isShowHeader "1", so the first row of a group carries its own heading. The list
 * is stored as given and its size is the item count.
 */
package com.ralrinia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.models.AppTodayModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DemoAdapter extends RecyclerView.Adapter<DemoAdapter.EducationZViewHolder> {
    private String TAG = EducationalAdapter.class.getSimpleName();
    Context context;
    private List<AppTodayModel> objects;
    public static int counter = 0;
    int layoutResourceId;

    public DemoAdapter(Context context, List<AppTodayModel> objects) {
        this.context = context;
        this.objects = objects;
    }

    /**
     * Inflates a row without attaching it to the parent; the holder looks up its child views once,
     * so binding never repeats findViewById.
     */
    @Override
    public EducationZViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_education_list, parent, false);
        EducationZViewHolder vh = new EducationZViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final EducationZViewHolder holder, final int position) {
        try {
            // With no picture ("null"), any pending Picasso load for this recycled holder is
            // cancelled and the placeholder set, so an image requested for an earlier item does
            // not land here.
            if (!String.valueOf(Html.fromHtml(objects.get(position).staff_pic)).equalsIgnoreCase("null")) {
                Picasso.with(context).load(String.valueOf(Html.fromHtml(objects.get(position).staff_pic))).
                        placeholder(R.drawable.pro1).into(holder.iv_propic);
            } else {
                Picasso.with(context).cancelRequest(holder.iv_propic);
                holder.iv_propic.setImageResource(R.drawable.pro1);
            }
            // Title and name follow the same rule: "Dr" plus "X" gives "Dr X", and a "null" name
            // blanks the line.
            String designation = objects.get(position).staff_title.equalsIgnoreCase("null") ? "" : objects.get(position).
                    staff_title + " ";
            holder.tv_name.setText(objects.get(position).full_name.equalsIgnoreCase("null") ? "" : designation + objects.get(position).full_name);
            holder.tv_day.setText(Html.fromHtml(objects.get(position).date));
            // The date shows only on flagged items; GONE on the rest removes its space from the
            // row.
            if (objects.get(position).isShowHeader.equalsIgnoreCase("1")) {
                holder.tv_day.setVisibility(View.VISIBLE);
            } else {
                holder.tv_day.setVisibility(View.GONE);
            }
            String time = String.valueOf(Html.fromHtml(objects.get(position).time));
            holder.tv_time.setText(time);
            holder.tv_details.setText(objects.get(position).details.equalsIgnoreCase("null") ? "" : objects.get(position).details);

            // When status is "null", tv_status is cleared.
            if (!objects.get(position).status.equalsIgnoreCase("null")) {
                // An "Active" status (trimmed, any case) is replaced by the item's type: status "
                // active " with type "Lecture" shows "Lecture". Type "null" shows empty, and a
                // null type is passed to setText as is.
                String status = objects.get(position).status.equalsIgnoreCase("null") ? "" : objects.get(position).status;
                if (status.trim().equalsIgnoreCase("Active")) {
                    holder.tv_status.setText(objects.get(position).type != null && objects.get(position).type.
                            equalsIgnoreCase("null") ? "" : objects.get(position).type);
                } else {
                    // Any other status is shown as it is.
                    holder.tv_status.setText(objects.get(position).status.equalsIgnoreCase("null") ? "" : objects.get(position).status);
                }
            } else {
                holder.tv_status.setText("");
            }
        } catch (Exception e) {
            // A failure only prints the trace; views bound before it show the new item, later ones
            // keep values from the previous binding.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Child views are looked up once in the constructor and reused on every bind.
     */
    class EducationZViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView iv_propic;
        private TextView tv_name, tv_day, tv_time, tv_details, tv_status;

        public EducationZViewHolder(View itemView) {
            super(itemView);
            iv_propic = (CircleImageView) itemView.findViewById(R.id.iv_propic);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_day = (TextView) itemView.findViewById(R.id.tv_day);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_details = (TextView) itemView.findViewById(R.id.tv_details);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
