/*
 * Fetches a week of clinic appointments from a web service and shows them in a sticky-header list.
 * The first row of each day gets a header, and swiping the list moves between weeks. onCreateView
 * wires views owned by the hosting activity through findIds, then reads a preference to pick
 * calendar mode or default mode. Calendar mode builds week ranges from CalendarAdapter.dateNew,
 * and default mode builds them from "Monday". Both modes share the arg and counter fields: swipe
 * handlers rewrite them, then call callAppMedicalOpdApi, which puts arg into the request URL and
 * rebuilds the list from the JSON reply. getDateByGivenGate takes the day of month from each row's
 * date so the list can tell where one day ends and the next begins.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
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
import com.ralrinia.adapters.SubClinicStickyAdapter;
import com.ralrinia.calander.CalendarAdapter;
import com.ralrinia.constants.AppConstants;
import com.ralrinia.listeners.DrawerListener;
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


/**
 * The activity's drawer calls back into this class through DrawerListener; the class also handles
 * clicks and swipes.
 */
public class MedicalOPDFragment extends Fragment implements View.OnClickListener, DrawerListener {

    private View view;
    private TextView tv_header;
    private LinearLayout llFooterTab;
    private Context mContext;
    private String TAG = MedicalOPDFragment.class.getSimpleName();
    private StickyListHeadersListView lv_home;
    private LinearLayout ll_week, ll_education, ll_clinics, ll_oncalls, ll_teams;
    private ArrayList<AppTodayModel> arrayList;
    private SubClinicStickyAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout ll_navigation;
    /**
     * Query fragment placed before the fixed args[1] parameter; while it is empty, no args[0] is
     * sent at all.
     */
    private String arg = "";
    /**
     * Week offset used to build the next range. In calendar mode it starts at 1 once onCreateView
     * has requested weeks +0 to +1, so the next left swipe asks for +1 to +2.
     */
    private int counter = 0;
    private ImageView iv_calander;
    /**
     * tvHiddenText is never shown; it only turns each row's HTML date into plain text. tvEmptyView
     * appears when the list has no rows.
     */
    private TextView tvHiddenText, tvEmptyView;

    @Override
    public void onResume() {
        super.onResume();
        // ll_navigation belongs to the activity and is looked up in findIds during onCreateView,
        // which runs before onResume. This shows the bar again each time the fragment returns to
        // the foreground.
        ll_navigation.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_education_sticky,
                container, false);
        mContext = getActivity();
        findIds();

