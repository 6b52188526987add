/*
 * Shows one week of medical team assignments in a sticky-header list and lets the user move
 * between weeks by swiping. The query suffix in arg is rebuilt from counter on each swipe, either
 * around CalendarAdapter.dateNew when PREF_IS_CALENDER is set or around "Monday" otherwise, and is
 * then appended to the teams URL. callAppMedicalTeamApi parses the rows, marks where a new day
 * starts so the adapter can draw headers, and writes the shared "Week of" label in HomeActivity.
 * When a week comes back empty, that label comes from the stored timestamp, shifted by the last
 * swipe direction. Pull-to-refresh loads the color states first and then reloads the teams.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.adapters.TeamsStickyAdapter;
import com.ralrinia.calander.CalendarAdapter;
import com.ralrinia.constants.AppConstants;
import com.ralrinia.listeners.DrawerListener;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.models.ColorModel;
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
 * Implementing SwipeLinearLayout.OnSwipeListener lets llSwipeLayout route swipes to onSwipeLeft
 * and onSwipeRight, and DrawerListener lets the host ask this fragment to put back its drawer
 * layout.
 */
public class MedicalTeamsFragment extends Fragment implements View.OnClickListener, DrawerListener, SwipeLinearLayout.OnSwipeListener {

    /**
     * These layouts belong to the host activity, not to this fragment's view, so findIds looks
     * them up through getActivity().
     */
    private LinearLayout llFooterTab, ll_navigation, ll_week, ll_education, ll_clinics, ll_oncalls, ll_teams;

    private Context mContext;
    /**
     * Rebuilt from scratch on each successful load and handed to a new adapter.
     */
    private ArrayList<AppTodayModel> arrayList;
    /**
     * Filled by callAppColorActivityApi, one entry per color row.
     */
    private ArrayList<ColorModel> colorList;
    private SwipeLinearLayout llSwipeLayout;
    private StickyListHeadersListView lv_home;
    private TeamsStickyAdapter adapter;
    private View view;
    private ImageView iv_calander;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tv_header, tvEmptyView, tvHiddenText;
    /**
     * Text of the shown week's date in "EEEE, dd MMMM yyyy" form after a load. While it is empty,
     * an empty week rebuilds timestamp from CalendarAdapter.dateNew instead of stepping on from
     * the last week.
     */
    String date = "";
    private String TAG = MedicalOPDFragment.class.getSimpleName();

    /**
     * Query suffix appended to UrlConstants.APP_TEAMS; an empty string asks the server for its
     * default week.
     */
    private String arg = "";
    /**
     * Week offset of the end of the range in arg, in both modes; for example it is 1 when arg
     * covers +0week to +1week.
     */
    private int counter = 0;
    /**
     * Seconds since the epoch for the shown week's date. It is kept across loads, so several empty
     * weeks in a row keep stepping on from the last label.
     */
    private long timestamp = 0;
    /**
     * Direction of the last swipe: "left", "right", or empty before any swipe and when the week
     * shown is loaded again.
     */
    private String swipeDirection = "";

    /**
     * Reloads with whatever arg was last built, so coming back to the fragment shows the same
     * week.
     */
    @Override
    public void onResume() {
        super.onResume();
        // ll_navigation belongs to the activity and is made visible again on each resume.
        ll_navigation.setVisibility(View.VISIBLE);
        // Cleared so that if this week is empty, its label is not shifted a second time.
        swipeDirection = "";
        if (CommonUtils.isOnline(mContext)) {
            callAppMedicalTeamApi();
        } else {
            CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
        }
    }

