/*
 * Builds the expandable staff list from the list already held by the application object, with one
 * group per distinct position_type. onCreateView inflates the layout, and findIds then looks up
 * this fragment's list and empty view together with views that belong to the hosting activity.
 * After that the shared drawer menu is reset and groupStaffList builds the headers, the
 * header-to-members map and the adapter. findIds must run before groupStaffList, because the
 * grouping writes into lv_home and tvEmptyView. The activity's navigation bar is hidden in
 * onResume and shown again in onDestroyView, so those two calls bracket the time this screen is
 * visible.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.RalriNiaApplication;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.adapters.StaffListExpandableAdapter;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the application's cached staff list grouped by position type in an expandable list. It
 * makes no network request and only reads what is already in RalriNiaApplication.
 */
public class StaffListExpandableFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View view;
    private TextView tv_header;
    private LinearLayout ll_navigation;
    private LinearLayout ll_week, ll_education, ll_clinics, ll_oncalls, ll_teams;
    private LinearLayout llFooterTab;
    private ImageView iv_calander;
    private TextView tvEmptyView;
    /**
     * Starts empty, but groupStaffList points this field at the application's own list object, so
     * the two names refer to one list afterwards.
     */
    private ArrayList<AppTodayModel> arrayList = new ArrayList<AppTodayModel>();
    private StaffListExpandableAdapter adapter;
    private String TAG = StaffListFragment.class.getSimpleName();

    private ExpandableListView lv_home;

    /**
     * Group titles, each distinct position_type once, in the order of its first appearance in
     * arrayList.
     */
    List<String> listDataHeader=new ArrayList<>();


    /**
     * Maps each group title to the entries with that position_type, kept in their original list
     * order.
     */
    private HashMap<String, List<AppTodayModel>> arlHash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_staff_list_expandable, container, false);
        mContext = getActivity();

        findIds();

        // HomeActivity.menu is a static shared by every screen, so this fragment resets its layout
        // and turns sliding off each time its view is created.
        HomeActivity.menu.setMenu(R.layout.menu_drawer_item);
        CommonUtils.setHomeItemsIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);

        groupStaffList();

        return view;
    }

    private void findIds() {

        // These lookups go through the activity, not the inflated layout, so they find views only
        // if the hosting activity's layout holds them.
        ll_navigation = (LinearLayout) getActivity().findViewById(R.id.ll_navigation);

        lv_home = (ExpandableListView) view.findViewById(R.id.lv_home);

        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
        tv_header.setText("Info Cards");

        ll_week = (LinearLayout) getActivity().findViewById(R.id.ll_week);
        ll_education = (LinearLayout) getActivity().findViewById(R.id.ll_education);
        ll_clinics = (LinearLayout) getActivity().findViewById(R.id.ll_clinics);
        ll_oncalls = (LinearLayout) getActivity().findViewById(R.id.ll_oncalls);
        ll_teams = (LinearLayout) getActivity().findViewById(R.id.ll_teams);

        // All five footer tabs are greyed, so no tab looks selected while this screen shows.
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

    // Groups the cached staff list by position type for the expandable list
    private void groupStaffList() {

        // The loop below iterates this list directly, so the application's list must not be null
        // when the view is created.
        arrayList = RalriNiaApplication.getInstance().arrayList;

                // contains is a linear scan, so for example the types A, B, A give the headers [A,
                // B].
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


                adapter = new StaffListExpandableAdapter(mContext, listDataHeader, arlHash);
                lv_home.setAdapter(adapter);
                // When the cache is empty there are no headers, the adapter has no groups and
                // tvEmptyView is shown in place of the list.
                lv_home.setEmptyView(tvEmptyView);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }

    }
}
