/*
 * Shows one week of educational program entries in a list with sticky headers, fetched from a web
 * service as a JSON array. Every swipe or refresh ends in callAppEducationApi, which appends the
 * query string held in arg to UrlConstants.APP_EDUCATION. The callback turns the response into
 * AppTodayModel items, marks the first item of each day for a header, and sets
 * HomeActivity.tv_week. The swipe handlers move the week window by changing counter and arg, and
 * record swipeDirection. When a response has no items, the week label is moved instead from the
 * kept date and timestamp fields. The preference PREF_IS_CALENDER picks the window's anchor: the
 * literal "Monday", or the date in CalendarAdapter.dateNew.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.adapters.EducationalStickyAdapter;
import com.ralrinia.calander.CalendarAdapter;
import com.ralrinia.constants.AppConstants;
import com.ralrinia.interfaces.RelativeLayoutTouchListener;
import com.ralrinia.listeners.DrawerListener;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.sticky.StickyListHeadersListView;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.utils.OnSwipeTouchListener;
import com.ralrinia.utils.SwipeLinearLayout;
import com.ralrinia.utils.TimeStampFormatter;
import com.ralrinia.webservices.UrlConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the listener methods, the click, item and header ones have empty bodies. setMenuItem and the
 * two swipe callbacks do the work, and the swipe callbacks fire for llSwipeLayout.
 */
public class EducationalProgramStickyFragment extends Fragment implements View.OnClickListener, DrawerListener, AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener, SwipeLinearLayout.OnSwipeListener {

    /**
     * Root view inflated in onCreateView; findIds looks up the fragment's own widgets in it, so it
     * must be set before findIds runs.
     */
    private View view;
    private TextView tv_header;
    /**
     * The week tab and the education, clinics, on-calls and teams tabs are found in the activity's
     * layout, not this fragment's. findIds colours the education tab blue and the rest grey.
     */
    private LinearLayout ll_week, ll_education, ll_clinics, ll_oncalls, ll_teams, ll_navigation;
    private ImageView iv_calander;
    private LinearLayout llFooterTab;
    /**
     * Set in onAttach(Context) before onCreateView, which needs it for the preference reads and
     * online checks.
     */
    private Context mContext;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Gets a new EducationalStickyAdapter on each parsed response.
     */
    private StickyListHeadersListView lv_home;
    private EducationalStickyAdapter adapter;
    /**
     * Replaced by a new list on each response that parses. The item click listener reads this
     * field at click time, so it indexes whatever list the field holds then.
     */
    private ArrayList<AppTodayModel> arrayList;
    /**
     * Holds the first item's date text from the last non-empty response, or the date shown after
     * an empty one. It is kept between calls so an empty response can step from the week last
     * shown.
     */
    String date = "";
    /**
     * Scratch view for turning the HTML in each item's date into plain text; it is cleared after
     * each item.
     */
    private TextView tvHiddenText;
    /**
     * Set as the list's empty view, and given a swipe touch listener so swipes still change week
     * when no items are shown.
     */
    private TextView tvEmptyView;
    private SwipeLinearLayout llSwipeLayout;
    private String TAG = EducationalProgramStickyFragment.class.getSimpleName();
    /**
     * Query string appended to the service URL. When it is empty the base URL is requested with no
     * window arguments.
     */
    private String arg = "";
    /**
     * Week offset used to build arg. It is the end of the requested window.
     */
    private int counter = 0;
    /**
     * Seconds since the epoch for the date last shown; an empty response moves it by a week before
     * formatting it back into date.
     */
    private long timestamp = 0;
    /**
     * Last swipe direction, "left" or "right", or "" once its week is shown. It is used only when
     * a response has no items.
     */
    private String swipeDirection = "";

