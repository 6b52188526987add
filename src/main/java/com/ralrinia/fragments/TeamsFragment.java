/*
 * Shows the doctors on one of eight teams in a sticky-header list, fetched from a web service and
 * grouped by day. onCreateView picks the date argument (a calendar range when the calendar
 * preference is set, otherwise "all"), loads the first team and wires swipe gestures. Swipes,
 * pull-to-refresh and the first load all go through callAppTeamApi, which reads the shared fields
 * arg0 and arg. The counter field is the one index into teams shared by the swipe handlers,
 * selectArgs and setPrePostTeamsName, so the title, the query id and the neighbour labels stay in
 * step. The fragment also shows and hides navigation bars owned by the host activity in onResume
 * and onDestroyView.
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

public class TeamsFragment extends Fragment implements View.OnClickListener,
        DrawerListener {
    private View view;
    private String TAG = TeamsFragment.class.getSimpleName();
    private Context mContext;
    private StickyListHeadersListView lv_home;
    private TextView tv_header, tvEmptyView;
    private LinearLayout ll_navigation, ll_navigation_team, llFooterTab;
    private ArrayList<AppTodayModel> arrayList;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView iv_calander;
    private TextView tv_team, tv_next_team, tv_pre_team, tvHiddenText;
    private DoctorStickyAdapter adapter;
    /**
     * Display names indexed by counter; positions 0 to 7 must match the cases in selectArgs and
     * the wrap bounds in the swipe handlers.
     */
    private String[] teams = {"Black Team", "Blue Team", "Green Team",
            "Orange Team", "Red Team", "Yellow Team", "Annual Leave",
            "Reliever"};

    /**
     * Query id sent as args[1]; it starts at the value selectArgs gives for index 0, so the first
     * load matches the first team's title.
     */
    private String arg = "94162";
    /**
     * Sent as args[0]; either "all" or the calendar range built in onCreateView.
     */
    private String arg0 = "all";
    /**
     * Index of the current team, kept within 0 to 7 by the swipe handlers.
     */
    private int counter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_education_sticky, container,
                false);
        mContext = getActivity();
        findIds();
        registerListeners();

        // HomeActivity.menu is a static menu shared with the rest of the app; this screen swaps in
        // the teams drawer layout and turns sliding off.
        HomeActivity.menu.setMenu(R.layout.drawer_teams);
        CommonUtils.setTeamsIDS(getActivity());

        HomeActivity.menu.setSlidingEnabled(false);

        // The two branches differ only in arg0; with the calendar preference set, arg0 is dateNew,
        // then "+0week--", then dateNew again, then "+20week".
        if (CommonUtils
                .getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
            arg0 = CalendarAdapter.dateNew + "+0week--"
                    + CalendarAdapter.dateNew + "+20week";
            if (CommonUtils.isOnline(mContext)) {
                callAppTeamApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
            swipeListView();
        } else {
            arg0 = "all";
            if (CommonUtils.isOnline(mContext)) {
                callAppTeamApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
            swipeListView();
        }
        return view;
    }

    private void findIds() {
        lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
        // The header, team labels, navigation bars and calendar icon are looked up on the
        // activity, not on this fragment's layout, so they must exist in the host layout and are
        // shared with other screens.
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
        tv_header.setText("Teams");

        tv_team = (TextView) getActivity().findViewById(R.id.tv_team);
        tv_pre_team = (TextView) getActivity().findViewById(R.id.tv_pre_team);
        tv_next_team = (TextView) getActivity().findViewById(R.id.tv_next_team);
        tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);

        // counter is 0 on first creation, so the title starts at the first team.
        tv_team.setText(teams[counter]);

        ll_navigation_team = (LinearLayout) getActivity().findViewById(
                R.id.ll_navigation_team);

        ll_navigation = (LinearLayout) getActivity().findViewById(
                R.id.ll_navigation);

        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        iv_calander.setVisibility(View.VISIBLE);

        swipeRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (CommonUtils.isOnline(mContext)) {
                    callAppTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),
                            mContext);

                }
                // The spinner is stopped at once; the reload's progress is shown by the dialog in
                // callAppTeamApi instead.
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
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * DrawerListener callback: installs the teams drawer layout on whichever menu the caller
     * passes.
     */
    @Override
    public void setMenuItem(SlidingMenu menu) {
        menu.setMenu(R.layout.drawer_teams);
    }

    /**
     * Undoes onResume: hides the team navigation bar and brings back the general one, because
     * those views belong to the activity and outlive this fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ll_navigation_team.setVisibility(View.GONE);
        ll_navigation.setVisibility(View.VISIBLE);
        iv_calander.setVisibility(View.VISIBLE);

    }

    /**
     * Runs after onCreateView, so iv_calander and the navigation views are already set; the footer
     * bar is looked up here on each resume rather than in findIds.
     */
    @Override
    public void onResume() {
        super.onResume();
        ll_navigation_team.setVisibility(View.VISIBLE);
        ll_navigation.setVisibility(View.GONE);

        llFooterTab = (LinearLayout) getActivity().findViewById(
                R.id.llFooterTab);
        llFooterTab.setVisibility(View.VISIBLE);

        iv_calander.setVisibility(View.VISIBLE);
        setPrePostTeamsName();
    }

    /**
     * The same listener goes on the list and on the empty-view text, so swiping still changes team
     * when a team has no entries.
     */
    private void swipeListView() {
        lv_home.setOnTouchListener(onSwipeTouchListener);
        tvEmptyView.setOnTouchListener(onSwipeTouchListener);
    }

    // Swiping left/right cycles through the teams and reloads the list.
    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(
            mContext) {

        // Swiping right steps back one team; from index 0 the decrement gives -1, which wraps to
        // 7. Either way the title, arg and list are refreshed, and the neighbour labels are
        // updated even when offline.
        public void onSwipeRight() {

            counter--;

            if (counter >= 0) {
                tv_team.setText(teams[counter]);
                selectArgs(counter);
                if (CommonUtils.isOnline(mContext)) {
                    callAppTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),
                            mContext);
                }
            } else {
                counter = 7;
                tv_team.setText(teams[counter]);
                selectArgs(counter);
                if (CommonUtils.isOnline(mContext)) {
                    callAppTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),
                            mContext);
                }

            }
            setPrePostTeamsName();

        }

        ;

        // Swiping left steps forward one team; from index 7 the increment gives 8, which wraps to
        // 0.
        public void onSwipeLeft() {
            counter++;

            if (counter <= 7) {
                tv_team.setText(teams[counter]);
                selectArgs(counter);
                if (CommonUtils.isOnline(mContext)) {
                    callAppTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),
                            mContext);
                }
            } else {
                counter = 0;
                tv_team.setText(teams[counter]);
                selectArgs(counter);
                if (CommonUtils.isOnline(mContext)) {
                    callAppTeamApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),
                            mContext);
                }
            }
            setPrePostTeamsName();

        }

        ;

        public void onSwipeTop() {

        }

        ;

        public void onSwipeBottom() {

        }

        ;

    };

    /**
     * Maps a team index to the id sent as args[1]; an index outside 0 to 7 leaves arg unchanged.
     */
    private void selectArgs(int counter) {
        switch (counter) {
            case 0:
                arg = "94162";
                break;
            case 1:
                arg = "94165";
                break;
            case 2:
                arg = "94167";
                break;
            case 3:
                arg = "94169";
                break;
            case 4:
                arg = "94171";
                break;
            case 5:
                arg = "94173";
                break;
            case 6:
                arg = "203569";
                break;
            case 7:
                arg = "203554";
                break;
        }

    }

    /**
     * Loads the doctors of the selected team for the current date range.
     */
    private void callAppTeamApi() {

        // Shows a blocking dialog, then makes an asynchronous GET with the current arg0 and arg. A
        // swipe during a load starts a second request, and each completed response replaces the
        // adapter.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
                mContext.getString(R.string.please_wait));
        String url = UrlConstants.APP_TEAM_DOCTOR + "?args[0]=" + arg0
                + "&args[1]=" + arg;
        Log.i(TAG, ":::url:::" + url);

        Ion.with(mContext)
                .load(url)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE,
                        UrlConstants.APPLICATION_JSON)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Dismissed before parsing so the dialog always closes, including on error
                        // or bad JSON. Nothing else is done once the user has left.
                        progressDialog.dismiss();
                        if (!isAdded()) return;
                        // A null result with a null exception does nothing at all.
                        if (result != null) {
                            try {
                                // Each element must have all six keys; getString throws
                                // JSONException on a missing key, which aborts the whole parse and
                                // leaves the previous adapter in place.
                                JSONArray resJsonArray = new JSONArray(result);
                                arrayList = new ArrayList<AppTodayModel>();

                                // previousDay holds the day of the last dated entry, so only the
                                // first entry of each day gets a header; -2 marks an entry whose
                                // date text is empty.
                                int previousDay = -1;
                                int currentDay = -1;
                                for (int i = 0; i < resJsonArray.length(); i++) {
                                    JSONObject contentObject = resJsonArray
                                            .getJSONObject(i);
                                    AppTodayModel model = new AppTodayModel();

                                    model.staff_pic = contentObject
                                            .getString("staff_pic");
                                    model.staff_title = contentObject
                                            .getString("staff_title");
                                    model.full_name = contentObject
                                            .getString("full_name");
                                    model.date = contentObject
                                            .getString("date");
                                    model.team = contentObject
                                            .getString("team");
                                    model.description = contentObject
                                            .getString("description");

                                    // tvHiddenText serves only to turn the HTML date into plain
                                    // text; it is cleared again straight after.
                                    tvHiddenText.setText(Html.fromHtml(model.date));
                                    if(tvHiddenText.getText().toString().trim().length()!=0) {
                                        currentDay = getDateByGivenGate(tvHiddenText.getText().toString().trim());
                                    }
                                    else{
                                        currentDay = -2;
                                    }
                                    tvHiddenText.setText("");
                                    if(currentDay != -2) {

                                        Log.e(TAG, "current day is " + currentDay);
                                        // For days 5, 5, 6 the flags come out "1", "0", "1". An
                                        // undated entry gets "0" and leaves previousDay unchanged,
                                        // so days 5, blank, 5 give "1", "0", "0".
                                        if (previousDay != currentDay) {

                                            model.isShowHeader = "1";
                                            previousDay = currentDay;
                                        } else if (previousDay == currentDay) {
                                            model.isShowHeader = "0";
                                        }
                                    }else{
                                        Log.e(TAG, "current day is -2");
                                        model.isShowHeader = "0";
                                    }
                                    arrayList.add(model);
                                }

                                try {
                                    // The list is rebuilt from scratch on each successful
                                    // response, so a new adapter replaces the old one rather than
                                    // updating it.
                                    adapter = new DoctorStickyAdapter(
                                            mContext, arrayList);
                                    lv_home.setAdapter(adapter);

                                    lv_home.setEmptyView(tvEmptyView);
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

    /**
     * Sets the labels beside the title: at index 0 the previous label is blank and at 7 the next
     * label is blank, which also keeps counter minus 1 and counter plus 1 inside the array.
     */
    private void setPrePostTeamsName() {
        switch (counter) {
            case 0:
                tv_pre_team.setText("");
                tv_next_team.setText(teams[counter + 1] + "  >");
                break;
            case 7:
                tv_next_team.setText("");
                tv_pre_team.setText("<  " + teams[counter - 1]);
                break;
            default:
                tv_pre_team.setText("<  " + teams[counter - 1]);
                tv_next_team.setText(teams[counter + 1] + "  >");
                break;
        }
    }

    /**
     * Returns the day number from a date such as "Monday, 14 March 2016": the input is split on
     * commas and read in pairs, and the first word of the second token in each pair is parsed,
     * here 14. With several pairs the last parse wins; no comma, an unparsable word or an empty
     * input gives 0.
     */
    public int getDateByGivenGate(String input) {
        int number =0;
        StringTokenizer tokens = new StringTokenizer(input, ",");
        while (tokens.hasMoreTokens()) {
            // skip the part before the comma
            tokens.nextToken();
            // An odd number of tokens leaves a last token with no partner, which ends the loop.
            if (!tokens.hasMoreTokens()) break;
            String second = tokens.nextToken();

            // the day number is the first word after the comma
            StringTokenizer tokenNumber = new StringTokenizer(second.trim(), " ");
            if (tokenNumber.hasMoreTokens()) {
                String firstNumber = tokenNumber.nextToken();
                try {
                    number = Integer.parseInt(firstNumber);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    number = 0;
                }
                Log.e(TAG, "return number : >>>>" + firstNumber);
            }
        }
        return number;
    }
}
