/*
 * Shows a week-by-week list of journal club entries fetched as a JSON array over HTTP, grouped
 * under day headers, and opens a details screen when a row is tapped. On view creation a stored
 * calendar preference picks one of two swipe listeners and a starting week window. Swipes left and
 * right rewrite the shared arg and counter fields and call callAppJournalApi again, and
 * pull-to-refresh repeats the current request. Each response rebuilds arrayList, marks which rows
 * start a new day using getDateByGivenGate, sets the week label on HomeActivity and installs a
 * fresh adapter. A request is only sent when CommonUtils.isOnline reports a connection; otherwise
 * an alert is shown.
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

public class JournalClubFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag, used for the request URL and the day-parsing traces.
     */
    private String TAG = JournalClubFragment.class.getSimpleName();

    private Context mContext;
    private View view;
    private LinearLayout llFooterTab;
    private StickyListHeadersListView lv_home;
    private TextView tv_header, tvEmptyView, tvHiddenText;
    private ArrayList<AppTodayModel> arrayList;
    private EducationalStickyAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView iv_calander;
    /**
     * Query prefix placed before args[1] in every request. When empty, no week range is sent;
     * otherwise it has the form "args[0]=<start>+<n>week--<start>+<m>week&", and the trailing "&"
     * lets the next parameter follow directly.
     */
    private String arg = "";
    /**
     * Week offset of the end of the window held in arg. Both swipe listeners keep it equal to the
     * second number in arg, so an arg ending in "+1week&" goes with counter 1.
     */
    private int counter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_journal_club, container, false);
        mContext = getActivity();
        // Must follow the inflate above, because findIds reads child views of view and attaches
        // the refresh listener.
        findIds();
        // HomeActivity.menu is static. This swaps in the education drawer layout and turns sliding
        // off while this screen is shown.
        HomeActivity.menu.setMenu(R.layout.drawer_education);
        CommonUtils.setEducationIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);

        // Calendar mode: the window runs from offset 0 to 1 from CalendarAdapter.dateNew, so arg
        // becomes "args[0]=<dateNew>+0week--<dateNew>+1week&". Counter ends at 1, the window's
        // end, which is what onSwipeTouchListenerNew expects.
        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
            counter = 0;
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week&";
            counter++;
            if (CommonUtils.isOnline(mContext)) {
                callAppJournalApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
            swipeListViewOnCal();
        } else {
            // Default mode sends no week range and starts counter at 0. onSwipeTouchListener
            // treats an empty arg with counter 0 as the starting state it returns to.
            counter = 0;
            arg = "";
            if (CommonUtils.isOnline(mContext)) {
                callAppJournalApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
            swipeListView();
        }
        return view;
    }

    private void findIds() {
        lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
        // tv_header, llFooterTab and iv_calander are looked up in the activity's layout, not in
        // this fragment's view. The hosting activity must contain them, or the calls on them throw
        // a NullPointerException.
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
        tv_header.setText("Journal Club");
        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        llFooterTab.setVisibility(View.VISIBLE);
        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);
        iv_calander.setVisibility(View.VISIBLE);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // Refresh reloads with the current arg, so it stays on the week the user swiped to.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CommonUtils.isOnline(mContext)) {
                    callAppJournalApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
                // The spinner is cleared at once, before any response arrives; the ProgressDialog
                // opened by callAppJournalApi covers the wait.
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
        }
    }

    /**
     * Swipe handling for calendar mode. Both ends of the window are offsets from
     * CalendarAdapter.dateNew, and there is no reset to an empty arg.
     */
    OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {

        @Override
        public void onSwipeTop() {
        }

        @Override
        public void onSwipeRight() {
            // Moves the window back one week while counter stays on its end. From counter 1
            // (window 0..1), counter becomes 0 and arg covers -1..0.
            counter--;
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter - 1) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week&";
            if (CommonUtils.isOnline(mContext)) {
                callAppJournalApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        @Override
        public void onSwipeLeft() {
            // Builds the next window from the current end offset, then advances counter to that
            // window's end. Counter 1 gives window 1..2 and counter 2.
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week&";
            counter++;
            if (CommonUtils.isOnline(mContext)) {
                callAppJournalApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        @Override
        public void onSwipeBottom() {
        }
    };


    /**
     * Swipe handling for default mode, anchored on Monday, where an empty arg stands for the
     * starting state.
     */
    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {
        @Override
        public void onSwipeTop() {
        }

        @Override
        public void onSwipeRight() {
            // A right swipe from the 0..1 window returns to the starting state (empty arg, counter
            // 0) instead of requesting -1..0.
            if (arg.equalsIgnoreCase("args[0]=Monday+0week--Monday+1week&")) {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppJournalApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            } else {
                // Otherwise the window moves back one week. From the starting state (counter 0),
                // this requests -2..-1 and sets counter to -1.
                counter--;
                arg = "args[0]=Monday+" + String.valueOf(counter - 1) + "week--Monday+" + String.valueOf(counter) + "week&";
                if (CommonUtils.isOnline(mContext)) {
                    callAppJournalApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }
        }

        @Override
        public void onSwipeLeft() {
            // arg is built before counter changes so it can be compared. From counter -1 it yields
            // -1..0, which the check below turns back into the starting state.
            arg = "args[0]=Monday+" + String.valueOf(counter) + "week--Monday+" + String.valueOf(counter + 1) + "week&";
            if (arg.equalsIgnoreCase("args[0]=Monday+-1week--Monday+0week&")) {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppJournalApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            } else {
                // Counter advances only in this branch, so it ends on the window's end: from
                // counter 0 the window is 0..1 and counter becomes 1.
                counter++;
                if (CommonUtils.isOnline(mContext)) {
                    callAppJournalApi();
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
     * Default-mode wiring. The empty view gets the same listener, so swiping still works when a
     * week has no entries.
     */
    private void swipeListView() {
        lv_home.setOnTouchListener(onSwipeTouchListener);
        tvEmptyView.setOnTouchListener(onSwipeTouchListener);
    }

    /**
     * Calendar-mode counterpart of swipeListView, with the same two views.
     */
    private void swipeListViewOnCal() {
        lv_home.setOnTouchListener(onSwipeTouchListenerNew);
        tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
    }

    private void callAppJournalApi() {
        // Each call opens its own dialog. The callback dismisses it whatever the outcome,
        // including when the fragment is no longer attached.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        // With an empty arg the query is only args[1]; otherwise the trailing "&" of arg joins the
        // two parameters.
        String url = UrlConstants.APP_EDUCATION + "?" + arg + "args[1]=167516";
        Log.i(TAG, ":::url:::" + url);
        // Ion runs the GET asynchronously and passes the body as a String, or an exception, to
        // onCompleted.
        Ion.with(mContext).load(url).setTimeout(UrlConstants.CONNECTION_TIME_OUT).addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                progressDialog.dismiss();
                // Stops after dismissing the dialog if the fragment is detached, because the code
                // below uses its views, getResources and getActivity.
                if (!isAdded()) return;
                if (result != null) {
                    int lastDay = -1;
                    // getString throws JSONException when a key is missing, and the JSONArray
                    // constructor throws when the body is not an array. Either way the rest of the
                    // parse is skipped and no new adapter is set.
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        arrayList = new ArrayList<AppTodayModel>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            AppTodayModel model = new AppTodayModel();
                            model.staff_pic = jsonObject.getString("staff_pic");
                            model.staff_title = jsonObject.getString("staff_title");
                            model.full_name = jsonObject.getString("full_name");
                            model.date = jsonObject.getString("date");
                            model.time = jsonObject.getString("time");
                            model.details = jsonObject.getString("details");
                            model.status = jsonObject.getString("status");
                            model.type = jsonObject.getString("type");
                            model.file_attached = jsonObject.getString("file_attached");
                            model.name = jsonObject.getString("name");
                            // Only location uses optString, so a missing key gives an empty string
                            // instead of aborting the whole load.
                            model.location = jsonObject.optString("location");

                            // The date is rendered through Html.fromHtml into the hidden TextView,
                            // which strips markup and entities before the day number is read. The
                            // text is cleared again right after.
                            tvHiddenText.setText(Html.fromHtml(model.date));

                            // -2 marks a row whose date text is empty after trimming.
                            int day = -2;
                            if (tvHiddenText.getText().toString().trim().length() != 0) {
                                day = getDateByGivenGate(tvHiddenText.getText().toString().trim());
                            }
                            tvHiddenText.setText("");

                            // A header is shown on the first row of each run of equal day numbers.
                            // Dates "Mon, 14 Mar", "Mon, 14 Mar", "Tue, 15 Mar" give 14, 14, 15
                            // and flags "1", "0", "1". Only rows with a date update lastDay, and
                            // the comparison uses the day number alone.
                            if (day != -2) {
                                Log.e(TAG, "current day is " + day);
                                if (lastDay != day) {
                                    lastDay = day;
                                    model.isShowHeader = "1";
                                } else if (lastDay == day) {
                                    model.isShowHeader = "0";
                                }
                            } else {
                                Log.e(TAG, "current day is -2");
                                model.isShowHeader = "0";
                            }

                            arrayList.add(model);
                        }

                        try {
                            // The week label is taken from the first row's date only. When the
                            // response is empty, the label keeps its previous text.
                            if (arrayList.size() != 0 && arrayList.get(0).date != null) {
                                String date = String.valueOf(Html.fromHtml(arrayList.get(0).date));
                                HomeActivity.tv_week.setText("<  Week of " + CommonUtils.weekFirstDay(date) + "  >");
                                Log.e(TAG, "Week of " + HomeActivity.tv_week.getText().toString());
                            }
                            // set adapter
                            adapter = new EducationalStickyAdapter(mContext, arrayList);
                            // A new adapter is built for every load from the fresh arrayList.
                            // setEmptyView shows tvEmptyView when that list has no rows.
                            lv_home.setAdapter(adapter);
                            lv_home.setEmptyView(tvEmptyView);

                            // item click
                            lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The listener reads arrayList at tap time, so position
                                    // indexes the list from the latest load. It passes the row's
                                    // fields under fixed keys to DetailsOfPresentationFragment,
                                    // and addToBackStack lets the back button return to this list.
                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    Fragment fragment = new DetailsOfPresentationFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("NAME", arrayList.get(position).full_name);
                                    bundle.putString("DATE", arrayList.get(position).date);
                                    bundle.putString("TIME", arrayList.get(position).time);
                                    bundle.putString("TITLE", arrayList.get(position).staff_title);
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

                        } catch (Exception e1) {
                            // Failures while setting the label or the adapter are only logged.
                            e1.printStackTrace();
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }

                } else if (e != null) {
                    // Reached only when result is null. A null result with no exception shows
                    // nothing at all.
                    e.printStackTrace();
                    CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
                }
            }
        });
    }

    /**
     * Each pair of comma-separated tokens is read as "<before comma>, <day> ...", the last pair
     * wins, and text like "x, 14 y" gives 14. A last token without a pair is skipped, so text with
     * no comma gives 0.
     */
    public int getDateByGivenGate(String value) {
        StringTokenizer stringTokenizer = new StringTokenizer(value, ",");
        int temp = 0;
        while (stringTokenizer.hasMoreTokens()) {
            // skip the part before the comma, the day number follows it
            stringTokenizer.nextToken();
            String dayAndMonth = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "";
            StringTokenizer dayTokenizer = new StringTokenizer(dayAndMonth.trim(), " ");
            if (dayTokenizer.hasMoreTokens()) {
                String day = dayTokenizer.nextToken();
                try {
                    // A first word that is not a plain integer, such as "14th", sets temp to 0, so
                    // the row counts as day 0 rather than the undated -2.
                    temp = Integer.parseInt(day);
                } catch (Exception e) {
                    e.printStackTrace();
                    temp = 0;
                }
                Log.e(TAG, "return number : >>>>" + day);
            }
        }
        return temp;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
