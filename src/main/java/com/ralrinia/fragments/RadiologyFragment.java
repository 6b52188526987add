/*
 * Shows one week of radiology appointments in a list with sticky headers, loaded as JSON from the
 * clinics endpoint. onCreateView reads a calendar preference, sets the first week's query and
 * loads it, then attaches one of two swipe listeners. Each horizontal swipe rewrites the shared
 * arg query fragment and counter and repeats callAppRadiologyApi. The callback parses the array
 * into AppTodayModel rows and flags a header on each row whose day number differs from the
 * previous dated row. It then sets the "Week of" label in HomeActivity and binds a new adapter;
 * pull-to-refresh repeats the request with the current arg.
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

public class RadiologyFragment extends Fragment implements View.OnClickListener, DrawerListener {

    private View view;
    private StickyListHeadersListView lv_home;
    private SubClinicStickyAdapter adapter;
    private ArrayList<AppTodayModel> arrayList;
    private TextView tv_header;
    private String TAG = RadiologyFragment.class.getSimpleName();
    private LinearLayout llFooterTab;
    private ImageView iv_calander;
    private TextView tvHiddenText;
    private Context mContext;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvEmptyView;
    /**
     * Query fragment placed before args[1] in the request URL. Empty means no args[0] is sent;
     * otherwise it holds a start and end week offset joined by "--" and ends with "&".
     */
    private String arg = "";
    /**
     * Outside the empty-arg state, counter is one more than the start week offset in arg, so a
     * range of +1week--+2week goes with counter 2. It is 0 while arg is empty.
     */
    private int counter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_education_sticky, container, false);
        mContext = getActivity();
        findIds();
        // Swaps the sliding menu to the clinic drawer layout and turns off sliding; setMenuItem
        // below sets a different layout.
        HomeActivity.menu.setMenu(R.layout.drawer_clinic);
        CommonUtils.setClinicIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);

        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {/* HERE CHECKING VALUE OF BOOLEAN IF TRUE APPLY SWIPE LISTENER FOR CALENDER ELSE AUTOMATIC COUNTER VALUE 0 */
            counter = 0;
            // Calendar mode starts at offsets 0 to 1 from CalendarAdapter.dateNew and then sets
            // counter to 1, which keeps the counter rule for the calendar listener.
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week&";
            counter++;
            if (CommonUtils.isOnline(mContext)) {
                callAppRadiologyApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
            }
            swipeListViewOnCal();
        } else {
            counter = 0;
            // Without the calendar, the first request carries no args[0] at all.
            arg = "";
            if (CommonUtils.isOnline(mContext)) {
                callAppRadiologyApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
            }
            swipeListView();
        }

        return view;
    }

    /**
     * This method is used to find view ids.
     */
    private void findIds() {
        lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
        // tv_header, llFooterTab and iv_calander are in the host activity's layout, so they are
        // looked up on getActivity() and made visible; the rest are children of this fragment's
        // view.
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
        tv_header.setText("Radiology");
        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        llFooterTab.setVisibility(View.VISIBLE);
        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);
        iv_calander.setVisibility(View.VISIBLE);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callAppRadiologyApi();
                // The refresh spinner is stopped at once because callAppRadiologyApi shows its own
                // progress dialog. The reload reuses the current arg, so the same week is fetched
                // again.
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

    /**
     * Manage two side swipe listener.
     */
    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {
        public void onSwipeTop() {
        }

        // Steps back one week using fixed "Monday" offsets. For example, arg +1..+2 with counter 2
        // becomes counter 1 and arg +0..+1. From +0..+1 it returns to the empty arg. From the
        // empty arg (counter 0) it moves to -2..-1 with counter -1.
        public void onSwipeRight() {
            /* AT THE CURRENT WEEK RESET TO DEFAULT, ELSE STEP BACK ONE WEEK */
            if (arg.equalsIgnoreCase("args[0]=Monday+0week--Monday+1week&")) {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppRadiologyApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
                }
            } else {
                counter--;
                arg = "args[0]=Monday+" + String.valueOf(counter - 1) + "week--Monday+" + String.valueOf(counter) + "week&";
                if (CommonUtils.isOnline(mContext)) {
                    callAppRadiologyApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
                }
            }

        }

        public void onSwipeLeft() {
            // The range is built from counter before the increment, so counter 1 asks for +1..+2
            // and then becomes 2. From -2..-1 (counter -1) this builds -1..0, which the check
            // below turns back into the empty arg, so in this listener the empty arg stands for
            // that week.
            arg = "args[0]=Monday+" + String.valueOf(counter) + "week--Monday+" + String.valueOf(counter + 1) + "week&";
            if (arg.equalsIgnoreCase("args[0]=Monday+-1week--Monday+0week&")) {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppRadiologyApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
                }
            } else {
                counter++;
                /* HERE INCREMENT COUNTER VALUE  */
                if (CommonUtils.isOnline(mContext)) {
                    callAppRadiologyApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
                }
            }
        }

        public void onSwipeBottom() {
        }
    };

    private void swipeListView() {
        // The empty view gets the listener too, so weeks can still be swiped when the list has no
        // rows.
        lv_home.setOnTouchListener(onSwipeTouchListener);
        tvEmptyView.setOnTouchListener(onSwipeTouchListener);
    }

    /**
     * Manage two side swipe listener.
     */
    OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {

        @Override
        public void onSwipeTop() {
        }

        @Override
        public void onSwipeRight() {
            counter--;
            // Calendar mode has no reset case; offsets are counted from CalendarAdapter.dateNew.
            // For example, counter 1 after start becomes 0 and the range becomes -1..0.
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter - 1) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week&";
            if (CommonUtils.isOnline(mContext)) {
                callAppRadiologyApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
            }
        }

        @Override
        public void onSwipeLeft() {
            // For example, right after start (counter 1) this requests +1..+2 and counter becomes
            // 2.
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week&";
            counter++;
            if (CommonUtils.isOnline(mContext)) {
                callAppRadiologyApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
            }
        }

        @Override
        public void onSwipeBottom() {
        }
    };

    /**
     * This method is used to swipe listview on calender as on week.
     */
    private void swipeListViewOnCal() {
        tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
        lv_home.setOnTouchListener(onSwipeTouchListenerNew);

    }

    @Override
    public void setMenuItem(SlidingMenu menu) {
        menu.setMenu(R.layout.drawer_education);
    }

    /**
     * Get Radiology data
     */
    private void callAppRadiologyApi() {
        // A new dialog is shown per request and is dismissed first in the callback, whatever the
        // outcome.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
                mContext.getString(R.string.please_wait));

        // A non-empty arg ends with "&", so it joins directly to args[1]; with an empty arg the
        // query is just args[1].
        String url = UrlConstants.APP_CLINICS + "?" + arg + "args[1]=203677";
        Log.i(TAG, ":::url:::" + url);
        Ion.with(mContext).load(url)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String response) {
                        progressDialog.dismiss();
                        // getResources() throws on a fragment that is no longer attached, and its
                        // views would not be on screen, so late responses are dropped after the
                        // dialog is closed.
                        if (!isAdded()) return;
                        if (response != null) {
                            try {
                                // A body that is not a JSON array, or any object lacking one of
                                // these keys (getString throws), raises JSONException. That
                                // abandons the whole response and leaves the previous adapter in
                                // place.
                                JSONArray jResults = new JSONArray(response);
                                arrayList = new ArrayList<>();
                                // Holds the day number of the last dated row. For example, days 3,
                                // 3, 4 give isShowHeader "1", "0", "1".
                                int lastAppDate = -1;
                                for (int i = 0; i < jResults.length(); i++) {
                                    JSONObject jsMainnode = jResults.getJSONObject(i);
                                    AppTodayModel appTodayModel = new AppTodayModel();
                                    appTodayModel.staff_pic = jsMainnode.getString("staff_pic");
                                    appTodayModel.staff_title = jsMainnode.getString("staff_title");
                                    appTodayModel.full_name = jsMainnode.getString("full_name");
                                    appTodayModel.date = jsMainnode.getString("date");
                                    appTodayModel.time = jsMainnode.getString("time");
                                    appTodayModel.activity = jsMainnode.getString("activity");
                                    appTodayModel.status = jsMainnode.getString("status");

                                    int currentAppDate = -2;

                                    // The hidden TextView is used only to turn the HTML in the
                                    // date into plain text; it is cleared again below. A date that
                                    // is empty after trimming keeps the -2 marker.
                                    tvHiddenText.setText(Html.fromHtml(appTodayModel.date));
                                    if (tvHiddenText.getText().toString().trim().length() != 0) {
                                        currentAppDate = getDateByGivenGate(tvHiddenText.getText().toString().trim());
                                    }

                                    tvHiddenText.setText("");

                                /*Without any date case*/
                                    if (currentAppDate != -2) {
                                        if (lastAppDate != currentAppDate) {
                                            appTodayModel.isShowHeader = "1";
                                            lastAppDate = currentAppDate;
                                        } else if (lastAppDate == currentAppDate) {
                                            appTodayModel.isShowHeader = "0";
                                        }

                                    } else {
                                        Log.e(TAG, "current day is -2");
                                        // Rows without a date never start a header and do not
                                        // reset lastAppDate.
                                        appTodayModel.isShowHeader = "0";
                                    }

                                    arrayList.add(appTodayModel);
                                }


                                try {
                                /*SET WEEK FROM RESPONSE*/
                                    if (arrayList.size() != 0) {
                                        // Only the first row's date sets the label, through
                                        // CommonUtils.weekFirstDay. An empty response leaves the
                                        // previous label unchanged.
                                        if (null != arrayList.get(0).date) {
                                            String firstDate = String.valueOf(Html.fromHtml(arrayList.get(0).date));
                                            HomeActivity.tv_week.setText("<  Week of " + CommonUtils.weekFirstDay(firstDate) + "  >");
                                            Log.e(TAG, "Week of " + HomeActivity.tv_week.getText().toString());
                                        }
                                    }


                                    // Each response gets a fresh adapter that replaces the old
                                    // list. setEmptyView shows tvEmptyView when there are zero
                                    // rows.
                                    adapter = new SubClinicStickyAdapter(mContext, arrayList);
                                    lv_home.setAdapter(adapter);
                                    lv_home.setEmptyView(tvEmptyView);

                                } catch (Exception ex) {
                                    // This catch covers both the week label and the adapter
                                    // binding, so an exception in the label step also skips
                                    // binding.
                                    ex.printStackTrace();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else if (e != null) {
                            // A server error is shown only when there is no response and Ion
                            // reports an exception; a null response with no exception does
                            // nothing.
                            e.printStackTrace();
                            CommonUtils.showToast(getResources().getString(R.string.server_error),mContext);
                        }
                    }
                });
    }

    /**
     * Returns the leading number after a comma, e.g. "Monday, 14 March" gives tokens "Monday" and
     * " 14 March", then "14", then 14. Text without a comma, or a part that does not parse as an
     * int, yields 0.
     */
    public int getDateByGivenGate(String parameter) {
        StringTokenizer st = new StringTokenizer(parameter, ",");
        int currentDate = 0;
        while (st.hasMoreTokens()) {
            // skip the day name, the day number follows the comma
            st.nextToken();
            // The loop consumes tokens two at a time, so with more commas a later pair can
            // overwrite the number. In "Monday, 14 March, 2016" the second pass skips " 2016",
            // finds nothing after it, and keeps 14.
            String dayAndMonth = st.hasMoreTokens() ? st.nextToken() : "";
            StringTokenizer st1 = new StringTokenizer(dayAndMonth.trim(), " ");

            if (st1.hasMoreTokens()) {
                String returnDate = st1.nextToken();

                try {
                    currentDate = Integer.parseInt(returnDate);
                } catch (Exception e) {
                    e.printStackTrace();
                    currentDate = 0;
                }

                Log.e(TAG, "return number : >>>>" + returnDate);
            }
        }
        return currentDate;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