        // HomeActivity.menu is static and must already exist when this fragment is created; the
        // clinic drawer layout goes in and sliding is turned off.
        HomeActivity.menu.setMenu(R.layout.drawer_clinic);
        CommonUtils.setClinicIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);

        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
            counter = 0;
            // Builds "args[0]=<dateNew>+0week--<dateNew>+1week&" and then moves counter to 1,
            // matching the state onSwipeLeft of the calendar listener expects.
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week&";
            counter++;
            if (CommonUtils.isOnline(mContext))
                callAppMedicalOpdApi();
            else
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            // Calendar mode gets the listener that never resets to an empty arg; default mode
            // below gets the one that does.
            swipeListViewOnCal();
        } else {
            counter = 0;
            // An empty arg means the first request carries only args[1].
            arg = "";
            if (CommonUtils.isOnline(mContext))
                callAppMedicalOpdApi();
            else
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            swipeListView();
        }
        return view;
    }

    private void findIds() {
        lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
        tv_header.setText("Medical OPD");
        ll_week = (LinearLayout) getActivity().findViewById(R.id.ll_week);
        ll_education = (LinearLayout) getActivity().findViewById(R.id.ll_education);
        ll_clinics = (LinearLayout) getActivity().findViewById(R.id.ll_clinics);
        ll_oncalls = (LinearLayout) getActivity().findViewById(R.id.ll_oncalls);
        ll_teams = (LinearLayout) getActivity().findViewById(R.id.ll_teams);
        ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_education.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_clinics.setBackgroundColor(getResources().getColor(R.color.blue));
        ll_oncalls.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_navigation = (LinearLayout) getActivity().findViewById(R.id.ll_navigation);
        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        llFooterTab.setVisibility(View.VISIBLE);
        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        iv_calander.setVisibility(View.VISIBLE);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull-to-refresh reuses the current arg and counter, so the same week is
                // fetched again.
                if (CommonUtils.isOnline(mContext))
                    callAppMedicalOpdApi();
                else
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

                // Turned off at once because callAppMedicalOpdApi shows its own progress dialog
                // while the request runs.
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
        v.getId();
    }

    /**
     * Default-mode swipe handler. Week ranges are relative to "Monday", and the empty arg counts
     * as the current week.
     */
    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {
        @Override
        public void onSwipeBottom() {
        }

        @Override
        public void onSwipeLeft() {
            // Example: after one right swipe from the start, counter is -1, so this builds
            // "Monday+-1week--Monday+0week&". That matches the check below and resets to the empty
            // arg with counter 0. From the start, counter 0 requests +0 to +1 and then becomes 1.
            arg = "args[0]=Monday+" + String.valueOf(counter) + "week--Monday+" + String.valueOf(counter + 1) + "week&";
            if (arg.equalsIgnoreCase("args[0]=Monday+-1week--Monday+0week&")) {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext))
                    callAppMedicalOpdApi();
                else
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            } else {
                counter++;
                if (CommonUtils.isOnline(mContext))
                    callAppMedicalOpdApi();
                else
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        @Override
        public void onSwipeRight() {
            // The +0 to +1 range maps back to the empty arg. Otherwise counter drops first and the
            // range ends at the new counter. From the start (counter 0, empty arg) this gives
            // counter -1 and "Monday+-2week--Monday+-1week&".
            if (!arg.equalsIgnoreCase("args[0]=Monday+0week--Monday+1week&")) {
                counter--;
                arg = "args[0]=Monday+" + String.valueOf(counter - 1) + "week--Monday+" + String.valueOf(counter) + "week&";
                if (CommonUtils.isOnline(mContext))
                    callAppMedicalOpdApi();
                else
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            } else {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext))
                    callAppMedicalOpdApi();
                else
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }

        }

        @Override
        public void onSwipeTop() {
        }
    };

    private void swipeListView() {
        lv_home.setOnTouchListener(onSwipeTouchListener);
        tvEmptyView.setOnTouchListener(onSwipeTouchListener);
    }

    /**
     * Calendar-mode swipe handler. CalendarAdapter.dateNew is read at each swipe, so a new
     * calendar pick changes the base date of later requests.
     */
    OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {
        @Override
        public void onSwipeBottom() {
        }

        @Override
        public void onSwipeLeft() {
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week&";
            counter++;
            if (CommonUtils.isOnline(mContext))
                callAppMedicalOpdApi();
            else
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
        }

        @Override
        public void onSwipeRight() {
            // Undoes one left swipe. Example: counter 2 after one left swipe becomes 1 and
            // requests dateNew+0 to +1 week, the range first loaded in onCreateView.
            counter--;
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter - 1) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week&";
            if (CommonUtils.isOnline(mContext))
                callAppMedicalOpdApi();
            else
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

        }

        @Override
        public void onSwipeTop() {
        }
    };

    private void swipeListViewOnCal() {
        lv_home.setOnTouchListener(onSwipeTouchListenerNew);
        tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
    }

    @Override
    public void setMenuItem(SlidingMenu menu) {
        // The drawer callback installs the education drawer layout, not the clinic layout set in
        // onCreateView.
        menu.setMenu(R.layout.drawer_education);
    }

    private void callAppMedicalOpdApi() {
        // Each call opens its own dialog, so overlapping swipes stack dialogs until each callback
        // dismisses its own.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        // The result is APP_CLINICS?args[0]=...&args[1]=203673, or just ?args[1]=203673 when arg
        // is empty. Every request sends the same args[1] value.
        String url = UrlConstants.APP_CLINICS + "?" + arg + "args[1]=203673";
        Log.i(TAG, ":::url:::" + url);
        Ion.with(mContext)
                .load(url)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(final Exception e, String result) {
                        // The dialog is dismissed before the isAdded check so it is not left on
                        // screen when the fragment has already detached.
                        progressDialog.dismiss();
                        // Once detached, getResources and the fragment's views can no longer be
                        // used, so the reply is dropped.
                        if (!isAdded()) return;

                        // IF THERE IS A RESULT FROM A REST SERVER
                        if (result != null) {

                            try {
                                // A reply that is not a JSON array, or a row missing any of the
                                // read keys, throws JSONException. That abandons the whole parse
                                // and keeps the list already shown.
                                JSONArray jsonArray = new JSONArray(result);
                                arrayList = new ArrayList<AppTodayModel>();
                                // -1 differs from any day of month, so the first dated row always
                                // gets a header.
                                int lastDay = -1;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    AppTodayModel model = new AppTodayModel();
                                    model.staff_pic = jsonObject.getString("staff_pic");
                                    model.staff_title = jsonObject.getString("staff_title");
                                    model.full_name = jsonObject.getString("full_name");
                                    model.date = jsonObject.getString("date");
                                    model.time = jsonObject.getString("time");
                                    model.activity = jsonObject.getString("activity");
                                    model.status = jsonObject.getString("status");
                                    model.name = jsonObject.getString("name");

                                    // the hidden text view turns the HTML date into plain text
                                    tvHiddenText.setText(Html.fromHtml(model.date));
                                    int currentDay = -2;
                                    if (tvHiddenText.getText().toString().trim().length() != 0) {
                                        // Only the day of month is compared, so two adjacent rows
                                        // with the same day number in different months would share
                                        // one header.
                                        currentDay = getDateByGivenGate(tvHiddenText.getText().toString().trim());
                                    } else {
                                        // -2 marks a row with no date text. Rows whose date cannot
                                        // be parsed get 0 instead and are still compared as days.
                                        currentDay = -2;
                                    }
                                    tvHiddenText.setText("");

                                    // Rows without a date never get a header and leave lastDay
                                    // alone, so the next dated row is compared with the last dated
                                    // one.
                                    if (currentDay != -2) {
                                        if (lastDay != currentDay) {

                                            model.isShowHeader = "1";
                                            lastDay = currentDay;
                                        } else if (lastDay == currentDay) {
                                            model.isShowHeader = "0";
                                        }
                                    } else {
                                        Log.e(TAG, "current day is -2");
                                        model.isShowHeader = "0";
                                    }
                                    arrayList.add(model);
                                }

                                try {
                                    // The week label comes from the first row only.
                                    // HomeActivity.tv_week is a static view owned by the activity.
                                    if (arrayList.size() != 0 && arrayList.get(0).date != null) {
                                        String strWeek = String.valueOf(Html.fromHtml(arrayList.get(0).date));
                                        HomeActivity.tv_week.setText("<  Week of " + CommonUtils.weekFirstDay(strWeek) + "  >");
                                        Log.e(TAG, "Week of " + HomeActivity.tv_week.getText().toString());
                                    }
                                    // Each successful reply replaces arrayList and the adapter,
                                    // never appending to them.
                                    adapter = new SubClinicStickyAdapter(mContext, arrayList);
                                    lv_home.setAdapter(adapter);
                                    // tvEmptyView also carries the swipe listener, so weeks can
                                    // still be changed while the list is empty.
                                    lv_home.setEmptyView(tvEmptyView);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        } else if (e != null) {
                            // IF EXCEPTION
                            e.printStackTrace();
                            // A reply that is null with no exception does nothing, leaving the
                            // previous list on screen.
                            CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);

                        }
                    }
                });

    }

    /**
     * For text like "Tuesday, 12 ...", the comma split gives " 12 ...". The first space-separated
     * token, 12, is parsed and returned. Comma tokens are read in pairs, so with more commas the
     * last pair's value wins. Text with no comma, or a non-numeric day, yields 0.
     */
    public int getDateByGivenGate(String givenString) {

        StringTokenizer stringTokenizer = new StringTokenizer(givenString, ",");
        int returnData = 0;
        while (stringTokenizer.hasMoreTokens()) {
            stringTokenizer.nextToken(); // day name
            String date = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : ""; // day of month, month, year and time

            // Trimming drops the space after the comma; otherwise the first token would still be
            // the day, but the split relies on it being the leading word.
            StringTokenizer stringTokenizer1 = new StringTokenizer(date.trim(), " ");
            if (stringTokenizer1.hasMoreTokens()) {
                String dayOfMonth = stringTokenizer1.nextToken(); // day of month
                try {
                    returnData = Integer.parseInt(dayOfMonth);
                } catch (Exception e) {
                    returnData = 0;
                    e.printStackTrace();
                }
                Log.e(TAG, "return number : >>>>" + dayOfMonth);
            }

        }
        return returnData;
    }

}
