/*
 * Shows a weekly list of hospital grand round sessions fetched as JSON, grouped under day headers,
 * and pages between weeks on horizontal swipes. onCreateView picks one of two swipe listeners from
 * a stored calendar preference, sets arg and counter, and sends the first request. Each swipe or
 * pull-to-refresh rewrites those two fields and calls callAppHospitalGrandApi again. Its callback
 * parses the array into AppTodayModel items, uses getDateByGivenGate to mark which items start a
 * new day, updates the host activity's week label and binds a fresh adapter. Tapping an item opens
 * DetailsOfPresentationFragment with that item's fields.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.adapters.EducationalStickyAdapter;
import com.ralrinia.calander.CalendarAdapter;
import com.ralrinia.constants.AppConstants;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.sticky.StickyListHeadersListView;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.utils.OnSwipeTouchListener;
import com.ralrinia.webservices.UrlConstants;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalGrandsRoundFragment extends Fragment implements View.OnClickListener {

    private String TAG = HospitalGrandsRoundFragment.class.getSimpleName();
    private View view;
    private Context mContext;
    private EducationalStickyAdapter adapter;
    private ArrayList<AppTodayModel> arrayList;
    private StickyListHeadersListView lv_home;
    private TextView tv_header, tvEmptyView, tvHiddenText;
    private LinearLayout llFooterTab;
    private ImageView iv_calander;
    /**
     * Query prefix placed before the fixed args[1] parameter: either empty or a week range ending
     * in "&", so the two join into valid query text.
     */
    private String arg = "";
    /**
     * Week offset. After each ranged request it equals the upper bound of the range in arg, and it
     * is 0 when arg is empty; both swipe listeners read and change it.
     */
    private int counter = 0;
    private boolean swipe = false;
    private SwipeRefreshLayout swipeRefresh;


    /**
     * Default mode: week offsets are counted from "Monday", and some steps fall back to the empty
     * query instead of a range.
     */
    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {
        @Override
        public void onSwipeTop() {
        }

        @Override
        public void onSwipeRight() {
            // Going back from the 0-to-1 range resets to the empty query rather than requesting -1
            // to 0. Otherwise counter drops and arg covers counter-1 to counter. For example, from
            // counter 2 (range 1..2) the new range is 0..1 with counter 1, and from the empty
            // state (counter 0) it becomes -2..-1 with counter -1.
            if (!arg.equalsIgnoreCase("args[0]=Monday+0week--Monday+1week&")) {
                counter--;
                arg = "args[0]=Monday+" + String.valueOf(counter-1) + "week--Monday+" + String.valueOf(counter) + "week&";
                if (CommonUtils.isOnline(mContext)) {
                    callAppHospitalGrandApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }else{
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppHospitalGrandApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }
        }

        @Override
        public void onSwipeLeft() {
            // The candidate range runs from counter to counter+1, so from the empty state (counter
            // 0) it is 0..1 and counter becomes 1. From counter -1 the candidate would be -1..0,
            // which is replaced by the empty query with counter 0, mirroring the reset on a right
            // swipe.
            arg = "args[0]=Monday+" + String.valueOf(counter) + "week--Monday+" + String.valueOf(counter+1) + "week&";
            if(arg.equalsIgnoreCase("args[0]=Monday+-1week--Monday+0week&")){
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppHospitalGrandApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }else{
                counter++;
                if (CommonUtils.isOnline(mContext)) {
                    callAppHospitalGrandApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }
        }

        @Override
        public void onSwipeBottom() {
        }
    };

    /**
     * Calendar mode: ranges are anchored to the static CalendarAdapter.dateNew instead of
     * "Monday", and there is no reset to the empty query, so counter moves freely in both
     * directions.
     */
    OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {
        @Override
        public void onSwipeTop() {
        }

        @Override
        public void onSwipeRight() {
            counter--;
            // After the decrement the range is counter-1 to counter. Starting from counter 1 as
            // set in onCreateView, one swipe gives dateNew+-1week--dateNew+0week with counter 0.
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter -1) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week&";
            if (CommonUtils.isOnline(mContext)) {
                callAppHospitalGrandApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        @Override
        public void onSwipeLeft() {
            // The range is built before the increment, so counter again ends on the upper bound:
            // from counter 1 the range is 1..2 and counter becomes 2.
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter+1) + "week&";
            counter++;
            if (CommonUtils.isOnline(mContext)) {
                callAppHospitalGrandApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        @Override
        public void onSwipeBottom() {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_hospital_round, container, false);
        mContext = getActivity();
        findIds();
        // The drawer lives on HomeActivity's static menu, so this screen swaps in the education
        // drawer layout and turns sliding off while it is shown.
        HomeActivity.menu.setMenu(R.layout.drawer_education);
        CommonUtils.setEducationIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);
        // The stored preference decides both the starting query and the swipe listener. The
        // calendar branch starts on dateNew+0week to dateNew+1week and leaves counter at 1, which
        // keeps counter on the upper bound.
        if(CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
            counter = 0;
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter+1) + "week&";
            counter++;
        if(CommonUtils.isOnline(mContext)) {
            callAppHospitalGrandApi();
        }else{
            CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
        }
            swipeListViewOnCal();
        }else{
            // Without the preference the first request carries no range, only the fixed parameter.
            counter = 0;
            arg = "";
            if(CommonUtils.isOnline(mContext)) {
                callAppHospitalGrandApi();
            }else{
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
            swipeListView();
        }


        return view;
    }

    private void findIds() {
        lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
        // The title, footer tab and calendar icon belong to the host activity's layout, not this
        // fragment's view, so they are found through getActivity() and made visible here.
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
        tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);
        tv_header.setText("Hospital Grand Round");
        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        llFooterTab.setVisibility(View.VISIBLE);
        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        iv_calander.setVisibility(View.VISIBLE);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh repeats the request with the current arg and counter. The spinner is
        // cleared at once, and the request's own progress dialog shows the wait instead.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CommonUtils.isOnline(mContext)) {
                    callAppHospitalGrandApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void swipeListView() {
        // The listener is also set on the empty view, so swipes still page weeks when the empty
        // view is what is showing.
        lv_home.setOnTouchListener(onSwipeTouchListener);
        tvEmptyView.setOnTouchListener(onSwipeTouchListener);
    }

    private void swipeListViewOnCal() {
        lv_home.setOnTouchListener(onSwipeTouchListenerNew);
        tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
    }

    private void callAppHospitalGrandApi() {
        // Each call opens its own progress dialog, which the callback dismisses first whatever the
        // outcome.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        // A non-empty arg ends with "&", so the query is either args[1] alone or the week range
        // followed by args[1].
        String url = UrlConstants.APP_EDUCATION + "?" + arg + "args[1]=167519";
        Log.i(TAG, ":::url:::" + url);
        Ion.with(mContext).load(url).setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                progressDialog.dismiss();
                // The response can arrive after the fragment has left its activity. The dialog is
                // still dismissed above, but no views or resources are touched after that.
                if (!isAdded()) return;
                if (result != null) {
                    try {
                        // pre_date starts at -1 so that the first item with a parsed day differs
                        // from it and gets a header. A cur_date of -2 marks an item whose date
                        // text was empty.
                        int pre_date = -1;
                        int cur_date = -2;
                        JSONArray jsonRoot = new JSONArray(result);
                        arrayList = new ArrayList<AppTodayModel>();
                        for (int index = 0; index < jsonRoot.length(); index++) {
                            JSONObject jsonChild = jsonRoot.getJSONObject(index);
                            AppTodayModel appTodayModel = new AppTodayModel();
                            // getString throws JSONException for a missing key, which abandons the
                            // whole response before any adapter is bound. Only location uses
                            // optString, so only it may be absent.
                            appTodayModel.staff_pic = jsonChild.getString("staff_pic");
                            appTodayModel.staff_title = jsonChild.getString("staff_title");
                            appTodayModel.full_name = jsonChild.getString("full_name");
                            appTodayModel.date = jsonChild.getString("date");
                            appTodayModel.time = jsonChild.getString("time");
                            appTodayModel.details = jsonChild.getString("details");
                            appTodayModel.status = jsonChild.getString("status");
                            appTodayModel.type = jsonChild.getString("type");
                            appTodayModel.name = jsonChild.getString("name");
                            appTodayModel.file_attached = jsonChild.getString("file_attached");
                            appTodayModel.location = jsonChild.optString("location");

                            // check header logic
                            tvHiddenText.setText(Html.fromHtml(appTodayModel.date));
                            Log.e(TAG,"text from html >>>>>>>>>>>>>> \n\n "+tvHiddenText.getText().toString()+"\n\n");
                            // The date field holds HTML, so it is rendered into the hidden
                            // TextView to get plain text before parsing and then cleared.
                            // Consecutive items with the same parsed day share one header: days 5,
                            // 5, 6 give isShowHeader 1, 0, 1.
                            if(tvHiddenText.getText().toString().trim().length() != 0){
                                cur_date = getDateByGivenGate(tvHiddenText.getText().toString().trim());
                            }else{
                                cur_date = -2;
                            }
                            tvHiddenText.setText("");
                            // An empty date never shows a header and leaves pre_date unchanged, so
                            // the next dated item is still compared with the last dated one. An
                            // unparseable date yields 0, which is compared like any other day.
                            if(cur_date != -2) {
                                if (pre_date != cur_date) {
                                    appTodayModel.isShowHeader = "1";
                                    pre_date = cur_date;
                                } else if(pre_date == cur_date) {
                                    appTodayModel.isShowHeader = "0";
                                }
                            }else if(cur_date == -2){
                                Log.e(TAG, "current day is -2");
                                appTodayModel.isShowHeader = "0";
                            }
                            arrayList.add(appTodayModel);
                        }

                        try {
                            // The host activity's week label comes from the first item's date
                            // only, so an empty response leaves the previous label in place.
                            if (arrayList.size() != 0) {
                                if (arrayList.get(0).date != null) {
                                    String date = String.valueOf(Html.fromHtml(arrayList.get(0).date));
                                    HomeActivity.tv_week.setText("<  Week of " + CommonUtils.weekFirstDay(date) + "  >");
                                    Log.e(TAG, "Week of " + HomeActivity.tv_week.getText().toString());
                                }
                            }

                            // A new adapter is built for each response, replacing the previous
                            // week's list. setEmptyView shows tvEmptyView when it has no rows.
                            adapter = new EducationalStickyAdapter(mContext, arrayList);
                            lv_home.setAdapter(adapter);
                            lv_home.setEmptyView(tvEmptyView);
                            lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The tapped item is read from the arrayList field by position
                                    // i at tap time. The details fragment replaces content_frame
                                    // and is added to the back stack, so Back returns to this
                                    // list.
                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                                            .beginTransaction();
                                    Fragment fragment = new DetailsOfPresentationFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("NAME", arrayList.get(i).full_name);
                                    bundle.putString("DATE", arrayList.get(i).date);
                                    bundle.putString("TIME", arrayList.get(i).time);
                                    bundle.putString("TITLE", arrayList.get(i).staff_title);
                                    bundle.putString("PROGRAM", "Educational Program");
                                    bundle.putString("DETAILS", arrayList.get(i).details);
                                    bundle.putString("STATUS", arrayList.get(i).status);
                                    bundle.putString("PICTURE", arrayList.get(i).staff_pic);
                                    bundle.putString("FILEATTACHED", arrayList.get(i).file_attached);
                                    fragment.setArguments(bundle);
                                    fragmentTransaction.replace(R.id.content_frame, fragment);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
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

    // Reads the day number from the first word after a comma in the date text; 0 if it can't be parsed
    public int getDateByGivenGate(String dateText){
        // return_number stays 0 when no word parses, and a failed parse also sets it back to 0.
        int return_number = 0;
        String return_day = "", day_word = "";
        StringTokenizer stringTokenizerOne = new StringTokenizer(dateText, ",");
        // Tokens are taken in pairs, and each pair with a non-empty second token overwrites the
        // result, so the last such pair decides. "a, 12 b" gives 12. "a, 12 b, c" also gives 12,
        // because "c" has no partner and leaves the value alone. "a, 12 b, c, d" gives 0, because
        // "d" fails to parse.
        while (stringTokenizerOne.hasMoreTokens()){
            day_word = stringTokenizerOne.nextToken();
            day_word = stringTokenizerOne.hasMoreTokens() ? stringTokenizerOne.nextToken() : "";
            // Only the first space-separated word of the paired token is parsed, so "12 b" yields
            // 12. A text with no comma leaves the paired token empty and returns 0.
            StringTokenizer stringTokenizerTwo = new StringTokenizer(day_word.trim(), " ");
            if(stringTokenizerTwo.hasMoreTokens()){
                return_day = stringTokenizerTwo.nextToken();
                try {
                    return_number = Integer.parseInt(return_day);
                }catch(Exception ex){
                    ex.printStackTrace();
                    return_number = 0;
                }
                Log.e(TAG,"return number : >>>>"+return_day);
            }
        }
        return return_number;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
