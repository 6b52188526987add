/*
 * Downloads the staff list once when the service is created and turns each JSON entry into an
 * AppTodayModel. The parsed list is published on the application singleton, then reduced to one
 * entry per name and surname and passed row by row to DBHelper.addUsers. All work happens inside
 * the Ion completion callback, so nothing is stored until the request finishes. The service has no
 * binding interface and only acts through being started.
 */
package com.ralrinia.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.DBHelper;
import com.ralrinia.RalriNiaApplication;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.webservices.UrlConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffService extends Service {

    /**
     * Holds the parsed list and is later replaced by the reduced, sorted copy; it stays null until
     * a response has parsed as a JSON array.
     */
    private ArrayList<AppTodayModel> arrayList;

    @Override
    public void onCreate() {
        super.onCreate();
        // Creating the service is the only trigger for the download, so starting an already
        // running service does not fetch again.
        callStaffListAPI();
    }

    private void callStaffListAPI() {
        Log.i("sdgjs", ":::url:::" + UrlConstants.APP_STAFF_LIST);
        // Sends a request with a JSON content-type header and the shared timeout, then reads the
        // body as a string.
        Ion.with(this)
                .load(UrlConstants.APP_STAFF_LIST)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // A non-null body is parsed even if an exception is also present; when
                        // both are null nothing is logged or stored.
                        if (result != null) {
                            try {
                                // The body must be a top-level JSON array; an object or other text
                                // throws JSONException and leaves earlier stored data untouched.
                                JSONArray arr = new JSONArray(result);
                                arrayList = new ArrayList<AppTodayModel>();
                                Log.e("tag", arr.toString());
                                int length = arr.length();

                                for (int i = 0; i < length; i++) {

                                    JSONObject currentObject = arr.getJSONObject(i);
                                    AppTodayModel appTodayModel = new AppTodayModel();
                                    // optString yields an empty string for absent keys, so missing
                                    // fields never stop parsing; several keys contain spaces and
                                    // must match the server exactly.
                                    appTodayModel.position = currentObject.optString("position");
                                    appTodayModel.title = currentObject.optString("title");
                                    appTodayModel.date_of_employment = currentObject.optString("date of employment");
                                    appTodayModel.nid = currentObject.optString("nid");
                                    appTodayModel.name = currentObject.optString("name");
                                    appTodayModel.surname = currentObject.optString("surname");
                                    appTodayModel.position_type = currentObject.optString("position type");
                                    appTodayModel.staff_information = currentObject.optString("staff information");
                                    appTodayModel.staff_picture = currentObject.optString("staff picture");
                                    appTodayModel.speciality = currentObject.optString("speciality");
                                    appTodayModel.team = currentObject.optString("team");
                                    appTodayModel.work_email = currentObject.optString("work email");
                                    appTodayModel.mobile_number = currentObject.optString("mobile number");

                                    arrayList.add(appTodayModel);
                                }

                                RalriNiaApplication.getInstance().arrayList = arrayList;
                                // Drop staff entries with the same name and surname (case-insensitive)
                                Set<AppTodayModel> appTodayModelSet = new TreeSet<AppTodayModel>(new Comparator<AppTodayModel>() {
                                    @Override
                                    public int compare(AppTodayModel o1, AppTodayModel o2) {
                                        // Compares concatenated name and surname ignoring case, so
                                        // "Ann"+"Lee" and "ann"+"lee" compare as 0 and count as
                                        // one entry.
                                        return (o1.name + o1.surname).compareToIgnoreCase(o2.name + o2.surname);
                                    }
                                });

                                // TreeSet.add keeps the first of equal entries, so the earliest
                                // entry in server order survives, and the result is sorted by name
                                // plus surname.
                                appTodayModelSet.addAll(arrayList);
                                arrayList = new ArrayList<AppTodayModel>(appTodayModelSet);
                                DBHelper helper = new DBHelper(getBaseContext());
                                for (AppTodayModel model : arrayList) {
                                    helper.addUsers(model);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else if (e != null) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

}
