/*
 * Loads the staff list from the server and shows it as a flat list through StaffListAdapter. It
 * makes a request each time the view is created and again on each swipe, after checking
 * connectivity and showing an alert when offline. It neither reads nor writes the application
 * cache. callStaffListAPI opens a progress dialog, and that dialog is closed either by the
 * request's callback or by onDestroyView. The callback parses the JSON array, builds the models
 * and installs a new adapter. It stops before touching views or resources if the fragment has been
 * detached.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.adapters.StaffListAdapter;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.webservices.UrlConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffListFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View view;
    private TextView tv_header;
    private LinearLayout ll_navigation;
    private LinearLayout ll_week, ll_education, ll_clinics, ll_oncalls, ll_teams;
    private ListView lv_home;
    private LinearLayout llFooterTab;
    private ImageView iv_calander;
    private TextView tvEmptyView;
    /**
     * Replaced with a new list each time a response is parsed.
     */
    private ArrayList<AppTodayModel> arrayList = new ArrayList<AppTodayModel>();
    private StaffListAdapter adapter;
    private String TAG = StaffListFragment.class.getSimpleName();
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the dialog of the latest request. The callback and onDestroyView both dismiss it
     * through this field.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_staff_list, container, false);
        mContext = getActivity();

        findIds();

        HomeActivity.menu.setMenu(R.layout.menu_drawer_item);
        CommonUtils.setHomeItemsIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);

        // The request is repeated on every view creation, since this screen keeps no cached copy.
        if (CommonUtils.isOnline(mContext)) {
            callStaffListAPI();
        } else {
            CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
        }

        return view;
    }

    private void findIds() {

        ll_navigation = (LinearLayout) getActivity().findViewById(R.id.ll_navigation);

        lv_home = (ListView) view.findViewById(R.id.lv_home);

        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
        tv_header.setText("Info Cards");

        ll_week = (LinearLayout) getActivity().findViewById(R.id.ll_week);
        ll_education = (LinearLayout) getActivity().findViewById(R.id.ll_education);
        ll_clinics = (LinearLayout) getActivity().findViewById(R.id.ll_clinics);
        ll_oncalls = (LinearLayout) getActivity().findViewById(R.id.ll_oncalls);
        ll_teams = (LinearLayout) getActivity().findViewById(R.id.ll_teams);

        ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_education.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_clinics.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_oncalls.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));

        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        llFooterTab.setVisibility(View.VISIBLE);

        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        iv_calander.setVisibility(View.GONE);

        // Looked up in the fragment's own layout, unlike the activity views above.
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CommonUtils.isOnline(mContext)) {
                    callStaffListAPI();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
                // The spinner is stopped right away rather than when the response comes, because
                // the progress dialog shows the wait instead.
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        ll_navigation.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running leaves no dialog on the activity's window.
        if (progressDialog != null) progressDialog.dismiss();
        ll_navigation.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void callStaffListAPI() {

        // Stored in the field so that onDestroyView can close it if the user leaves before the
        // response.
        progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));

        Log.i(TAG, ":::url:::" + UrlConstants.APP_STAFF_LIST);

        Ion.with(mContext)
                .load(UrlConstants.APP_STAFF_LIST)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Dismissed before any branch, so the dialog closes on success, on failure
                        // and on a parse error alike. Nothing else is done once the user has left.
                        progressDialog.dismiss();
                        // After detach, getResources and the adapter's context would no longer
                        // have an attached activity, so nothing more is done.
                        if (!isAdded()) return;
                        if (result != null) {
                            try {
                                JSONArray array = new JSONArray(result);
                                arrayList = new ArrayList<AppTodayModel>();
                                Log.e("tag", array.toString());

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject object = array.getJSONObject(i);
                                    AppTodayModel appTodayModel = new AppTodayModel();
                                    // getString throws on a missing key. One record that lacks any
                                    // of these eleven keys therefore aborts the parse, no adapter
                                    // is set and the previous list stays. Work email and mobile
                                    // number are not read here.
                                    appTodayModel.position = object.getString("position");
                                    appTodayModel.title = object.getString("title");
                                    appTodayModel.date_of_employment = object.getString("date of employment");
                                    appTodayModel.nid = object.getString("nid");
                                    appTodayModel.name = object.getString("name");
                                    appTodayModel.surname = object.getString("surname");
                                    appTodayModel.position_type = object.getString("position type");
                                    appTodayModel.staff_information = object.getString("staff information");
                                    appTodayModel.staff_picture = object.getString("staff picture");
                                    appTodayModel.speciality = object.getString("speciality");
                                    appTodayModel.team = object.getString("team");

                                    arrayList.add(appTodayModel);
                                }

                                // Each successful load installs a new adapter over the whole new
                                // list, so entries are never appended to old ones.
                                adapter = new StaffListAdapter(mContext, R.layout.row_staff_list, arrayList);
                                lv_home.setAdapter(adapter);
                                lv_home.setEmptyView(tvEmptyView);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        } else if (e != null) {
                            e.printStackTrace();
                            // Only a request failure shows a toast; a malformed body is printed in
                            // the catch above without any message.
                            CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }

    }
}
