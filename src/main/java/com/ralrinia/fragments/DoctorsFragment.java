/*
 * Shows a date-grouped roster of entries for one doctor at a time, and lets the user swipe left or
 * right to step through the staff list. The staff ids and display names live in the static lists
 * HomeActivity.staff_nid and HomeActivity.names, which are index-aligned. The field counter points
 * into both lists, and arg holds the selected id. When those lists are empty, callAppStaffApi
 * fills them and then picks the first entry. callAppDoctorsAPIRequest sets the date range arg0
 * from a saved preference, and callAppDoctorsTeamApi fetches the roster for arg0 and arg. It then
 * builds AppTodayModel rows, flags a header wherever the day changes, and installs a new
 * DoctorStickyAdapter.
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
import com.ralrinia.adapters.DoctorStickyAdapter;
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

public class DoctorsFragment extends Fragment implements View.OnClickListener, DrawerListener {

    private String TAG = DoctorsFragment.class.getSimpleName();
    private View view;
    private StickyListHeadersListView lv_home;
    private TextView tv_header, tv_team, tv_pre_doctor, tv_next_doctor, tvHiddenText, tvEmptyView;
    private LinearLayout ll_navigation, ll_navigation_team;
    private LinearLayout llFooterTab;
    private SwipeRefreshLayout swipeRefresh;
    private Context mContext;
    private LinearLayout llSwipeLayout;
    private DoctorStickyAdapter adapter;

    private ImageView iv_calander;
    /**
     * Rebuilt from scratch for every successful roster response, so rows from an earlier doctor
     * never mix into a new list.
     */
    private ArrayList<AppTodayModel> arrayList;
    /**
     * arg is the staff id sent as args[1]; arg0 is the date range or "all" sent as args[0]. Swipes
     * call callAppDoctorsTeamApi directly, so they reuse the arg0 from the last
     * callAppDoctorsAPIRequest.
     */
    private String arg = "", arg0 = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_education_sticky, container, false);
        mContext = getActivity();

        findIds();

        // The shared sliding menu gets the teams layout, and its sliding is turned off while this
        // screen is built.
        HomeActivity.menu.setMenu(R.layout.drawer_teams);
        CommonUtils.setTeamsIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);

        // The lists are filled in pairs by callAppStaffApi, so the check on both only guards
        // against neither having been loaded yet.
        if (HomeActivity.staff_nid.size() != 0 && HomeActivity.names.size() != 0) {
            String name = HomeActivity.names.get(0);
            tv_team.setText(name);
            arg = HomeActivity.staff_nid.get(0);
            callAppDoctorsAPIRequest();
            swipeListView();
        } else {
            // The staff callback picks the first entry and loads its roster. The swipe listener is
            // attached now, but it ignores swipes until the lists arrive.
            callAppStaffApi();
            swipeListView();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These views belong to the activity and outlive this fragment, so the team navigation is
        // swapped back out when the view goes away.
        ll_navigation_team.setVisibility(View.GONE);
        ll_navigation.setVisibility(View.VISIBLE);
        iv_calander.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reverse of onDestroyView: show the team navigation bar and hide the normal one while
        // this fragment is visible.
        ll_navigation_team.setVisibility(View.VISIBLE);
        ll_navigation.setVisibility(View.GONE);
        iv_calander.setVisibility(View.VISIBLE);

        setPrePostDoctorName();
    }

    private void findIds() {

        llSwipeLayout = (LinearLayout) view.findViewById(R.id.llSwipeLayout);
        lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);

        // Views taken from getActivity() are shared with other screens; only those taken from view
        // belong to this fragment's layout.
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tv_header.setText("Doctors");
        tv_team = (TextView) getActivity().findViewById(R.id.tv_team);
        tv_pre_doctor = (TextView) getActivity().findViewById(R.id.tv_pre_team);
        tv_next_doctor = (TextView) getActivity().findViewById(R.id.tv_next_team);
        // Cleared so labels left by an earlier screen don't linger; setPrePostDoctorName only
        // writes them when there is more than one name.
        tv_pre_doctor.setText("");
        tv_next_doctor.setText("");

        tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);
        ll_navigation_team = (LinearLayout) getActivity().findViewById(R.id.ll_navigation_team);
        ll_navigation = (LinearLayout) getActivity().findViewById(R.id.ll_navigation);
        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        llFooterTab.setVisibility(View.VISIBLE);
        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        iv_calander.setVisibility(View.VISIBLE);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull to refresh reloads the current doctor and recomputes arg0 from the
                // calendar preference.
                if (CommonUtils.isOnline(mContext)) {
                    callAppDoctorsAPIRequest();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }

                // Stopped at once because the request is asynchronous; the ProgressDialog from
                // callAppDoctorsTeamApi shows progress instead.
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


    @Override
    public void setMenuItem(SlidingMenu menu) {
        // A DrawerListener callback: the host asks for the drawer layout, and this screen always
        // answers with the teams drawer.
        menu.setMenu(R.layout.drawer_teams);
    }

    private void swipeListView() {
        // The empty view gets the same listener, so swiping still works when a doctor has no
        // entries and only the empty view is shown.
        tvEmptyView.setOnTouchListener(onSwipeTouchListener);

        lv_home.setOnTouchListener(onSwipeTouchListener);
    }

    /**
     * Index of the shown doctor in HomeActivity.names and staff_nid. It starts at 0 to match the
     * first entry chosen in onCreateView and in the staff callback.
     */
    private int counter = 0;

    // Swiping left/right cycles through the staff list and reloads that doctor's roster
    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {

        @Override
        public void onSwipeRight() {
            if (HomeActivity.staff_nid.size() == 0 || HomeActivity.names.size() == 0) return; // the staff list has not come
            // Stepping back wraps around: with 3 staff, counter 0 becomes -1, so the else branch
            // sets it to 2, the last entry.
            counter--;
            if (counter >= 0) {
                String str = HomeActivity.names.get(counter);
                // A JSON null read with getString arrives as the text "null", so it is shown as
                // blank.
                tv_team.setText(str != null && !str.equalsIgnoreCase("null") ? str : "");

                arg = HomeActivity.staff_nid.get(counter);
                if (CommonUtils.isOnline(mContext)) {
                    callAppDoctorsTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }

            } else {
                counter = HomeActivity.staff_nid.size() - 1;
                String str = HomeActivity.names.get(counter);
                tv_team.setText(str != null && !str.equalsIgnoreCase("null") ? str : "");
                arg = HomeActivity.staff_nid.get(counter);
                if (CommonUtils.isOnline(mContext)) {
                    callAppDoctorsTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }

            setPrePostDoctorName();
        }

        @Override
        public void onSwipeLeft() {
            if (HomeActivity.staff_nid.size() == 0 || HomeActivity.names.size() == 0) return; // the staff list has not come
            // Stepping forward wraps around: with 3 staff, counter 2 becomes 3, which is not below
            // 3, so the else branch resets it to 0.
            counter++;
            if (counter < HomeActivity.staff_nid.size()) {
                String str = HomeActivity.names.get(counter);
                tv_team.setText(str != null && !str.equalsIgnoreCase("null") ? str : "");
                arg = HomeActivity.staff_nid.get(counter);
                if (CommonUtils.isOnline(mContext)) {
                    callAppDoctorsTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }

            } else {
                counter = 0;
                String str = HomeActivity.names.get(counter);
                tv_team.setText(str != null && !str.equalsIgnoreCase("null") ? str : "");
                arg = HomeActivity.staff_nid.get(counter);
                if (CommonUtils.isOnline(mContext)) {
                    callAppDoctorsTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }

            setPrePostDoctorName();
        }

        @Override
        public void onSwipeTop() {

        }

        @Override
        public void onSwipeBottom() {

        }
    };

    //-----------------App Doctors with team--------------//
    private void callAppDoctorsTeamApi() {

        // The dialog is always dismissed first in the callback, whatever the outcome, so a failed
        // request doesn't leave it on screen.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        // For example, with arg0 "all" and staff id S, the query becomes ?args[0]=all&args[1]=S.
        String url = UrlConstants.APP_DOCTOR + "?args[0]=" + arg0 + "&args[1]=" + arg;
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
                        // Once the fragment is detached, getResources() and the views are no
                        // longer usable, so the callback stops right after the dialog is
                        // dismissed.
                        if (!isAdded()) return;
                        if (result != null) {
                            try {

                                JSONArray jsonArray_doctor = new JSONArray(result);
                                JSONObject jsonObject_doctor;
                                AppTodayModel appModel;
                                arrayList = new ArrayList<>();

                                Log.e("response doctor", jsonArray_doctor.toString());

                                // day of the previous entry; a header is shown whenever the day changes
                                int previousDay = -1;
                                // previousDay starts at -1, which no parsed day can match, so the
                                // first dated entry always gets a header. currentDay uses -2 as a
                                // separate marker for "no date text".
                                for (int i = 0; i < jsonArray_doctor.length(); i++) {
                                    jsonObject_doctor = jsonArray_doctor.getJSONObject(i);
                                    appModel = new AppTodayModel();

                                    // getString throws if any of these keys is missing, which
                                    // sends control to the catch below and drops the whole
                                    // response. description uses optString, so a missing value
                                    // becomes "" instead.
                                    appModel.staff_pic = jsonObject_doctor.getString("staff_pic");
                                    appModel.staff_title = jsonObject_doctor.getString("staff_title");
                                    appModel.full_name = jsonObject_doctor.getString("full_name");
                                    appModel.date = jsonObject_doctor.getString("date");
                                    appModel.team = jsonObject_doctor.getString("team");
                                    appModel.description = jsonObject_doctor.optString("description");

                                    Log.e("team data is ", appModel.team);

                                    // The hidden TextView turns the HTML date into plain text
                                    // through Html.fromHtml, and is read back and cleared for each
                                    // entry.
                                    tvHiddenText.setText(Html.fromHtml(appModel.date));

                                    int currentDay = -2;

                                    String str = "";
                                    if (tvHiddenText.getText().toString().trim().length() != 0) {
                                        str = tvHiddenText.getText().toString().trim();
                                        // getDateByGivenGate returns 0 when it finds no number,
                                        // and 0 is not -2, so such entries are compared as day 0.
                                        currentDay = getDateByGivenGate(str);

                                    }
                                    tvHiddenText.setText("");

                                    if (currentDay != -2) {
                                        Log.e(TAG, "current day is " + currentDay);
                                        // Only neighbours are compared: days 5, 5, 6 give
                                        // isShowHeader "1", "0", "1".
                                        if (previousDay != currentDay) {
                                            appModel.isShowHeader = "1";
                                            previousDay = currentDay;
                                        } else if (previousDay == currentDay) {
                                            appModel.isShowHeader = "0";
                                        }
                                    } else {
                                        Log.e(TAG, "current day is -2");
                                        // An entry with an empty date never starts a group and
                                        // leaves previousDay unchanged.
                                        appModel.isShowHeader = "0";
                                    }
                                    arrayList.add(appModel);
                                }

                                try {
                                    // The adapter is only replaced once the whole array has
                                    // parsed; on a JSONException the previous list stays on
                                    // screen.
                                    adapter = new DoctorStickyAdapter(mContext, arrayList);
                                    lv_home.setAdapter(adapter);
                                    lv_home.setEmptyView(tvEmptyView);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // A null result with no exception shows nothing and leaves the list as
                            // it was.
                            if (e != null) {
                                e.printStackTrace();
                                CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
                            }
                        }
                    }
                });
    }

    //-----------------App staff--------------//
    private void callAppStaffApi() {

        // Fetches the full staff list into the shared HomeActivity lists and then loads the roster
        // of the first entry.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        String url = UrlConstants.APP_STAFF;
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
                                JSONArray jsonArray_staff = new JSONArray(result);
                                JSONObject jsonObject_staff;
                                for (int i = 0; i < jsonArray_staff.length(); i++) {
                                    jsonObject_staff = jsonArray_staff.getJSONObject(i);

                                    // The title and a space are prefixed to the name, so title T
                                    // and name N give "T N". If full_name is "null", the whole
                                    // name is "", even when a title exists.
                                    String staff_title = !jsonObject_staff.getString("staff_title").equalsIgnoreCase("null") ? jsonObject_staff.getString("staff_title") + " " : "";
                                    String full_name = !jsonObject_staff.getString("full_name").equalsIgnoreCase("null") ? staff_title + jsonObject_staff.getString("full_name") : "";
                                    String staff_nid = !jsonObject_staff.getString("staff_nid").equalsIgnoreCase("null") ? jsonObject_staff.getString("staff_nid") : "";

                                    // Both lists get exactly one item per staff object, which
                                    // keeps them the same length and index-aligned. The items are
                                    // appended, and onCreateView only calls this method when the
                                    // lists are empty.
                                    HomeActivity.staff_nid.add(staff_nid);
                                    HomeActivity.names.add(full_name);
                                }


                                // The first entry is selected to match counter's start of 0. The
                                // previous and next labels are not set here and stay blank until a
                                // swipe or onResume.
                                if (HomeActivity.names.size() != 0) {
                                    String str = HomeActivity.names.get(0);
                                    tv_team.setText(str != null && !str.equalsIgnoreCase("null") ? str : "");
                                    arg = HomeActivity.staff_nid.get(0);
                                    callAppDoctorsAPIRequest();
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            if (e != null) {
                                e.printStackTrace();
                                CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
                            }
                        }
                    }
                });
    }

    // A single doctor has no neighbours to name: findIds left both labels blank.
    private void setPrePostDoctorName() {
        // With names A, B, C: counter 0 gives an empty previous label and "B  >"; counter 2 gives
        // "<  B" and an empty next label; counter 1 gives "<  A" and "C  >". The labels don't
        // wrap, even though swipes do.
        if (HomeActivity.names.size() > 1) {
            if (counter == 0) {
                tv_pre_doctor.setText("");
                String str = HomeActivity.names.get(counter + 1);
                tv_next_doctor.setText((str != null && !str.equalsIgnoreCase("null") ? str : "") + "  >");
            } else if (counter == HomeActivity.names.size() - 1) {
                tv_next_doctor.setText("");
                String str = HomeActivity.names.get(counter - 1);
                tv_pre_doctor.setText("<  " + (str != null && !str.equalsIgnoreCase("null") ? str : ""));
            } else {
                String str = HomeActivity.names.get(counter - 1);
                tv_pre_doctor.setText("<  " + (str != null && !str.equalsIgnoreCase("null") ? str : ""));
                str = HomeActivity.names.get(counter + 1);
                tv_next_doctor.setText((str != null && !str.equalsIgnoreCase("null") ? str : "") + "  >");
            }
        }
    }

    private void callAppDoctorsAPIRequest() {
        // When the calendar preference is on, the request is limited to a span starting at the
        // calendar's selected date; otherwise every entry is asked for.
        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
            // With CalendarAdapter.dateNew equal to D, arg0 becomes "D+0week--D+20week".
            arg0 = CalendarAdapter.dateNew + "+0week--" + CalendarAdapter.dateNew + "+20week";
            if (CommonUtils.isOnline(mContext)) {
                callAppDoctorsTeamApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        } else {
            arg0 = "all";
            if (CommonUtils.isOnline(mContext)) {
                callAppDoctorsTeamApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }
    }

    // Reads the day number that follows each comma in the given date text
    public int getDateByGivenGate(String str) {
        // Tokens are read in pairs split on commas, and the first word of each second token is
        // parsed. For "Monday, 5 March, 2018" the tokens are "Monday", " 5 March" and " 2018": the
        // first pair yields 5, then "2018" is skipped with no partner, so the method returns 5.
        int num = 0;
        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        while (tokenizer.hasMoreTokens()) {
            tokenizer.nextToken();
            // An unpaired last token ends the loop, so text with no comma always returns 0.
            if (!tokenizer.hasMoreTokens()) break;
            String s = tokenizer.nextToken();
            StringTokenizer tokenizer1 = new StringTokenizer(s.trim(), " ");
            if (tokenizer1.hasMoreTokens()) {
                String newString = tokenizer1.nextToken();

                try {
                    num = Integer.parseInt(newString);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed parse resets num to 0, even over a number found in an earlier pair,
                    // because only the last pair read decides the result.
                    num = 0;
                }
                Log.e(TAG, "return number : >>>>" + newString);
            }
        }

        return num;
    }
}