    /**
     * The view must be inflated and mContext set before findIds runs, because findIds reads both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_medical_terms, container, false);
        mContext = getActivity();
        findIds();
        registerListeners();
        // HomeActivity.menu is static; the teams drawer is set on it and sliding is turned off
        // while this fragment is shown.
        HomeActivity.menu.setMenu(R.layout.drawer_teams);
        CommonUtils.setTeamsIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);
        // Calendar mode starts from the picked date. With counter 0, arg becomes
        // "?args[0]=<dateNew>+0week--<dateNew>+1week", and counter then moves to 1, the end of
        // that range, which the swipe handlers build on.
        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
            counter = 0;
            arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week";
            counter++;
            if (CommonUtils.isOnline(mContext)) {
                callAppMedicalTeamApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
            // In calendar mode the empty view also takes swipes, so the user can still move on
            // when a week has no rows.
            swipeListViewOnCal();
        } else {
            // Default mode sends no args, and counter 0 stands for the server's default week.
            counter = 0;
            arg = "";
            if (CommonUtils.isOnline(mContext)) {
                callAppMedicalTeamApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
            swipeListView();
        }
        return view;
    }

    /**
     * Mixes lookups in this fragment's view with lookups in the host activity. It sets the header
     * title, highlights the Teams tab blue and the other tabs grey, and shows the footer and
     * calendar icon.
     */
    private void findIds() {
        ll_navigation = (LinearLayout) getActivity().findViewById(R.id.ll_navigation);
        llSwipeLayout = (SwipeLinearLayout) view.findViewById(R.id.llSwipeLayout);
        lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);

        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tv_header.setText("Medical Teams");

