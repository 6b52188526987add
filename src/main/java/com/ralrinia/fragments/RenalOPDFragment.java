/*
 * Shows a week of Renal OPD clinic appointments in a sticky-header list and moves between weeks by
 * horizontal swipes. onCreateView picks one of two modes from a stored preference: weeks counted
 * from CalendarAdapter.dateNew, or weeks counted from Monday. It builds the first query, fetches
 * it, and attaches the matching swipe listener. Both swipe listeners and the pull-to-refresh
 * handler share the fields arg and counter; they rewrite arg and call callAppRenalOpdApi. That
 * method downloads JSON with Ion, turns each entry into an AppTodayModel, marks which rows start a
 * new day, and replaces the list adapter.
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

public class RenalOPDFragment extends Fragment implements View.OnClickListener, DrawerListener {

    private SubClinicStickyAdapter adapter;
    private View view;
    private StickyListHeadersListView lv_home;
    private Context mContext;
    private LinearLayout llFooterTab;
    private ImageView iv_calander;
    /**
     * Rebuilt from scratch on every successful response; the previous list is dropped rather than
     * appended to.
     */
    private ArrayList<AppTodayModel> arrayList;
    private String TAG = RenalOPDFragment.class.getSimpleName();

    /**
     * Scratch view used only to turn the HTML date string into plain text before parsing the day
     * number; it is cleared after each row.
     */
    private TextView tvHiddenText;
    private TextView tvEmptyView;
    /**
     * Query fragment put in front of args[1]; it is either empty or ends with "&", so the URL
     * stays well formed in both cases.
     */
    private String arg = "";
    private SwipeRefreshLayout swipeRefresh;
    private TextView tv_header;

    /**
     * Week offset of the upper end of the window last requested; for example, arg "+0week--+1week"
     * leaves counter at 1.
     */
    private int counter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_education_sticky, container, false);
        mContext = getActivity();
        findIds();
        registerListeners();
        HomeActivity.menu.setMenu(R.layout.drawer_clinic);
        CommonUtils.setClinicIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);

        // The preference chooses calendar-relative week strings based on CalendarAdapter.dateNew,
        // or the Monday-based default; the swipe listener attached below must match the chosen
        // mode.
        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {

            counter = 0;
            // With counter 0 this requests dateNew+0week to dateNew+1week, then counter becomes 1,
            // the upper offset.
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week&";
            counter++;

            if (CommonUtils.isOnline(mContext)) {
                callAppRenalOpdApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
            swipeListViewOnCal();
        } else {

            counter = 0;
            // An empty arg requests the default data with no week range; the Monday listener below
            // treats it as the starting point.
            arg = "";
            if (CommonUtils.isOnline(mContext)) {
                callAppRenalOpdApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }

            swipeListView();
        }
        return view;
    }

    private void findIds() {
        lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
        // Header, footer tab and calendar icon belong to the host activity's layout, so they are
        // looked up on getActivity() rather than on this fragment's view.
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);

        tv_header.setText("Renal OPD");

        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        llFooterTab.setVisibility(View.VISIBLE);

        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);
        iv_calander.setVisibility(View.VISIBLE);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Repeats the request with the current arg, so the same week reloads; the spinner
                // is stopped at once because the progress dialog shows the load.
                callAppRenalOpdApi();
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    private void registerListeners() {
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

    OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {

        @Override
        public void onSwipeTop() {
        }

        @Override
        public void onSwipeRight() {
            counter--;
            // Counter is lowered first and the window then spans counter-1 to counter; from
            // counter 2 this gives +0week--+1week and leaves counter at 1.
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter - 1) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week&";
            if (CommonUtils.isOnline(mContext)) {
                callAppRenalOpdApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        @Override
        public void onSwipeLeft() {
            // Builds the window from counter to counter+1, then raises counter; from counter 1
            // this gives +1week--+2week and counter 2.
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week&";
            counter++;
            if (CommonUtils.isOnline(mContext)) {
                callAppRenalOpdApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        @Override
        public void onSwipeBottom() {
        }

    };

    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {

        @Override
        public void onSwipeTop() {
        }

        @Override
        public void onSwipeRight() {
            // When the current window is Monday+0week--Monday+1week, a right swipe resets to the
            // empty default instead of moving back another week.
            if (!arg.equalsIgnoreCase("args[0]=Monday+0week--Monday+1week&")) {
                counter--;
                // From the empty default, with counter 0, this sets counter to -1 and requests
                // Monday+-2week--Monday+-1week.
                arg = "args[0]=Monday+" + String.valueOf(counter - 1) + "week--Monday+" + String.valueOf(counter) + "week&";
                if (CommonUtils.isOnline(mContext)) {
                    callAppRenalOpdApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            } else {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppRenalOpdApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }
        }

        @Override
        public void onSwipeLeft() {
            arg = "args[0]=Monday+" + String.valueOf(counter) + "week--Monday+" + String.valueOf(counter + 1) + "week&";
            // If counter was -1, the left window would be Monday+-1week--Monday+0week; that case
            // is sent back to the empty default with counter 0. Otherwise counter is raised, so
            // from the default the first left swipe requests Monday+0week--Monday+1week and
            // counter becomes 1.
            if (arg.equalsIgnoreCase("args[0]=Monday+-1week--Monday+0week&")) {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppRenalOpdApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            } else {
                counter++;
                if (CommonUtils.isOnline(mContext)) {
                    callAppRenalOpdApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }

        }

        @Override
        public void onSwipeBottom() {
        }

    };

    private void swipeListView() {
        lv_home.setOnTouchListener(onSwipeTouchListener);
        tvEmptyView.setOnTouchListener(onSwipeTouchListener);
    }

    private void swipeListViewOnCal() {
        lv_home.setOnTouchListener(onSwipeTouchListenerNew);
        tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
    }

    @Override
    public void setMenuItem(SlidingMenu menu) {
        menu.setMenu(R.layout.drawer_education);
    }

    /**
     * Call Clinic Api
     */
    private void callAppRenalOpdApi() {
        // Show Progress Dialog
        final ProgressDialog progressDialog = ProgressDialog.show(
                mContext, "", mContext.getString(R.string.please_wait));

        // arg either is empty or ends with "&", so args[1] is always the last parameter.
        String jsonurl = UrlConstants.APP_CLINICS + "?" + arg + "args[1]=203678";

        Log.i(TAG, ":::url:::" + jsonurl);

        Ion.with(mContext)
                .load(jsonurl)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE,
                        UrlConstants.APPLICATION_JSON).asString().setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String json) {

                // The dialog is dismissed before the isAdded check so it does not stay on screen
                // when the fragment has been detached; the later getResources calls need an
                // attached fragment.
                progressDialog.dismiss();
                if (!isAdded()) return;
                if (json != null) {
                    try {

                        // Any missing key makes getString throw JSONException, which drops the
                        // whole response, leaves the old adapter in place and only prints the
                        // stack trace.
                        JSONArray jsonArray = new JSONArray(json);
                        arrayList = new ArrayList<AppTodayModel>();
                        int lastDay = -1;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            AppTodayModel model = new AppTodayModel();
                            model.staff_pic = object.getString("staff_pic");
                            model.staff_title = object.getString("staff_title");
                            model.full_name = object.getString("full_name");
                            model.date = object.getString("date");
                            model.time = object.getString("time");
                            model.activity = object.getString("activity");
                            model.status = object.getString("status");

                            tvHiddenText.setText(Html.fromHtml(model.date));
                            // -2 marks a blank date, which can never show a header;
                            // getDateByGivenGate itself returns 0 for text it cannot parse.
                            int currentDate = -2;
                            if (tvHiddenText.getText().toString().trim().length() != 0) {
                                currentDate = getDateByGivenGate(tvHiddenText.getText().toString().trim());
                            }
                            tvHiddenText.setText("");
                            if (currentDate != -2) {
                                // Show a header only when the day changes
                                if (lastDay != currentDate) {
                                    model.isShowHeader = "1";
                                    lastDay = currentDate;
                                } else if (lastDay == currentDate) {
                                    model.isShowHeader = "0";
                                }

                            } else {
                                Log.e(TAG, "current day is -2");
                                model.isShowHeader = "0";
                            }
                            arrayList.add(model);
                        }

                        try {
                            // An empty array skips the week label, which keeps its old text, and
                            // still installs an empty adapter, so tvEmptyView is shown through
                            // setEmptyView.
                            if (arrayList.size() != 0) {
                                if (arrayList.get(0).date != null) {
                                    String inputpattern = String.valueOf(Html.fromHtml(arrayList.get(0).date));
                                    // The label comes from the first row's date only, so the
                                    // response is assumed to hold a single week.
                                    HomeActivity.tv_week.setText("<  " + "Week of " + CommonUtils.weekFirstDay(inputpattern) + "  >");
                                    Log.e(TAG, "Week of " + HomeActivity.tv_week.getText().toString());
                                }
                            }

                            adapter = new SubClinicStickyAdapter(mContext, arrayList);
                            lv_home.setAdapter(adapter);
                            lv_home.setEmptyView(tvEmptyView);
                        } catch (Exception exception) {
                            exception.printStackTrace();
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

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Splits the text on commas and reads the parts in pairs. The first part of each pair is
     * thrown away, and the first space-separated word of the second part is parsed as the day. For
     * "x, 14 y" the parts are "x" and " 14 y", so it returns 14. A lone trailing part becomes ""
     * and leaves the day unchanged. A later pair overrides an earlier one. A word that is not a
     * number gives 0, and so does text with no comma.
     */
    public int getDateByGivenGate(String tokens) {
        int day = 0;
        StringTokenizer tokenizer = new StringTokenizer(tokens, ",");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            token = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            StringTokenizer dayTokenizer = new StringTokenizer(token.trim(), " ");
            if (dayTokenizer.hasMoreTokens()) {
                token = dayTokenizer.nextToken();
                try {
                    day = Integer.parseInt(token);
                } catch (Exception e) {
                    e.printStackTrace();
                    day = 0;
                }
                Log.e(TAG, "return number : >>>>" + token);
            }
        }
        return day;
    }

}
