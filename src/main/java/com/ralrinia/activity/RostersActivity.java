/*
 * Lets the user pick a staff member, service, timeframe and location for a roster query, then
 * store it either as a one-off search or as the saved default view. onCreate fills the service and
 * timeframe spinners from string resources and starts two asynchronous requests that fill the
 * doctor and location spinners. Each list preselects the entry whose text matches a stored
 * preference. Tapping either text action turns the four selections into an args[0] to args[3]
 * query string, writes it and the display names to preferences, and finishes. Staff names and ids
 * live in static lists on HomeActivity, shared with that screen.
 */
package com.ralrinia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.models.Doctors;
import com.ralrinia.models.LocationData;
import com.ralrinia.models.Services;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.utils.HintSpinner;
import com.ralrinia.webservices.UrlConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RostersActivity extends Activity implements View.OnClickListener {
    private String TAG = RostersActivity.class.getSimpleName();

    private Context mContext;
    private TextView tv_use_for_search_only, tv_Save_as_default, tv_header;
    private HintSpinner sp_doctor, sp_services, sp_timeframe, sp_location;
    private ImageView ivDoctor, ivServices, ivTimeFrame, ivLocation;

    private ArrayList<Doctors> doctorList;
    /**
     * Built in onCreate from two parallel string arrays; index i matches sp_services position i,
     * so the serviceId is read by selected position.
     */
    private ArrayList<Services> servicesList;
    /**
     * Created up front and empty until the location response is parsed; once loaded, index 0 is
     * the "All Locations" entry, mirroring sp_location positions.
     */
    private ArrayList<LocationData> locationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rosters);
        mContext = this;
        findIds();
        registerListener();
        // Both requests start here and run at the same time, each with its own progress dialog, so
        // the doctor and location spinners may be filled in either order.
        if (CommonUtils.isOnline(mContext)) {
            callAppStaffApi();
        } else {
            CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
        }
        if (CommonUtils.isOnline(mContext)) {
            callLocationListApi();
        } else {
            CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
        }

        servicesList = new ArrayList<>();
        // ServicesNames and ServicesIds are parallel arrays read with the same index i, so
        // services_ids needs at least as many entries as services.
        String[] ServicesNames = getResources().getStringArray(R.array.services);
        String[] ServicesIds = getResources().getStringArray(R.array.services_ids);

        String[] Timeframe = getResources().getStringArray(R.array.timeframe);
        // Both indexes default to position 0 when no stored preference matches.
        int tempServiceIndex = 0;
        int tempWeekIndex = 0;
        for (int i = 0; i < ServicesNames.length; i++) {
            Services services = new Services();
            services.serviceId = ServicesIds[i];
            services.serviceName = ServicesNames[i];
            servicesList.add(services);

            // Preselect the previously chosen service
            if (CommonUtils.getPreferences(mContext, "chosenService").trim().length() > 0) {

                // The loop does not break, so if several names match ignoring case the last one
                // wins; chosenService is written by the Save as default action.
                if (CommonUtils.getPreferences(mContext, "chosenService").trim().equalsIgnoreCase(services.serviceName)) {
                    tempServiceIndex = i;
                }
            }


        }
        // The adapter shows the raw names array, so spinner position i corresponds to
        // servicesList.get(i).
        ArrayAdapter<String> servicesAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_layout, ServicesNames);
        sp_services.setAdapter(servicesAdapter);

        sp_timeframe.setAdapter(new ArrayAdapter<>(mContext, R.layout.spinner_layout, Timeframe));

        for (int i = 0; i < Timeframe.length; i++) {


            if (CommonUtils.getPreferences(mContext, "noOfWeek").trim().length() > 0) {

                // noOfWeek holds the timeframe spinner's item text from the last save, so matching
                // it against the resource strings restores that position; if it equals
                // Timeframe[3], the selection becomes 3.
                if (CommonUtils.getPreferences(mContext, "noOfWeek").trim().equalsIgnoreCase(Timeframe[i])) {
                    tempWeekIndex = i;
                }
            }


        }


        // Applied after the adapters are attached, so the indexes refer to items the spinners
        // already hold.
        sp_timeframe.setSelection(tempWeekIndex);
        sp_services.setSelection(tempServiceIndex);


    }

    /**
     * Binds every view from activity_rosters; must run before registerListener and before any
     * adapter is set, since both use these fields.
     */
    private void findIds() {
        tv_Save_as_default = (TextView) findViewById(R.id.tv_Save_as_default);
        tv_use_for_search_only = (TextView) findViewById(R.id.tv_use_for_search_only);
        sp_doctor = (HintSpinner) findViewById(R.id.sp_doctor);
        sp_services = (HintSpinner) findViewById(R.id.sp_services);
        sp_timeframe = (HintSpinner) findViewById(R.id.sp_timeframe);
        sp_location = (HintSpinner) findViewById(R.id.sp_location);
        tv_header = (TextView) findViewById(R.id.tv_header);
        ivDoctor = (ImageView) findViewById(R.id.ivDoctor);
        ivServices = (ImageView) findViewById(R.id.ivServices);
        ivTimeFrame = (ImageView) findViewById(R.id.ivTimeFrame);
        ivLocation = (ImageView) findViewById(R.id.ivLocation);

        tv_header.setText("Choose Search or MyView settings");
    }

    /**
     * The four icons and the two text actions all route to onClick below.
     */
    private void registerListener() {
        tv_use_for_search_only.setOnClickListener(this);
        tv_Save_as_default.setOnClickListener(this);
        ivDoctor.setOnClickListener(this);
        ivServices.setOnClickListener(this);
        ivTimeFrame.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Icon taps open the matching spinner's dropdown via performClick; the two text actions
        // build and store the query.
        switch (view.getId()) {
            case R.id.ivDoctor:
                sp_doctor.performClick();
                break;
            case R.id.ivServices:
                sp_services.performClick();
                break;
            case R.id.ivLocation:
                sp_location.performClick();
                break;
            case R.id.ivTimeFrame:
                sp_timeframe.performClick();
                break;
            case R.id.tv_use_for_search_only:

                try {

                    // Written first, so isSearch is true even if building the query below throws
                    // and is caught.
                    CommonUtils.savePreferencesBoolean(mContext, "isSearch", true);

                    String timeFrame = "";

                    // Position 0 yields "args[0]=today--tomorrow"; any other position yields a
                    // Monday-anchored range, e.g. position 3 gives
                    // "args[0]=Monday-1week--Monday+4week".
                    if (sp_timeframe.getSelectedItemPosition() == 0) {
                        timeFrame = "args[0]=" + getSelectedWeeks(sp_timeframe.getSelectedItemPosition()) + "--tomorrow";
                    } else {
                        timeFrame = "args[0]=Monday-" + String.valueOf(1) + "week--Monday+" + getSelectedWeeks(sp_timeframe.getSelectedItemPosition()) + "week";
                    }

                    // staff_nid is read at the doctor spinner's position because both static lists
                    // are filled in step, with "all" at index 0 matching "All Staff".
                    String staffId = "&args[1]=" + HomeActivity.staff_nid.get(sp_doctor.getSelectedItemPosition());
                    String serviceID = "&args[2]=" + servicesList.get(sp_services.getSelectedItemPosition()).serviceId;
                    // An unselected spinner returns -1 and an unloaded list is empty; either makes
                    // get throw, and the catch then skips every save after that point.
                    String locationID = "&args[3]=" + locationList.get(sp_location.getSelectedItemPosition()).locationNid;


                    // With position 0 on timeframe, doctor and location this is
                    // "args[0]=today--tomorrow&args[1]=all&args[2]=" plus the service id plus
                    // "&args[3]=all".
                    String full_date_req = timeFrame + staffId + serviceID + locationID;
                    CommonUtils.savePreferences(mContext, "name_display", sp_doctor.getSelectedItem().toString());
                    // Kept under search_view_req, apart from saveview_req, so a search leaves the
                    // saved default untouched.
                    CommonUtils.savePreferences(mContext, "search_view_req", full_date_req);
                    CommonUtils.savePreferences(mContext, "doctor_name_serach", sp_doctor.getSelectedItem().toString());
                    CommonUtils.savePreferences(mContext, "service_name_search", sp_services.getSelectedItem().toString());
                    Log.e(TAG, "DOCTOR NAME:::" + sp_doctor.getSelectedItem().toString());
                    Log.e(TAG, "STAFF NID:::" + HomeActivity.staff_nid.get(sp_doctor.getSelectedItemPosition()));
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // Finishes whether or not the saves above completed.
                RostersActivity.this.finish();
                break;
            case R.id.tv_Save_as_default:

                // -1 means no selection, e.g. a list that did not load.
                if (sp_doctor.getSelectedItemPosition() != -1 && sp_services.getSelectedItemPosition() != -1 && sp_location.getSelectedItemPosition() != -1) {

                    // Only NullPointerException is caught here; the -1 guard above covers spinners
                    // with no selection.
                    try {
                        String timeFrame = "";

                        if (sp_timeframe.getSelectedItemPosition() == 0) {
                            timeFrame = "args[0]=" + getSelectedWeeks(sp_timeframe.getSelectedItemPosition()) + "--tomorrow";
                        } else {
                            timeFrame = "args[0]=Monday-" + String.valueOf(1) + "week--Monday+" + getSelectedWeeks(sp_timeframe.getSelectedItemPosition()) + "week";
                        }

                        Log.e(TAG, "DOCTOR NAME:::" + sp_doctor.getSelectedItem().toString());
                        Log.e(TAG, "STAFF NID:::" + HomeActivity.staff_nid.get(sp_doctor.getSelectedItemPosition()));
                        String staffId = "&args[1]=" + HomeActivity.staff_nid.get(sp_doctor.getSelectedItemPosition());
                        String serviceID = "&args[2]=" + servicesList.get(sp_services.getSelectedItemPosition()).serviceId;
                        String locationID = "&args[3]=" + locationList.get(sp_location.getSelectedItemPosition()).locationNid;
                        String full_date_req = timeFrame + staffId + serviceID + locationID;
                        // saveview_req holds the default query, isRoasterSetting marks that one
                        // exists, and isSearch is cleared, undoing the flag set by the search-only
                        // action.
                        CommonUtils.savePreferences(mContext, "saveview_req", full_date_req);
                        CommonUtils.savePreferencesBoolean(mContext, "isRoasterSetting", true);
                        CommonUtils.savePreferencesBoolean(mContext, "isSearch", false);

                        // These display texts are what onCreate and the two request callbacks
                        // compare against to preselect entries next time.
                        CommonUtils.savePreferences(mContext, "doctor_name", sp_doctor.getSelectedItem().toString());
                        CommonUtils.savePreferences(mContext, "noOfWeek", sp_timeframe.getSelectedItem().toString());
                        CommonUtils.savePreferences(mContext, "chosenService", sp_services.getSelectedItem().toString());
                        CommonUtils.savePreferences(mContext, "chosenLocation", sp_location.getSelectedItem().toString());
                        CommonUtils.savePreferences(mContext, "staff_nid", HomeActivity.staff_nid.get(sp_doctor.getSelectedItemPosition()));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    RostersActivity.this.finish();
                } else {
                    // Nothing is saved and the screen stays open.
                    CommonUtils.showAlert("Please make selection", mContext);
                }
                break;
        }
    }

    /**
     * Fetches the staff list as a JSON array string and rebuilds HomeActivity.names and staff_nid
     * together, with "All Staff" and "all" first, then sets the doctor spinner.
     */
    private void callAppStaffApi() {
        final ProgressDialog pDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));

        Log.i(TAG, ":::url:::" + UrlConstants.APP_STAFF);

        Ion.with(mContext)
                .load(UrlConstants.APP_STAFF)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Dismissed before the result is inspected, so the dialog closes on success,
                // failure and parse errors alike.
                pDialog.dismiss();
                if (result != null) {

                    try {
                        JSONArray jaName = new JSONArray(result);

                        // Both static lists are cleared together so their indexes keep lining up;
                        // a repeated request replaces the entries instead of appending.
                        HomeActivity.names.clear();
                        HomeActivity.staff_nid.clear();
                        HomeActivity.staff_nid.add("all");
                        HomeActivity.names.add("All Staff");
                        int selectedDotor = 0;
                        // With an empty array the lists hold only the "All Staff" entry and the
                        // doctor spinner gets no adapter.
                        if (jaName.length() > 0) {
                            for (int i = 0; i < jaName.length(); i++) {
                                JSONObject joName;

                                joName = jaName.getJSONObject(i);

                                // Fields sent as the text "null" become empty strings; a present
                                // title is followed by a space, so title "Dr" puts "Dr " before
                                // the full name.
                                String full_name = "";
                                String staff_title = "";
                                String staff_nid = "";

                                if (!joName.getString("staff_title").equalsIgnoreCase("null") && joName.getString("staff_title") != null) {
                                    staff_title = joName.getString("staff_title") + " ";
                                }

                                // If full_name is "null" the entry stays empty even when a title
                                // exists.
                                if (!joName.getString("full_name").equalsIgnoreCase("null")) {
                                    full_name = staff_title + joName.getString("full_name");
                                }
                                if (!joName.getString("staff_nid").equalsIgnoreCase("null")) {
                                    staff_nid = joName.getString("staff_nid");
                                }

                                // Added even when empty so names and staff_nid always keep the
                                // same length.
                                HomeActivity.names.add(full_name);
                                HomeActivity.staff_nid.add(staff_nid);

                            }

                            // Preselect the previously saved doctor
                            for (int j = 0; j < HomeActivity.names.size(); j++) {

                                // j starts at 0, so a saved "All Staff" can be restored too; with
                                // several matches the last one wins.
                                if (CommonUtils.getPreferences(mContext, "doctor_name").trim().length() > 0) {

                                    if (CommonUtils.getPreferences(mContext, "doctor_name").trim().equalsIgnoreCase(HomeActivity.names.get(j).trim())) {
                                        selectedDotor = j;
                                    }
                                }
                            }


                            Log.e("sp doctor", " HomeActivity.names" + HomeActivity.names.size());
                            sp_doctor.setAdapter(new ArrayAdapter<String>(mContext, R.layout.spinner_layout, HomeActivity.names));

                            sp_doctor.setSelection(selectedDotor);


                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else if (e != null) {
                    e.printStackTrace();
                    CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
                }
            }
        });
    }

    /**
     * Follows the staff request pattern, but keeps LocationData objects in locationList beside a
     * display array and matches the chosenLocation preference inside the parse loop.
     */
    private void callLocationListApi() {
        final ProgressDialog pDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        Log.i(TAG, ":::url:::" + UrlConstants.APP_LOCATIONS);

        Ion.with(mContext)
                .load(UrlConstants.APP_LOCATIONS)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                pDialog.dismiss();
                if (result != null) {

                    try {
                        JSONArray jaName = new JSONArray(result);

                        locationList.clear();
                        int tempLocationIndex = 0;
                        // With an empty array locationList stays empty and sp_location gets no new
                        // adapter.
                        if (jaName.length() > 0) {
                            // One extra slot for "All Locations" at index 0, so three locations
                            // give an array of four.
                            String[] locationName = new String[jaName.length() + 1];
                            LocationData locationData = new LocationData();
                            locationData.locationTitle = "All Locations";
                            locationData.locationNid = "all";
                            locationName[0] = locationData.locationTitle;
                            locationList.add(locationData);
                            for (int i = 0; i < jaName.length(); i++) {
                                JSONObject joName;
                                // Index 0 holds "All Locations", so entries are shifted by one
                                int j = i + 1;
                                joName = jaName.getJSONObject(i);
                                LocationData location = new LocationData();
                                String locationTitle = "";
                                String locationNid = "";

                                if (!joName.getString("location_title").equalsIgnoreCase("null") && joName.getString("location_title") != null) {
                                    locationTitle = joName.getString("location_title");
                                }

                                if (!joName.getString("location_nid").equalsIgnoreCase("null") && joName.getString("location_nid") != null) {
                                    locationNid = joName.getString("location_nid");
                                }


                                location.locationTitle = locationTitle;

                                location.locationNid = locationNid;

                                locationList.add(location);
                                // locationName and locationList are filled at the same shifted
                                // index, so spinner position j maps to locationList.get(j).
                                locationName[j] = location.locationTitle;

                                // The check runs only for server entries, so index 0 is chosen
                                // only as the fallback, never by a match; tempLocationIndex uses
                                // the shifted j to line up with spinner positions.
                                if (CommonUtils.getPreferences(mContext, "chosenLocation").trim().length() > 0) {

                                    if (CommonUtils.getPreferences(mContext, "chosenLocation").trim().equalsIgnoreCase(location.locationTitle.trim())) {
                                        tempLocationIndex = j;
                                    }
                                }

                            }

                            Log.e("sp doctor", "locationTitle" + locationName.length);
                            sp_location.setAdapter(new ArrayAdapter<String>(mContext, R.layout.spinner_layout, locationName));
                            sp_location.setSelection(tempLocationIndex);


                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else if (e != null) {
                    e.printStackTrace();
                    CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
                }
            }
        });

    }

    /**
     * Maps the timeframe spinner position to the week count used in args[0]: 0 to "today", 1 to
     * "1", 2 to "2", 3 to "4", 4 to "8", 5 to "16"; any other position returns an empty string.
     */
    private String getSelectedWeeks(int selectedItem) {
        String tempString = "";
        switch (selectedItem) {
            case 0:
                tempString = "today";
                break;
            case 1:
                tempString = "1";
                break;
            case 2:
                tempString = "2";
                break;
            case 3:
                tempString = "4";
                break;
            case 4:
                tempString = "8";
                break;
            case 5:
                tempString = "16";
                break;
        }

        return tempString;
    }
}