        ll_week = (LinearLayout) getActivity().findViewById(R.id.ll_week);
        ll_education = (LinearLayout) getActivity().findViewById(R.id.ll_education);
        ll_clinics = (LinearLayout) getActivity().findViewById(R.id.ll_clinics);
        ll_oncalls = (LinearLayout) getActivity().findViewById(R.id.ll_oncalls);
        ll_teams = (LinearLayout) getActivity().findViewById(R.id.ll_teams);

        ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_education.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_clinics.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_oncalls.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_teams.setBackgroundColor(getResources().getColor(R.color.blue));

        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        llFooterTab.setVisibility(View.VISIBLE);

        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);

        tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);

        iv_calander.setVisibility(View.VISIBLE);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // A refresh clears swipeDirection so an empty week's label stays put, and it goes through
        // the color request, which then reloads the teams.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CommonUtils.isOnline(mContext)) {
                    swipeDirection = "";
                    callAppColorActivityApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
                // The spinner stops at once, without waiting for the requests; the modal progress
                // dialog shows the wait instead.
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
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    private void registerListeners() {
    }

    /**
     * Default mode: only the swipe layout reports swipes, and it sends them to this fragment's
     * onSwipeLeft and onSwipeRight.
     */
    private void swipeListView() {
        llSwipeLayout.setOnSwipeListener(this);
    }

    /**
     * Calendar mode: swipes come from the swipe layout and, through onSwipeTouchListenerNew, from
     * the empty view.
     */
    private void swipeListViewOnCal() {
        llSwipeLayout.setOnSwipeListener(this);
        tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
    }

    /**
     * DrawerListener callback; it lets the host put back the teams drawer layout.
     */
    @Override
    public void setMenuItem(SlidingMenu menu) {
        menu.setMenu(R.layout.drawer_teams);
    }

    /**
     * Shows a modal dialog and sends the request asynchronously through Ion. The URL is built now,
     * so a later change to arg does not affect a request already sent.
     */
    private void callAppMedicalTeamApi() {
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        String url = UrlConstants.APP_TEAMS + arg;
        Log.i(TAG, ":::url:::" + url);
        Ion.with(mContext)
                .load(url)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Dismissed first so the dialog closes on success, network error and parse
                        // failure alike. With neither a result nor an exception, or once the user
                        // has left, nothing else happens.
                        progressDialog.dismiss();
                        if (!isAdded()) return;
                        if (result != null) {
                            try {
                                // The body must be a JSON array. A JSONException, such as a row
                                // missing any of the eight keys read below, drops the whole load
                                // and leaves the previous list and label in place.
                                JSONArray jsonArray = new JSONArray(result);
                                Log.e(" responseString ", jsonArray.toString());
                                arrayList = new ArrayList<>();
                                JSONObject object;

                                // prevDay starts at -1, so the first dated row always gets a
                                // header; -2 marks a row whose date is blank.
                                int currentDay = -1;
                                int prevDay = -1;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    object = jsonArray.getJSONObject(i);
                                    AppTodayModel appTodayModel = new AppTodayModel();
                                    appTodayModel.staff_pic = object.getString("staff_pic");
                                    appTodayModel.staff_title = object.getString("staff_title");
                                    appTodayModel.full_name = object.getString("full_name");
                                    appTodayModel.date = object.getString("date");
                                    appTodayModel.activity = object.getString("activity");
                                    appTodayModel.team = object.getString("team");
                                    appTodayModel.name = object.getString("name");
                                    appTodayModel.description = object.getString("description");

                                    //check Current date start

                                    tvHiddenText.setText(Html.fromHtml(appTodayModel.date));
                                    Log.e(TAG, "text from html >>>>>>>>>>>>>> \n\n " + tvHiddenText.getText().toString() + "\n\n");
                                    // The date field can hold HTML, so it is first rendered
                                    // through the hidden TextView to get plain text. The day
                                    // number is then read from that text.
                                    if (tvHiddenText.getText().toString().trim().length() != 0) {
                                        currentDay = getDateByGivenGate(tvHiddenText.getText().toString().trim());
                                    } else {
                                        // -2 indicates empty date
                                        currentDay = -2;
                                    }
                                    // Cleared so the hidden view does not keep this row's text.
                                    tvHiddenText.setText("");

                                    // For example, the dates "Monday, 05 March 2018", the same
                                    // date again, "" and "Tuesday, 06 March 2018" give days 5, 5,
                                    // -2 and 6, and headers "1", "0", "0" and "1". prevDay changes
                                    // only on dated rows, so a blank row does not split a day's
                                    // group.
                                    if (currentDay != -2) {
                                        if (prevDay != currentDay) {
                                            appTodayModel.isShowHeader = "1";
                                            prevDay = currentDay;
                                        } else if (prevDay == currentDay) {
                                            appTodayModel.isShowHeader = "0";
                                        }
                                    } else {
                                        Log.e(TAG, "current day is -2");
                                        appTodayModel.isShowHeader = "0";
                                    }

                                    //check Current date end


                                    Log.e(TAG, "\n\n   appTodayModel.date " + appTodayModel.date + "\n \n appTodayModel.time " + appTodayModel.time + " " + i + "\n \n");

                                    arrayList.add(appTodayModel);
                                }

                                // With rows, the first row's date sets both the label and the
                                // timestamp.
                                if (arrayList.size() > 0) {
                                    //Get Date for week of
                                    date = String.valueOf(Html.fromHtml(arrayList.get(0).date));
                                    HomeActivity.tv_week.setText("<  Week of " + CommonUtils.weekFirstDay(date) + "  >");
                                    Log.e(TAG, "Week of " + HomeActivity.tv_week.getText().toString());
                                    //Get timestamp for week
                                    Calendar c = Calendar.getInstance();
                                    // The pattern must match the row's date text. On a
                                    // ParseException, c keeps the current time, so timestamp
                                    // becomes now.
                                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy");
                                    try {
                                        c.setTime(sdf.parse(date));
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                    // Milliseconds are turned into seconds, the unit the week step
                                    // of 604800 and TimeStampFormatter are given.
                                    timestamp = c.getTimeInMillis() / 1000L;
                                } else {

                                    //-------------------------------------------------------------- On Calander Date
                                    if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.IS_FROM_CALENDER)) {
                                        CommonUtils.savePreferencesBoolean(mContext, AppConstants.IS_FROM_CALENDER, false);
                                        date = "";
                                    }
                                    //-------------------------------------------------------------- On Calander Date

                                    //Set Date on Week
                                    if (TextUtils.isEmpty(date)) {
                                        // dateNew is read as yyyyMMdd; for example, "20180305"
                                        // gives local midnight on 5 March 2018. If parsing fails,
                                        // the time is now.
                                        date = CalendarAdapter.dateNew;
                                        Calendar c = Calendar.getInstance();
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                        try {
                                            c.setTime(sdf.parse(date));
                                        } catch (ParseException e1) {
                                            e1.printStackTrace();
                                        }
                                        timestamp = c.getTimeInMillis() / 1000L;
                                    }

                                    // An empty week has no row to date it, so the label steps from
                                    // the last timestamp by 604800 s, which is 7 × 24 × 3600. It
                                    // moves back for a right swipe and forward for a left one.
                                    // Before any swipe, swipeDirection is empty and nothing shifts.
                                    if (swipeDirection.equalsIgnoreCase("right")) {
                                        timestamp -= 604800;
                                    } else if (swipeDirection.equalsIgnoreCase("left")) {
                                        timestamp += 604800;
                                    }
                                    // date gets the shifted week, so the next empty load finds it
                                    // set and keeps stepping from timestamp. For example, from
                                    // Monday 05 March 2018, two left swipes onto empty weeks label
                                    // 12 March and then 19 March.
                                    date = TimeStampFormatter.getValueFromTS(String.valueOf(timestamp), "EEEE, dd MMMM yyyy");

                                    HomeActivity.tv_week.setText("<  Week of " + CommonUtils.weekFirstDay(date) + "  >");
                                    Log.e(TAG, "Week of " + HomeActivity.tv_week.getText().toString());
                                }
                                // A new adapter is built on each load; with an empty list, the
                                // list shows tvEmptyView instead.
                                adapter = new TeamsStickyAdapter(getActivity(), arrayList);
                                lv_home.setAdapter(adapter);
                                lv_home.setEmptyView(tvEmptyView);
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
     * Each row adds a color and an activity. callAppMedicalTeamApi runs only after the whole array
     * has parsed, so a network or parse failure here also skips the team reload.
     */
    private void callAppColorActivityApi() {
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        String url = UrlConstants.APP_COLOR_STATE;
        Log.i(TAG, ":::url:::" + url);
        Ion.with(mContext)
                .load(url)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressDialog.dismiss();
                        if (!isAdded()) return;
                        if (result != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                colorList = new ArrayList<>();
                                Log.e("tag", jsonArray.toString());
                                JSONObject object;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    object = jsonArray.getJSONObject(i);
                                    ColorModel colorModel = new ColorModel();
                                    colorModel.color = object.getString("color");
                                    colorModel.activity = object.getString("activity");
                                    colorList.add(colorModel);
                                }
                                callAppMedicalTeamApi();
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

    // Returns the day-of-month number that follows the comma in a text like "Monday, 05 March 2018"
    public int getDateByGivenGate(String text) {

        // Tokens are taken in pairs around the commas; for "Monday, 05 March 2018" the pair is
        // "Monday" and " 05 March 2018", whose first word "05" gives 5. With more commas, the last
        // pair that parses wins, so "A, 3 x, B, 7 y" gives 7. Text with no comma returns 0.
        int returnNumber = 0;
        StringTokenizer t = new StringTokenizer(text, ",");
        while (t.hasMoreTokens()) {
            String dayName = t.nextToken();
            // A trailing token with no partner ends the loop and keeps the number already found.
            if (!t.hasMoreTokens()) break;
            String dayNumber = t.nextToken();
            StringTokenizer t2 = new StringTokenizer(dayNumber.trim(), " ");
            if (t2.hasMoreTokens()) {

                String data = t2.nextToken();
                try {
                    returnNumber = Integer.parseInt(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A non-numeric first word gives 0, which the header logic treats as a real
                    // day. Nonblank rows without a day number therefore group together.
                    returnNumber = 0;
                }
                Log.e(TAG, "return number : >>>>" + data);
            }
        }
        return returnNumber;
    }

    @Override
    public void onSwipeLeft() {
        // In calendar mode, counter is the end of the shown range and becomes the start of the
        // next one. After onCreateView it is 1, so a left swipe requests
        // dateNew+1week--dateNew+2week and leaves counter at 2.
        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
            swipeDirection = "left";
            arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week";
            counter++;
            if (CommonUtils.isOnline(mContext)) {
                callAppMedicalTeamApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        } else {
            swipeDirection = "left";
            // In default mode, counter holds the range end too, and 0 is the portal's default
            // week (Monday-1week--Monday+0week). From 0, a left swipe requests
            // Monday+0week--Monday+1week.
            counter++;
            arg = "?args[0]=" + "Monday+" + String.valueOf(counter - 1) + "week--" + "Monday+" + String.valueOf(counter) + "week";
            if (CommonUtils.isOnline(mContext)) {
                callAppMedicalTeamApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }
    }

    @Override
    public void onSwipeRight() {
        // From counter 2 (showing +1 to +2), a right swipe moves counter to 1 and requests
        // dateNew+0week--dateNew+1week. Going further gives negative offsets such as "+-1week".
        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
            swipeDirection = "right";
            counter--;
            arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter - 1) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week";
            if (CommonUtils.isOnline(mContext)) {
                callAppMedicalTeamApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        } else {
            swipeDirection = "right";
            // Decrementing first keeps counter as the range end, so counter 0 requests
            // Monday+-1week--Monday+0week.
            counter--;
            arg = "?args[0]=" + "Monday+" + String.valueOf(counter - 1) + "week--" + "Monday+" + String.valueOf(counter) + "week";
            if (CommonUtils.isOnline(mContext)) {
                callAppMedicalTeamApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }
    }

    /**
     * Attached to tvEmptyView in calendar mode. It repeats the calendar steps of onSwipeLeft and
     * onSwipeRight without checking PREF_IS_CALENDER, and shares arg and counter with them, so
     * swipes on the list and on the empty view stay in step. Vertical swipes do nothing.
     */
    OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {
        public void onSwipeTop() {
        }

        public void onSwipeRight() {
            swipeDirection = "right";
            counter--;
            arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter - 1) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week";
            if (CommonUtils.isOnline(mContext)) {
                callAppMedicalTeamApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        public void onSwipeLeft() {
            swipeDirection = "left";
            arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter
            ) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week";
            counter++;
            if (CommonUtils.isOnline(mContext)) {
                callAppMedicalTeamApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        public void onSwipeBottom() {
        }

    };

    /**
     * A default-mode variant in which the range Monday-1week--Monday+0week is requested as the
     * empty arg, the server's default week. Vertical swipes do nothing.
     */
    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {
        public void onSwipeTop() {
        }

        public void onSwipeRight() {
            swipeDirection = "right";
            // When showing +0 to +1 (counter 1), a right swipe goes to the empty arg with counter
            // 0, instead of requesting Monday+-1week--Monday+0week.
            if (!arg.equalsIgnoreCase("?args[0]=Monday+0week--Monday+1week")) {
                counter--;
                arg = "?args[0]=" + "Monday+" + String.valueOf(counter - 1) + "week--" + "Monday+" + String.valueOf(counter) + "week";
                if (CommonUtils.isOnline(mContext)) {
                    callAppMedicalTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            } else {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppMedicalTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }
        }

        public void onSwipeLeft() {
            swipeDirection = "left";
            arg = "?args[0]=Monday+" + String.valueOf(counter) + "week--Monday+" + String.valueOf(counter + 1) + "week";
            // From counter -1, the built range is -1 to 0, so it is swapped for the empty arg and
            // counter is set to 0 directly, rather than incremented.
            if (arg.equalsIgnoreCase("?args[0]=Monday+-1week--Monday+0week")) {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppMedicalTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            } else {
                counter++;
                if (CommonUtils.isOnline(mContext)) {
                    callAppMedicalTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }
        }

        public void onSwipeBottom() {
        }

    };
}
