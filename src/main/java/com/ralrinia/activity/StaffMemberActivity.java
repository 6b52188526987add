/*
 * Shows a read-only profile for one staff member, chosen by the full name passed under the intent
 * extra "name". onCreate binds and greys the views, hides the save control and turns the header
 * image into a back button. It then searches the application-wide cached staff list for an entry
 * whose name plus surname matches, and copies that entry's fields into the text views and a
 * circular picture. A second path fetches the staff list as JSON with Ion, picks the first object
 * whose "name" matches, and fills the same views the same way. Both paths show the literal text
 * "null" as an empty field.
 */
package com.ralrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.RalriNiaApplication;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.utils.CircleTransformationWithoutBorder;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.webservices.UrlConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffMemberActivity extends Activity implements View.OnClickListener {

    private ImageView iv_propic, iv_menu;
    private TextView et_email, et_phone, etPositionType, etTeam, etSpeciality, et_address,
            tv_changepass, tv_save, tv_header;
    /**
     * Replaced with a fresh empty list each time the network response parses; nothing in this
     * class adds entries to it.
     */
    private ArrayList<AppTodayModel> arrayList = new ArrayList<>();
    private String TAG = StaffMemberActivity.class.getSimpleName();
    /**
     * Holds the full name from the intent; the network callback compares each JSON "name" against
     * it.
     */
    private String name = "";
    private String surname = "";
    /**
     * Reused by the network callback as the single model it fills from the matching JSON object.
     */
    AppTodayModel appTodayModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_member);
        // Must run first, because registerListeners and checkAvailabilityOfUser use the view
        // fields and would throw NullPointerException on unbound views.
        findIds();
        registerListeners();
        // If the extra is absent this is null, and String.equalsIgnoreCase(null) returns false, so
        // no entry matches and the views keep their layout defaults.
        name = getIntent().getStringExtra("name");
        checkAvailabilityOfUser(name);
    }

    private void registerListeners() {
        tv_changepass.setOnClickListener(this);
        iv_propic.setOnClickListener(this);
        // The menu image becomes a back arrow, and tapping it simply finishes this screen.
        iv_menu.setImageResource(R.drawable.back);
        iv_menu.setVisibility(View.VISIBLE);
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void findIds() {
        iv_propic = (ImageView) findViewById(R.id.iv_propic);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        et_email = (TextView) findViewById(R.id.et_email);
        et_phone = (TextView) findViewById(R.id.et_phone);
        etPositionType = (TextView) findViewById(R.id.etPositionType);
        etTeam = (TextView) findViewById(R.id.etTeam);
        etSpeciality = (TextView) findViewById(R.id.etSpeciality);
        et_address = (TextView) findViewById(R.id.et_address);
        tv_changepass = (TextView) findViewById(R.id.tv_changepass);
        tv_save = (TextView) findViewById(R.id.tv_save);
        // The save control is hidden, and nothing on this screen writes the shown values back
        // anywhere.
        tv_save.setVisibility(View.GONE);
        tv_header = (TextView) findViewById(R.id.tv_header);
        // The same grey colour is applied to all six detail views.
        et_email.setTextColor(getResources().getColor(R.color.grey));
        et_phone.setTextColor(getResources().getColor(R.color.grey));
        etPositionType.setTextColor(getResources().getColor(R.color.grey));
        etTeam.setTextColor(getResources().getColor(R.color.grey));
        etSpeciality.setTextColor(getResources().getColor(R.color.grey));
        et_address.setTextColor(getResources().getColor(R.color.grey));
    }

    /**
     * The change-password text and the picture are registered to this listener in
     * registerListeners, so taps on them are consumed here with no effect.
     */
    @Override
    public void onClick(View view) {
    }

    // Fills the profile from the cached staff entry whose full name matches.
    private void checkAvailabilityOfUser(String fullName) {
        // The application's list is used directly rather than copied; if it is empty the loop does
        // nothing and the views stay as laid out.
        ArrayList<AppTodayModel> list = RalriNiaApplication.getInstance().arrayList;
        for (AppTodayModel model : list) {
            // Builds the key with one space, e.g. name "Ana" and surname "Lee" give "Ana Lee",
            // which matches an intent name of "ana lee" because case is ignored. A null surname
            // yields "Ana null".
            String name = model.name + " " + model.surname;
            if (name.equalsIgnoreCase(fullName)) {
                // A matched entry with a null name fills nothing, but the break below still ends
                // the search.
                if (model.name != null) {
                    // The text "null" is treated as missing, e.g. a position type of "NULL" shows
                    // an empty field rather than the word.
                    if (model.position_type != null && !model.position_type.equalsIgnoreCase("null")) {
                        etPositionType.setText(model.position_type);
                    } else {
                        etPositionType.setText("");
                    }
                    if (model.team != null && !model.team.equalsIgnoreCase("null")) {
                        etTeam.setText(model.team);
                    } else {
                        etTeam.setText("");
                    }
                    tv_header.setText(model.name + " " + model.surname);
                    if (model.speciality != null && !model.speciality.equalsIgnoreCase("null")) {
                        etSpeciality.setText(model.speciality);
                    } else {
                        etSpeciality.setText("");
                    }
                    if (model.mobile_number != null && !model.mobile_number.equalsIgnoreCase("null")) {
                        et_phone.setText(model.mobile_number);
                    } else {
                        et_phone.setText("");
                    }
                    if (model.staff_information != null && !model.staff_information.equalsIgnoreCase("null")) {
                        et_address.setText(model.staff_information);
                    } else {
                        et_address.setText("");
                    }
                    if (model.work_email != null && !model.work_email.equalsIgnoreCase("null")) {
                        // The email goes through Html.fromHtml, so entities and tags render as
                        // text, e.g. "a&amp;b" shows as "a&b".
                        et_email.setText(Html.fromHtml(model.work_email));
                    }else{
                        et_email.setText("");
                    }
                    // A non-empty URL is loaded asynchronously by Picasso, cropped to a circle and
                    // resized to 150 by 150 pixels, with pro2 shown while it loads. An empty URL
                    // sets pro2 directly.
                    if (model.staff_picture != null && !model.staff_picture.equalsIgnoreCase("")) {
                        Picasso.with(this)
                                .load(model.staff_picture)
                                .transform(new CircleTransformationWithoutBorder())
                                .resize(150, 150)
                                .placeholder(R.drawable.pro2).into(iv_propic);
                    } else {
                        iv_propic.setImageResource(R.drawable.pro2);
                    }
                }
                // Only the first matching entry is shown; later entries with the same full name
                // are ignored.
                break;
            }
        }
    }

    // Loads the staff list from the server and shows the entry matching the requested name.
    private void callStaffListAPI() {
        // The dialog stays up until the callback runs, which dismisses it first on every outcome.
        final ProgressDialog progressDialog = ProgressDialog.show(
                this,
                "",
                this.getString(R.string.please_wait)
        );
        Log.i(TAG, ":::url:::" + UrlConstants.APP_STAFF_LIST);
        // The request uses the configured timeout and a JSON content-type header, and the body is
        // delivered as a raw String.
        Ion.with(this)
                .load(UrlConstants.APP_STAFF_LIST)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString()
                .setCallback(new FutureCallback<String>() {

                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressDialog.dismiss();
                        // When the result is null and no exception is given, the callback shows
                        // nothing.
                        if (result != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                arrayList = new ArrayList<>();
                                Log.e(TAG, jsonArray.toString());
                                // Created once before the loop and filled only when an object
                                // matches; the check after the loop tests its name before any view
                                // is touched.
                                appTodayModel = new AppTodayModel();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // getString throws JSONException when "name" is missing, which
                                    // abandons the whole parse and lands in the catch below.
                                    String fullname = jsonObject.getString("name");
                                    if (fullname.equalsIgnoreCase(name)) {

                                        // optString returns "" for a missing key and the text
                                        // "null" for a JSON null, which is why the view code tests
                                        // for "null". The keys contain spaces, e.g. "date of
                                        // employment".
                                        appTodayModel.position = jsonObject.optString("position");
                                        appTodayModel.title = jsonObject.optString("title");
                                        appTodayModel.date_of_employment = jsonObject.optString("date of employment");
                                        appTodayModel.nid = jsonObject.optString("nid");
                                        appTodayModel.name = jsonObject.optString("name");
                                        appTodayModel.surname = jsonObject.optString("surname");
                                        appTodayModel.position_type = jsonObject.optString("position type");
                                        appTodayModel.staff_information = jsonObject.optString("staff information");
                                        appTodayModel.staff_picture = jsonObject.optString("staff picture");
                                        appTodayModel.speciality = jsonObject.optString("speciality");
                                        appTodayModel.team = jsonObject.optString("team");
                                        appTodayModel.work_email = jsonObject.optString("work email");
                                        appTodayModel.mobile_number = jsonObject.optString("mobile number");
                                        // Stops at the first matching object, so later duplicates
                                        // are never read.
                                        break;
                                    }
                                }
                                if (appTodayModel != null && appTodayModel.name != null) {
                                    if (appTodayModel.position_type != null && !appTodayModel.position_type.equalsIgnoreCase("null")) {
                                        etPositionType.setText(appTodayModel.position_type);
                                    } else {
                                        etPositionType.setText("");
                                    }
                                    if (appTodayModel.team != null && !appTodayModel.team.equalsIgnoreCase("null")) {
                                        etTeam.setText(appTodayModel.team);
                                    } else {
                                        etTeam.setText("");
                                    }
                                    tv_header.setText(appTodayModel.name + " " + appTodayModel.surname);
                                    if (appTodayModel.speciality != null && !appTodayModel.speciality.equalsIgnoreCase("null")) {
                                        etSpeciality.setText(appTodayModel.speciality);
                                    } else {
                                        etSpeciality.setText("");
                                    }

                                    if (appTodayModel.mobile_number != null && !appTodayModel.mobile_number.equalsIgnoreCase("null")) {
                                        et_phone.setText(appTodayModel.mobile_number);
                                    } else {
                                        et_phone.setText("");
                                    }
                                    if (appTodayModel.staff_information != null && !appTodayModel.staff_information.equalsIgnoreCase("null")) {
                                        et_address.setText(appTodayModel.staff_information);
                                    } else {
                                        et_address.setText("");
                                    }
                                    // Decoded from HTML the same way as on the cached path.
                                    et_email.setText(Html.fromHtml(appTodayModel.work_email));
                                    if (appTodayModel.staff_picture != null && !appTodayModel.staff_picture.equalsIgnoreCase("")) {
                                        Picasso.with(StaffMemberActivity.this)
                                                .load(appTodayModel.staff_picture)
                                                .transform(new CircleTransformationWithoutBorder())
                                                .resize(150, 150)
                                                .placeholder(R.drawable.pro2).into(iv_propic);
                                    } else {
                                        iv_propic.setImageResource(R.drawable.pro2);
                                    }
                                }
                            } catch (JSONException exe) {
                                // A malformed body or an object without "name" ends here and
                                // leaves the views unchanged; the dialog is already dismissed.
                                exe.printStackTrace();
                            }
                        } else if (e != null) {
                            // A failed request with no body shows the server-error toast.
                            e.printStackTrace();
                            CommonUtils.showToast(getResources().getString(R.string.server_error), StaffMemberActivity.this);
                        }
                    }
                });
    }
}
