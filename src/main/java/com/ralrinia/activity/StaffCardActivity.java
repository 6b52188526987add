/*
 * Shows one staff member's details, taken from the AppTodayModel passed as the serializable
 * "Detail" intent extra. onCreate reads the extra, binds the views, then copies each non-null
 * field into its TextView and loads the picture with Picasso.
 */
package com.ralrinia.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.models.AppTodayModel;
import com.squareup.picasso.Picasso;

public class StaffCardActivity extends Activity {
    private String TAG = StaffCardActivity.class.getSimpleName();
    private Context mContext;
    private TextView tv_header, tvName, tvPosition, tvDate, tvGeneralInfo, tvTeam, tvSpeciality;
    private ImageView iv_calander, ivProfilePic;
    private AppTodayModel appTodayModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_card);

        mContext = this;

        if (getIntent() != null) {
            appTodayModel = (AppTodayModel) getIntent().getSerializableExtra("Detail");
        }

        findIds();

        // The title is prefixed only when both title and surname are set; otherwise name and
        // surname are joined, and a null surname prints as "null".
        if (this.appTodayModel.name != null) {
            if (this.appTodayModel.title != null && this.appTodayModel.surname != null) {
                tvName.setText(this.appTodayModel.title + " " + this.appTodayModel.name + " " + this.appTodayModel.surname);
            } else {
                tvName.setText(this.appTodayModel.name + " " + this.appTodayModel.surname);
            }
        }

        if (this.appTodayModel.position_type != null) {
            tvPosition.setText(this.appTodayModel.position_type);
        }

        if (this.appTodayModel.date_of_employment != null) {
            // date_of_employment is rendered as HTML, so markup in it is interpreted rather than
            // shown as text.
            tvDate.setText(Html.fromHtml(this.appTodayModel.date_of_employment));
        }

        if (this.appTodayModel.speciality != null) {
            tvSpeciality.setText(this.appTodayModel.speciality);
        }

        if (this.appTodayModel.team != null) {
            tvTeam.setText(this.appTodayModel.team);
        }

        // The literal text "null" is treated like a missing value and clears the field.
        if (this.appTodayModel.staff_information != null && !this.appTodayModel.staff_information.equalsIgnoreCase("null")) {
            tvGeneralInfo.setText(this.appTodayModel.staff_information);
        } else {
            tvGeneralInfo.setText("");
        }

        if (this.appTodayModel.staff_picture != null && this.appTodayModel.staff_picture.trim().length() > 0) {
            // Unescape JSON slashes and encode spaces for the image URL
            String imgURL = this.appTodayModel.staff_picture.trim().replace("\\/", "/").replace(" ", "%20");
            // The pro2 placeholder shows until the image loads; with no picture the layout's
            // default image stays.
            Picasso.with(mContext).load(imgURL).placeholder(R.drawable.pro2).into(ivProfilePic);
        }

    }

    /**
     * Must run before onCreate fills the fields; it also sets the header text and hides the
     * calendar icon.
     */
    private void findIds() {
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText("Staff List Card");

        iv_calander = (ImageView) findViewById(R.id.iv_calander);
        iv_calander.setVisibility(View.GONE);

        tvName = (TextView) findViewById(R.id.tvName);
        tvPosition = (TextView) findViewById(R.id.tvPosition);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvGeneralInfo = (TextView) findViewById(R.id.tvGeneralInfo);
        tvSpeciality = (TextView) findViewById(R.id.tvSpeciality);
        ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);
        tvTeam = (TextView) findViewById(R.id.tvTeam);


    }
}
