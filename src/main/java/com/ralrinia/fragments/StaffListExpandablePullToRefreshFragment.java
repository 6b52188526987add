/*
 * Shows the staff list grouped by position_type, as the cached version does, but a swipe gesture
 * reloads it from the server. The first display reads only the list cached in RalriNiaApplication.
 * onRefresh checks connectivity and calls callStaffListPullAPI, whose Ion callback parses the JSON
 * array into AppTodayModel entries. It then replaces the application cache and calls
 * groupStaffList, which reads that cache back and rebuilds the headers, the map and the adapter.
 * Because refreshed data goes through the shared cache, other screens that read it see the new
 * list too.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.RalriNiaApplication;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.adapters.StaffListExpandableAdapter;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.webservices.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own refresh listener, and findIds registers it on swipeLayout.
 */
public class StaffListExpandablePullToRefreshFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;
    private View view;
    private TextView tv_header;
    private LinearLayout ll_navigation;
    private LinearLayout ll_week, ll_education, ll_clinics, ll_oncalls, ll_teams;
    private LinearLayout llFooterTab;
    private ImageView iv_calander;
    private TextView tvEmptyView;
    private ArrayList<AppTodayModel> arrayList = new ArrayList<AppTodayModel>();
    private StaffListExpandableAdapter adapter;
    private String TAG = StaffListFragment.class.getSimpleName();
    /**
     * Its spinner is stopped in three places: in onRefresh when offline, and in the callback on a
     * response or on an exception.
     */
    private SwipeRefreshLayout swipeLayout;

    private ExpandableListView lv_home;

    /**
     * Replaced with a new list on every groupStaffList call, so each refresh starts from no
     * groups.
     */
    List<String> listDataHeader=new ArrayList<>();


    private HashMap<String, List<AppTodayModel>> arlHash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This layout differs from the cached screen's layout by wrapping the list in swipeLayout.
        view = inflater.inflate(R.layout.fragment_staff_list_expandable_pull, container, false);
        mContext = getActivity();

        findIds();

        HomeActivity.menu.setMenu(R.layout.menu_drawer_item);
        CommonUtils.setHomeItemsIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);

        // No request is made here, so until the user swipes the list reflects whatever the cache
        // held.
        groupStaffList();

        return view;
    }

    private void findIds() {

        ll_navigation = (LinearLayout) getActivity().findViewById(R.id.ll_navigation);

        lv_home = (ExpandableListView) view.findViewById(R.id.lv_home);

        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
        tv_header.setText("Info Cards");

        // Without this listener a swipe would show the spinner but never call onRefresh.
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);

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
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The navigation bar is hidden on each resume and restored in onDestroyView.
        ll_navigation.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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

    // Reloads the staff list from the server, caches it and rebuilds the groups
    private void callStaffListPullAPI() {

        // Logged under the tag "LoginActivity", not TAG.
        Log.i("LoginActivity", ":::url:::" + UrlConstants.APP_STAFF_LIST);

        // The request runs asynchronously, and onCompleted gets either a response body or the
        // exception that ended the request.
        Ion.with(mContext)
                .load(UrlConstants.APP_STAFF_LIST)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            // The spinner is stopped before parsing, so a malformed body still
                            // ends the refresh animation.
                            swipeLayout.setRefreshing(false);
                            try {
                                // A body that is not a JSON array throws here and lands in the
                                // catch. The cache and the shown groups stay as they were, because
                                // both are updated only after the loop.
                                JSONArray array = new JSONArray(result);
                                arrayList = new ArrayList<AppTodayModel>();
                                Log.e("tag",array.toString());
                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject object = array.getJSONObject(i);
                                    AppTodayModel appTodayModel = new AppTodayModel();
                                    // optString does not throw on a missing key, so one incomplete
                                    // record does not abort the whole list. Key names contain
                                    // spaces, as sent by the server, and this parse also reads
                                    // work email and mobile number.
                                    appTodayModel.position = object.optString("position");
                                    appTodayModel.title = object.optString("title");
                                    appTodayModel.date_of_employment = object.optString("date of employment");
                                    appTodayModel.nid = object.optString("nid");
                                    appTodayModel.name = object.optString("name");
                                    appTodayModel.surname = object.optString("surname");
                                    appTodayModel.position_type = object.optString("position type");
                                    appTodayModel.staff_information = object.optString("staff information");
                                    appTodayModel.staff_picture = object.optString("staff picture");
                                    appTodayModel.speciality = object.optString("speciality");
                                    appTodayModel.team = object.optString("team");
                                    appTodayModel.work_email = object.optString("work email");
                                    appTodayModel.mobile_number = object.optString("mobile number");
                                    arrayList.add(appTodayModel);
                                }

                                // The cache must be replaced before groupStaffList runs, because
                                // that method rebuilds the groups from the cache and not from the
                                // local list.
                                RalriNiaApplication.getInstance().arrayList=  arrayList;

                                groupStaffList();

                            } catch (JSONException ex) {
                                // A parse failure is only printed, and the user sees no message.
                                ex.printStackTrace();
                            }
                        } else if (e != null) {
                            swipeLayout.setRefreshing(false);
                            // A request failure is printed, the spinner stops and the current list
                            // stays on screen.
                            e.printStackTrace();
                        }
                    }
                });
    }

    // Groups the cached staff list by position type for the expandable list
    private void groupStaffList() {

        arrayList = RalriNiaApplication.getInstance().arrayList;

                // The groups are found anew, so a position type no longer listed leaves no group.
                listDataHeader = new ArrayList<>();
                for(AppTodayModel model:arrayList){
                    if(!listDataHeader.contains(model.position_type))
                        listDataHeader.add(model.position_type);
                }

                arlHash = new HashMap<>();

                // Each header rescans the whole list, so for example [x:A, y:B, z:A] gives A→[x,
                // z] and B→[y].
                for(int i=0;i<listDataHeader.size();i++){
                    ArrayList<AppTodayModel> arlModels=new ArrayList<>();
                    for(int j=0;j<arrayList.size();j++){
                        if(listDataHeader.get(i).equals(arrayList.get(j).position_type)){
                            arlModels.add(arrayList.get(j));
                        }
                    }

                    arlHash.put(listDataHeader.get(i),arlModels);
                }


                // A fresh adapter is built on each refresh and replaces the previous one on the
                // list view.
                adapter = new StaffListExpandableAdapter(mContext, listDataHeader, arlHash);
                lv_home.setAdapter(adapter);
                lv_home.setEmptyView(tvEmptyView);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }

    }

    @Override
    public void onRefresh() {
        // When offline a toast is shown, the spinner stops and no request is sent.
        if (CommonUtils.isOnline(mContext)) {
            // The spinner is left running here; the callback stops it when the response or error
            // arrives.
            callStaffListPullAPI();
        } else {
            Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            swipeLayout.setRefreshing(false);
        }
    }
}