    /**
     * Touch listener for the empty view in Monday mode. A left-to-right swipe steps back one week,
     * and a right-to-left swipe steps forward one week. Both fall back to the default request (arg
     * "", counter 0) at the current week.
     */
    RelativeLayoutTouchListener mTouchListener = new RelativeLayoutTouchListener(mContext) {

        public void onLeftToRightSwipe() {
            super.onLeftToRightSwipe();
            swipeDirection = "right";
            // Example: with counter 2, counter becomes 1 and arg becomes
            // "Monday+0week--Monday+1week". The next right swipe matches that string and takes the
            // else branch.
            if (!arg.equalsIgnoreCase("?args[0]=Monday+0week--Monday+1week")) {

                counter = counter - 1;
                arg = "?args[0]=Monday+" + String.valueOf(counter - 1) + "week--Monday+" + String.valueOf(counter) + "week";
                if (CommonUtils.isOnline(mContext)) {
                    callAppEducationApi();

                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

                }
            } else {
                // Instead of asking for "Monday+-1week--Monday+0week", the default request is
                // sent.
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppEducationApi();

                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

                }
            }

        }

        public void onRightToLeftSwipe() {
            super.onRightToLeftSwipe();

            swipeDirection = "left";

            // The window is built from the old counter before it is incremented, so counter ends
            // as the window's end.
            arg = "?args[0]=Monday+" + String.valueOf(counter) + "week--Monday+" + String.valueOf(counter + 1) + "week";
            // Only counter -1 produces this string; that swipe reloads the default request and
            // leaves counter 0 rather than moving to the Monday+0week window.
            if (arg.equalsIgnoreCase("?args[0]=Monday+-1week--Monday+0week")) {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppEducationApi();

                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

                }
            } else {
                counter = counter + 1;
                if (CommonUtils.isOnline(mContext)) {
                    callAppEducationApi();

                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

                }
            }


        }
    };

    /**
     * Touch listener for the empty view in calendar mode. It has the same arithmetic as
     * mTouchListener but anchors the window at CalendarAdapter.dateNew and has no reset branch.
     */
    RelativeLayoutTouchListener mTouchListenerNew = new RelativeLayoutTouchListener(mContext) {

        public void onLeftToRightSwipe() {
            super.onLeftToRightSwipe();
            swipeDirection = "right";

            // Decrement comes first so the window is counter-1..counter. Example: counter 1
            // becomes 0 and asks for dateNew+-1week--dateNew+0week.
            counter = counter - 1;
            arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter - 1) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week";
            if (CommonUtils.isOnline(mContext)) {
                callAppEducationApi();

            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

            }


        }

        public void onRightToLeftSwipe() {
            super.onRightToLeftSwipe();

            swipeDirection = "left";

            arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week";
            // Incremented after arg is built; counter 0 asks for dateNew+0week--dateNew+1week and
            // becomes 1.
            counter = counter + 1;
            if (CommonUtils.isOnline(mContext)) {
                callAppEducationApi();

            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

            }


        }
    };

    /**
     * Gesture listener with the same week stepping and reset rules as mTouchListener, but driven
     * by OnSwipeTouchListener's callbacks.
     */
    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {

        @Override
        public void onSwipeRight() {
            swipeDirection = "right";

            // Matching the current-week window sends the default request instead of stepping back
            // past it.
            if (!arg.equalsIgnoreCase("?args[0]=Monday+0week--Monday+1week")) {

                counter = counter - 1;
                arg = "?args[0]=Monday+" + String.valueOf(counter - 1) + "week--Monday+" + String.valueOf(counter) + "week";
                if (CommonUtils.isOnline(mContext)) {
                    callAppEducationApi();

                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

                }
            } else {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppEducationApi();

                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

                }
            }
        }

        @Override
        public void onSwipeLeft() {
            swipeDirection = "left";

            arg = "?args[0]=Monday+" + String.valueOf(counter) + "week--Monday+" + String.valueOf(counter + 1) + "week";
            // Counter -1 would request the previous week up to now; the default request is sent
            // and counter reset to 0.
            if (arg.equalsIgnoreCase("?args[0]=Monday+-1week--Monday+0week")) {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppEducationApi();

                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

                }
            } else {
                counter = counter + 1;
                if (CommonUtils.isOnline(mContext)) {
                    callAppEducationApi();

                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

                }
            }

        }

        // Vertical swipes do not change the week.
        @Override
        public void onSwipeBottom() {

        }

        @Override
        public void onSwipeTop() {

        }
    };

    /**
     * Calendar-mode counterpart of onSwipeTouchListener, anchored at CalendarAdapter.dateNew with
     * no reset branch.
     */
    OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {

        @Override
        public void onSwipeRight() {
            swipeDirection = "right";

            counter = counter - 1;
            // Same as mTouchListenerNew: decrement first, then build counter-1..counter.
            arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter - 1) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week";
            if (CommonUtils.isOnline(mContext)) {
                callAppEducationApi();

            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

            }
        }

        @Override
        public void onSwipeLeft() {
            swipeDirection = "left";

            // Window uses the old counter, then counter moves to its end.
            arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week";
            counter = counter + 1;
            if (CommonUtils.isOnline(mContext)) {
                callAppEducationApi();

            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

            }
        }

        @Override
        public void onSwipeBottom() {

        }

        @Override
        public void onSwipeTop() {

        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_education_sticky, container, false);
        // Swaps the sliding drawer to the education layout and then, below, disables sliding while
        // this screen is shown.
        HomeActivity.menu.setMenu(R.layout.drawer_education);
        // Runs before any request so the progress dialog, list and views the callback touches are
        // already found.
        findIds();
        CommonUtils.setEducationIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);
        // Calendar mode starts at the window dateNew+0week--dateNew+1week and leaves counter at 1,
        // its end. Otherwise counter is 0 and arg is empty, so the default request is sent.
        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
            counter = 0;
            arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week";
            counter = counter + 1;
            if (CommonUtils.isOnline(mContext)) {
                callAppEducationApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

            }
        } else {
            counter = 0;
            arg = "";
            if (CommonUtils.isOnline(mContext)) {
                callAppEducationApi();

            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

            }
        }
        // Same preference as above picks which touch listener the empty view gets, so its swipes
        // use the same anchor as the first request.
        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
            swipeListViewOnCal();
        } else {
            swipeListView();
        }

        return view;
    }


    /**
     * Needs view to be inflated and the activity's layout to hold the header, tab, navigation,
     * footer and calendar views. It sets the header title and tab colours, shows the footer and
     * calendar icon, and wires pull-to-refresh.
     */
    private void findIds() {
        lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
        llSwipeLayout = (SwipeLinearLayout) view.findViewById(R.id.llSwipeLayout);
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
        tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);
        tv_header.setText("Educational Program");

        ll_week = (LinearLayout) getActivity().findViewById(R.id.ll_week);
        ll_education = (LinearLayout) getActivity().findViewById(R.id.ll_education);
        ll_clinics = (LinearLayout) getActivity().findViewById(R.id.ll_clinics);
        ll_oncalls = (LinearLayout) getActivity().findViewById(R.id.ll_oncalls);
        ll_teams = (LinearLayout) getActivity().findViewById(R.id.ll_teams);

        ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_education.setBackgroundColor(getResources().getColor(R.color.blue));
        ll_clinics.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_oncalls.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));

        ll_navigation = (LinearLayout) getActivity().findViewById(R.id.ll_navigation);

        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        llFooterTab.setVisibility(View.VISIBLE);

        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        iv_calander.setVisibility(View.VISIBLE);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);

        // A refresh resends the current arg, so it reloads the same window and leaves counter
        // unchanged.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CommonUtils.isOnline(mContext)) {
                    callAppEducationApi();

                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
                // The request is asynchronous, so the refresh spinner is stopped as soon as it
                // starts; the progress dialog covers the wait.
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


    /**
     * No view ids are handled, so clicks do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // ll_navigation was found in findIds, which runs in onCreateView before any resume.
        ll_navigation.setVisibility(View.VISIBLE);
    }

    @Override
    public void setMenuItem(SlidingMenu menu) {
        // Reapplies the same drawer layout that onCreateView sets.
        menu.setMenu(R.layout.drawer_education);
    }

    private void swipeListView() {
        // Both setups register this fragment for swipes on llSwipeLayout; they differ only in the
        // empty view's touch listener.
        llSwipeLayout.setOnSwipeListener(this);
        tvEmptyView.setOnTouchListener(mTouchListener);
    }

    private void swipeListViewOnCal() {
        // Calendar mode: the empty view gets the dateNew-anchored listener.
        llSwipeLayout.setOnSwipeListener(this);
        tvEmptyView.setOnTouchListener(mTouchListenerNew);

    }

    /**
     * Api call for EducationApp Api
     */
    private void callAppEducationApi() {
        // One dialog per call; the callback dismisses it first, on success and failure alike.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
                mContext.getString(R.string.please_wait));

        String url = UrlConstants.APP_EDUCATION + arg;
        Log.i(TAG, ":::url:::" + url);

        // Asynchronous GET with a timeout and a JSON content-type header; the body arrives as a
        // string in onCompleted.
        Ion.with(mContext)

                .load(url)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT).addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON).asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String response) {
                        progressDialog.dismiss();
                        // Stops before touching views, resources or the activity once the fragment
                        // is no longer added.
                        if (!isAdded()) return;
                        if (response != null) {
                            Log.i(TAG, ":::url:::" + response);
                            try {
                                // The body must be a JSON array. A non-array body or a missing
                                // required key throws JSONException, which is caught and logged at
                                // the end, and the adapter is then left unchanged.
                                JSONArray jsonArray = new JSONArray(response);
                                arrayList = new ArrayList<>();
                                // Day number of the last dated item; starting at -1 makes the
                                // first dated item get a header.
                                int cmp_val = -1;

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                                    AppTodayModel appTodayModel = new AppTodayModel();
                                    // getString keys are required and abandon the whole response
                                    // if absent; the optString keys below default to an empty
                                    // string.
                                    appTodayModel.staff_pic = jsonobject.getString("staff_pic");
                                    appTodayModel.staff_title = jsonobject.getString("staff_title");
                                    appTodayModel.full_name = jsonobject.getString("full_name");
                                    appTodayModel.name = jsonobject.getString("name");
                                    appTodayModel.date = jsonobject.getString("date");
                                    appTodayModel.time = jsonobject.getString("time");
                                    appTodayModel.details = jsonobject.getString("details");
                                    appTodayModel.status = jsonobject.getString("status");
                                    appTodayModel.type = jsonobject.getString("type");
                                    appTodayModel.work_email = jsonobject.optString("work email");
                                    appTodayModel.position_type = jsonobject.optString("position type");
                                    appTodayModel.staff_information = jsonobject.optString("staff information");
                                    appTodayModel.staff_picture = jsonobject.optString("staff picture");
                                    appTodayModel.speciality = jsonobject.optString("speciality");
                                    appTodayModel.team = jsonobject.optString("team");
                                    appTodayModel.work_email = jsonobject.optString("work email");
                                    appTodayModel.mobile_number = jsonobject.optString("mobile number");
                                    appTodayModel.location = jsonobject.optString("location");
                                    appTodayModel.file_attached = jsonobject.getString("file_attached");

                                    // The date text may hold HTML; rendering it in the hidden view
                                    // gives the plain text that the day parser needs.
                                    tvHiddenText.setText(Html.fromHtml(appTodayModel.date));
                                    Log.e(TAG, "text from html >>>>>>>>>>>>>> \n\n " + tvHiddenText.getText().toString() + "\n\n");
                                    int current_day;
                                    if (tvHiddenText.getText().toString().trim().length() != 0) {
                                        current_day = getDateByGivenGate(tvHiddenText.getText().toString().trim());
                                    } else {
                                        // -2 marks a blank date; such items never get a header and
                                        // leave cmp_val as it was.
                                        current_day = -2;
                                    }

                                    tvHiddenText.setText("");
                                    // show a section header only when the day changes
                                    if (current_day != -2) {
                                        // Items are compared only with the previous dated item.
                                        // Example: day numbers 6, 6, 7 give "1", "0", "1".
                                        if (cmp_val != current_day) {
                                            cmp_val = current_day;
                                            appTodayModel.isShowHeader = "1";
                                        } else if (cmp_val == current_day) {
                                            cmp_val = current_day;
                                            appTodayModel.isShowHeader = "0";
                                        }
                                    } else {
                                        Log.e(TAG, "current day is -2");
                                        appTodayModel.isShowHeader = "0";
                                    }

                                    arrayList.add(appTodayModel);
                                }


                                if (arrayList.size() > 0) {
                                    // The week label and timestamp come from the first item,
                                    // parsed as "EEEE, dd MMMM yyyy". If the parse fails, cal
                                    // keeps the current time from Calendar.getInstance, so
                                    // timestamp becomes now.
                                    date = String.valueOf(Html.fromHtml(arrayList.get(0).date));
                                    HomeActivity.tv_week.setText("<  Week of " + CommonUtils.weekFirstDay(date) + "  >");
                                    Log.e(TAG, "Week of " + HomeActivity.tv_week.getText().toString());
                                    Calendar cal = Calendar.getInstance();
                                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy");
                                    try {
                                        cal.setTime(sdf.parse(date));
                                    } catch (ParseException ex) {
                                        ex.printStackTrace();
                                    }
                                    timestamp = cal.getTimeInMillis() / 1000;
                                } else {
                                    // Coming from the calendar clears the kept date, so the step
                                    // below starts from CalendarAdapter.dateNew rather than the
                                    // week shown before.
                                    if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.IS_FROM_CALENDER)) {
                                        CommonUtils.savePreferencesBoolean(mContext, AppConstants.IS_FROM_CALENDER, false);
                                        date = "";
                                    }
                                    if (TextUtils.isEmpty(date)) {
                                        // With no kept date, dateNew is read as yyyyMMdd; a parse
                                        // failure again leaves the current time.
                                        date = CalendarAdapter.dateNew;
                                        Calendar cal = Calendar.getInstance();
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                        try {
                                            cal.setTime(sdf.parse(date));
                                        } catch (ParseException ex) {
                                            ex.printStackTrace();
                                        }
                                        timestamp = cal.getTimeInMillis() / 1000;
                                    }

                                    // move the shown week by one week (in seconds) in the swipe direction
                                    if (swipeDirection.equalsIgnoreCase("right")) {
                                        // 604800 is 7 × 86400. Example: a right swipe moves
                                        // timestamp T to T - 604800, so the label shows the
                                        // previous week's first day.
                                        timestamp = timestamp - 604800L;
                                    } else if (swipeDirection.equalsIgnoreCase("left")) {
                                        timestamp = timestamp + 604800L;
                                    }
                                    // Writing the shifted value back into date lets consecutive
                                    // empty weeks each move the label one more week.
                                    date = TimeStampFormatter.getValueFromTS(String.valueOf(timestamp), "EEEE, dd MMMM yyyy");
                                    HomeActivity.tv_week.setText("<  Week of " + CommonUtils.weekFirstDay(date) + "  >");
                                    Log.e(TAG, "Week of " + HomeActivity.tv_week.getText().toString());
                                }
                                // Cleared so a later refresh with no items does not shift the week
                                // again.
                                swipeDirection = "";

                                adapter = new EducationalStickyAdapter(mContext, arrayList);
                                lv_home.setAdapter(adapter);
                                // When the list is empty, tvEmptyView is shown, and its touch
                                // listener takes over week swipes.
                                lv_home.setEmptyView(tvEmptyView);
                                lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Opens the details screen in content_frame with the
                                        // tapped item's fields; adding to the back stack lets back
                                        // return to this list.
                                        FragmentTransaction fragmentTransaction =
                                                getActivity().getSupportFragmentManager().beginTransaction();
                                        Fragment fragment = new DetailsOfPresentationFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("NAME", arrayList.get(position).full_name);
                                        bundle.putString("TITLE", arrayList.get(position).staff_title);
                                        bundle.putString("DATE", arrayList.get(position).date);
                                        bundle.putString("TIME", arrayList.get(position).time);
                                        bundle.putString("PROGRAM", "Educational Program");
                                        bundle.putString("DETAILS", arrayList.get(position).details);
                                        bundle.putString("STATUS", arrayList.get(position).status);
                                        bundle.putString("PICTURE", arrayList.get(position).staff_pic);
                                        bundle.putString("FILEATTACHED", arrayList.get(position).file_attached);
                                        fragment.setArguments(bundle);
                                        fragmentTransaction.replace(R.id.content_frame, fragment);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                });

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        } else {
                            // A failed request shows a toast; a null response with no exception
                            // shows nothing and leaves the list as it was.
                            if (e != null) {
                                e.printStackTrace();
                                CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
                            }
                        }
                    }
                });

    }

    /**
     * Expects text of the form "Weekday, dd Month yyyy" and returns the day number. For example,
     * "Tuesday, 07 March" gives 7. Text with no comma after the weekday gives 0.
     */
    public int getDateByGivenGate(String dateText) {
        // Each pass takes two tokens, the text before a comma and the text after. With more
        // commas, later pairs overwrite returnNum.
        StringTokenizer defaultTokenizer = new StringTokenizer(dateText, ",");
        int returnNum = 0;
        while (defaultTokenizer.hasMoreTokens()) {
            // skip the weekday name, the day number follows the comma
            defaultTokenizer.nextToken();
            // Without text after the comma the inner tokenizer is empty and returnNum stays 0.
            String dateString = defaultTokenizer.hasMoreTokens() ? defaultTokenizer.nextToken() : "";
            StringTokenizer dayTokenizer = new StringTokenizer(dateString.trim(), " ");

            if (dayTokenizer.hasMoreTokens()) {
                String numString = dayTokenizer.nextToken();
                try {
                    // A first word that is not a number is caught and gives 0.
                    returnNum = Integer.parseInt(numString);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    returnNum = 0;
                }
                Log.e(TAG, "return number : >>>>" + numString);
            }
        }


        return returnNum;
    }

    /**
     * Sticky header changes need no action here.
     */
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

    }

    /**
     * Header offset changes are ignored.
     */
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {

    }

    /**
     * Item clicks are handled by the listener set in callAppEducationApi, so this one does
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

    }

    /**
     * Header clicks do nothing.
     */
    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header,
                              int itemPosition, long headerId, boolean currentlySticky) {

    }

    @Override
    public void onSwipeLeft() {
        // The calendar branch matches mTouchListenerNew's forward step.
        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
            swipeDirection = "left";

            arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week";
            counter = counter + 1;
            if (CommonUtils.isOnline(mContext)) {
                callAppEducationApi();

            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

            }
        } else {
            swipeDirection = "left";
            // The window runs from counter to counter+1, then counter becomes its end. For
            // example, counter 0 asks for "Monday+0week--Monday+1week" and becomes 1.
            arg = "?args[0]=Monday+" + String.valueOf(counter) + "week--Monday+" + String.valueOf(counter + 1) + "week";
            // Unlike the touch listeners, this branch has no reset, so counter -1 asks for
            // "Monday+-1week--Monday+0week" and becomes 0.
            counter = counter + 1;
            if (CommonUtils.isOnline(mContext)) {
                callAppEducationApi();

            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

    }

    /**
     * Counter is decremented before the window is built, so it stays the window's end.
     */
    @Override
    public void onSwipeRight() {
        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
            swipeDirection = "right";

            // Example: counter 1 becomes 0 and asks for dateNew+-1week--dateNew+0week.
            counter = counter - 1;
            arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter - 1) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week";
            if (CommonUtils.isOnline(mContext)) {
                callAppEducationApi();

            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

            }
        } else {
            swipeDirection = "right";
            // There is no reset to the default request here, so counter can keep going below 0.
            counter = counter - 1;
            // For example, counter 1 becomes 0 and asks for "Monday+-1week--Monday+0week".
            arg = "?args[0]=Monday+" + String.valueOf(counter - 1) + "week--Monday+" + String.valueOf(counter) + "week";
            if (CommonUtils.isOnline(mContext)) {
                callAppEducationApi();

            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

    }
}
