/*
 * Shows a week of roster entries in a sticky-header list and lets the user page through weeks by
 * swiping. Each resume picks the query argument `arg` from preferences or resets it, attaches one
 * of two swipe listeners, and then either fetches from the server or shows events cached in
 * DatabaseHandler. A fetch runs in two chained steps: callAppColorActivityApi loads the
 * activity-to-colour table into colorList, and only then callMyWeekAPI loads the entries, colours
 * them, marks day headers, caches them and scrolls to today. The static fields `arg`, `arrayList`
 * and `doctorNameForCalneder` and the LoginActivity.isOfflineSave flag carry state between these
 * steps and across fragment instances.
 */
package com.ralrinia.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.activity.LoginActivity;
import com.ralrinia.adapters.MyWeekStickyAdapter;
import com.ralrinia.calander.CalendarAdapter;
import com.ralrinia.constants.AppConstants;
import com.ralrinia.database.DatabaseHandler;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.models.ColorModel;
import com.ralrinia.sticky.StickyListHeadersListView;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.utils.OnSwipeTouchListener;
import com.ralrinia.webservices.UrlConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyViewFragment extends Fragment implements View.OnClickListener {

    private String TAG = MyViewFragment.class.getSimpleName();

    private View view;
    private LinearLayout ll_week, ll_education, ll_clinics, ll_oncalls, ll_teams, llFooterTab;
    private TextView tv_header, tvEmptyView, tvHiddenText;
    private StickyListHeadersListView lv_week;
    private MyWeekStickyAdapter adapter;
    private LoginActivity loginActivity;
    private Context mContext;
    private ArrayList<ColorModel> colorList;
    /**
     * Week offset of the end of the range currently in `arg`, relative to the anchor. After each
     * swipe it equals the second number in the range; for example, the range
     * Monday+1week--Monday+2week goes with counter 2.
     */
    private int counter = 0;
    private String name = "";

    private DatabaseHandler db;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView iv_calander, iv_edit;

    /**
     * Set from the "doctor_name" or "doctor_name_serach" preference on every resume and after
     * every successful week fetch, whichever name is in the header.
     */
    public static String doctorNameForCalneder = "";

    /**
     * Swipe handler for the default mode, where ranges are anchored at "Monday". Attached by
     * swipeListView only when neither the roster setting nor calendar mode is on.
     */
    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {
        public void onSwipeRight() {
            // From the range that starts at "Monday+0week" (next week), a right swipe goes back
            // to the request with no arguments (this week) and counter 0.
            if (arg.equalsIgnoreCase("args[0]=Monday+0week--Monday+1week")) {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppColorActivityApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            } else {
                // Steps back one week while keeping counter as the end offset: from counter 0 with
                // an empty arg, counter becomes -1 and arg becomes Monday+-2week--Monday+-1week.
                counter--;
                arg = "args[0]=Monday+" + (counter - 1) + "week--Monday+" + (counter) + "week";
                if (CommonUtils.isOnline(mContext)) {
                    callAppColorActivityApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }
        }

        // Steps forward one week. The range is built from the current counter before it changes:
        // counter 0 gives Monday+0week--Monday+1week and then counter becomes 1.
        public void onSwipeLeft() {
            arg = "args[0]=Monday+" + (counter) + "week--Monday+" + (counter + 1) + "week";
            // Coming forward from counter -1 gives the range -1week--0week, which is this week, so
            // counter is set to 0 instead of being incremented. This keeps counter equal to the
            // end offset.
            if (arg.equalsIgnoreCase("args[0]=Monday+-1week--Monday+0week")) {
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppColorActivityApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            } else {
                counter++;
                if (CommonUtils.isOnline(mContext)) {
                    callAppColorActivityApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }
        }

        public void onSwipeTop() {
        }

        public void onSwipeBottom() {
        }

    };

    /**
     * Swipe handler for calendar mode, where ranges are anchored at CalendarAdapter.dateNew.
     * onResume starts it with counter 1 and a two-week range around that date.
     */
    OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {
        public void onSwipeRight() {
            // Decrements first and then builds the range, so counter stays the end offset. From
            // counter 1, counter becomes 0 and the range is dateNew+-1week--dateNew+0week.
            counter--;
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + (counter - 1) + "week--" + CalendarAdapter.dateNew + "+" + (counter) + "week";
            if (CommonUtils.isOnline(mContext)) {
                callAppColorActivityApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        public void onSwipeLeft() {
            // Builds the range before incrementing. From counter 1 the range is
            // dateNew+1week--dateNew+2week, and counter becomes 2.
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + (counter) + "week--" + CalendarAdapter.dateNew + "+" + (counter + 1) + "week";
            counter++;
            if (CommonUtils.isOnline(mContext)) {
                callAppColorActivityApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        public void onSwipeTop() {
        }

        public void onSwipeBottom() {
        }

    };

    /**
     * Query string appended after "?" in the week URL. It is static, so its value outlives a
     * single fragment instance; onResume always overwrites it, and swipes replace it.
     */
    public static String arg = "";

    /**
     * The edit and calendar icons belong to the activity's toolbar and outlive this view. findIds
     * changed them, so they are put back here: edit is hidden and the calendar drawable is
     * restored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        iv_edit.setVisibility(View.GONE);
        iv_calander.setImageResource(R.drawable.cal);
    }

    /**
     * Picks the request for this visit and then loads data. The three modes are: roster setting
     * (saved or search request, no swiping), calendar (anchored at the chosen date) and default
     * (this week).
     */
    @Override
    public void onResume() {
        super.onResume();
        iv_edit.setVisibility(View.VISIBLE);
        tv_header.setText(CommonUtils.getPreferences(mContext, "name_display"));
        doctorNameForCalneder = CommonUtils.getPreferences(mContext, "doctor_name");
        arg = CommonUtils.getPreferences(mContext, "saveview_req");
        // Both swipe listeners are removed first. Only the calendar and default branches attach
        // one again, so swiping does nothing while the roster setting is on.
        lv_week.setOnTouchListener(null);
        tvEmptyView.setOnTouchListener(null);

        if (CommonUtils.getPreferencesBoolean(mContext, "isRoasterSetting")) {
            if (CommonUtils.getPreferencesBoolean(mContext, "isSearch")) {
                arg = CommonUtils.getPreferences(mContext, "search_view_req");
            } else {
                arg = CommonUtils.getPreferences(mContext, "saveview_req");
            }

        } else {
            // Calendar mode starts with a two-week window, dateNew-1week--dateNew+1week, and
            // counter ends at 1, its end offset. This matches the arithmetic in
            // onSwipeTouchListenerNew.
            if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
                counter = 0;
                arg = "args[0]=" + CalendarAdapter.dateNew + "-" + 1 + "week--" + CalendarAdapter.dateNew + "+" + 1 + "week";
                counter++;
                swipeListViewOnCal();
            } else {
                counter = 0;
                // An empty arg makes the first request app_myweek with no query arguments (this
                // week, Monday-1week--Monday+0week). counter starts at 0, the end of that range.
                arg = "";
                swipeListView();
            }
        }


        if (CommonUtils.isOnline(mContext)) {
            // A network fetch happens only while this flag is true. Both API callbacks set it to
            // false after a successful parse, so later online resumes show the cache for as long
            // as it stays false.
            if (LoginActivity.isOfflineSave) {
                callAppColorActivityApi();
            } else {
                // Cached path: rows saved by the last successful week fetch are shown. The header
                // and week label are rebuilt from the search or own-service preferences, because
                // no server response is parsed here.
                if (arrayList != null) {
                    arrayList.clear();
                }
                arrayList = db.getAllEvents();

                adapter = new MyWeekStickyAdapter(mContext, arrayList);
                lv_week.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if (CommonUtils.getPreferencesBoolean(mContext, "isSearch")) {
                    tv_header.setText(CommonUtils.getPreferences(mContext, "doctor_name_serach"));
                    doctorNameForCalneder = CommonUtils.getPreferences(mContext, "doctor_name_serach");
                    HomeActivity.tv_week.setText(CommonUtils.getPreferences(mContext, "service_name_search") + " for next " + CommonUtils.getPreferences(mContext, "noOfWeek"));
                } else {
                    tv_header.setText(CommonUtils.getPreferences(mContext, "doctor_name"));
                    doctorNameForCalneder = CommonUtils.getPreferences(mContext, "doctor_name");
                    HomeActivity.tv_week.setText(CommonUtils.getPreferences(mContext, "chosenService") + " for next " + CommonUtils.getPreferences(mContext, "noOfWeek"));

                }
                Log.e("CheckOffline", " Offline " + LoginActivity.isOfflineSave);
            }
        } else {
            // With no connection, the cached rows are shown without touching the header texts.
            if (arrayList != null) {
                arrayList.clear();
            }
            arrayList = db.getAllEvents();
            adapter = new MyWeekStickyAdapter(mContext, arrayList);
            lv_week.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing isSearch means that a search applies only to the visit that started it. The next
     * onResume falls back to the "saveview_req" request and the own doctor name.
     */
    @Override
    public void onPause() {
        super.onPause();
        CommonUtils.savePreferencesBoolean(mContext, "isSearch", false);
    }

    /**
     * mContext was already set in onAttach, which runs before onCreate, so preferences can be read
     * here. A non-empty doctor name is copied into "name_display", which onResume shows in the
     * header.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = CommonUtils.getPreferences(mContext, "doctor_name");
        if (name != null && name.length() > 0) {
            CommonUtils.savePreferences(mContext, "name_display", name);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_view, container, false);
        mContext = getActivity();
        db = new DatabaseHandler(getActivity());
        // The activity's sliding menu gets this screen's drawer layout and is locked closed while
        // the fragment is shown.
        HomeActivity.menu.setMenu(R.layout.drawer_my_view);
        CommonUtils.setMyViewIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);
        findIds();
        loginActivity = new LoginActivity();

        // The flag is cleared before the dialog opens, so the help appears only once after each
        // login.
        if (CommonUtils.getPreferencesBoolean(mContext, "is_from_login")) {
            CommonUtils.savePreferencesBoolean(mContext, "is_from_login", false);
            helpDialog(mContext);
        }


        return view;
    }

    /**
     * Shows the instructions stored in preferences in a full-screen translucent dialog that dims
     * what is behind it to 0.7. The dialog closes only through its "yes" view.
     */
    public void helpDialog(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View inflatedView = inflater.inflate(R.layout.dialog_help, null);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(inflatedView);


        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        TextView tvYes = (TextView) dialog.findViewById(R.id.tv_yes);

        String instructions = CommonUtils.getPreferences(context, "instructions_message");
        // Instructions are stored comma-separated, and each comma becomes a line break: "a,b" is
        // shown as two lines.
        String string = instructions.replaceAll(",", "\n");

        tvMessage.setText(string);
        tvYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Binds the fragment's own views from the inflated layout and the toolbar and tab views from
     * the activity. getActivity() must therefore be non-null, which holds because this is called
     * from onCreateView.
     */
    private void findIds() {
        lv_week = (StickyListHeadersListView) view.findViewById(R.id.lv_week);
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
        Log.e(TAG, "DOCTOR NAME:::" + CommonUtils.getPreferences(mContext, "doctor_name"));
        tv_header.setText(CommonUtils.getPreferences(mContext, "doctor_name"));
        ll_week = (LinearLayout) getActivity().findViewById(R.id.ll_week);
        ll_education = (LinearLayout) getActivity().findViewById(R.id.ll_education);
        ll_clinics = (LinearLayout) getActivity().findViewById(R.id.ll_clinics);
        ll_oncalls = (LinearLayout) getActivity().findViewById(R.id.ll_oncalls);
        ll_teams = (LinearLayout) getActivity().findViewById(R.id.ll_teams);

        // Highlights the week tab and greys the other four tabs, marking this screen as the active
        // footer tab.
        ll_week.setBackgroundColor(getResources().getColor(R.color.blue));
        ll_education.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_clinics.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_oncalls.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));

        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        llFooterTab.setVisibility(View.VISIBLE);
        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        iv_edit = (ImageView) getActivity().findViewById(R.id.iv_edit);
        // The calendar icon temporarily shows the edit drawable; onDestroyView switches it back.
        iv_calander.setImageResource(R.drawable.edit);
        iv_calander.setVisibility(View.VISIBLE);
        iv_edit.setVisibility(View.VISIBLE);
        tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh always refetches, whatever the isOfflineSave flag says. The spinner is
        // stopped at once because the API call shows its own progress dialog.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callAppColorActivityApi();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void swipeListView() {
        lv_week.setOnTouchListener(onSwipeTouchListener);
        tvEmptyView.setOnTouchListener(onSwipeTouchListener);
    }

    private void swipeListViewOnCal() {
        lv_week.setOnTouchListener(onSwipeTouchListenerNew);
        tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
    }

    /**
     * First step of a fetch. It GETs a JSON array of {color, activity} objects and rebuilds
     * colorList from it. callMyWeekAPI must follow, because it colours entries by looking them up
     * in colorList.
     */
    private void callAppColorActivityApi() {

        final ProgressDialog pDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        String url = UrlConstants.APP_COLOR_STATE;

        Log.i(TAG, ":::url color :::" + url);
        Ion.with(mContext)
                .load(url)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String responseString) {
                        // The dialog is dismissed before parsing, so it closes on every outcome,
                        // including errors.
                        pDialog.dismiss();
                        if (responseString != null) {
                            try {
                                JSONArray serverResponse = new JSONArray(responseString);
                                colorList = new ArrayList<ColorModel>();

                                Log.e("tag", "color list" + serverResponse.toString());

                                // Any parseable response counts as being online again, so the next
                                // resume fetches only if the flag is set true again.
                                LoginActivity.isOfflineSave = false;
                                Log.e("CheckOffline", " Offline inside " + LoginActivity.isOfflineSave);


                                for (int i = 0; i < serverResponse.length(); i++) {

                                    JSONObject obj = serverResponse.getJSONObject(i);
                                    ColorModel model = new ColorModel();
                                    model.color = obj.getString("color");
                                    model.activity = obj.getString("activity");

                                    colorList.add(model);
                                }

                                // The week request is made only after the whole colour list has
                                // been parsed. A JSON error above skips it, and the list keeps its
                                // previous rows.
                                callMyWeekAPI();

                            } catch (JSONException e1) {
                                // A malformed colour response only logs; no message is shown to
                                // the user.
                                e1.printStackTrace();
                            }
                        } else {
                            // A null response with no exception shows nothing. A toast appears
                            // only when Ion reports an exception.
                            if (e != null) {
                                e.printStackTrace();
                                CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
                            }
                        }
                    }
                });
    }

    public static ArrayList<AppTodayModel> arrayList;

    /**
     * Second step of a fetch. It requests the range in `arg`, builds AppTodayModel rows, colours
     * them, marks day headers, sets the header and empty texts, replaces the database cache and
     * scrolls to today. The progress dialog closes at the very end.
     */
    private void callMyWeekAPI() {
        final ProgressDialog pDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        String url = "";

        // With an empty arg the URL ends in a bare "?", so the server receives no range arguments.
        url = UrlConstants.APP_MY_WEEK + "?" + arg;


        Log.i(TAG, ":::url week of :::" + url.replace(" ", ""));
        // Spaces are stripped from the whole URL, so a range taken from CalendarAdapter.dateNew is
        // sent without spaces.
        Ion.with(mContext)
                .load(url.replace(" ", ""))
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String responseString) {
                        if (responseString != null) {
                            try {
                                JSONArray serverResponse = new JSONArray(responseString);
                                arrayList = new ArrayList<AppTodayModel>();


                                Log.e(TAG, "responseString of my view" + serverResponse.toString());


                                // The cache is cleared before parsing, and insertCalenderEvent
                                // refills it only after the list is built. If a later step throws,
                                // the table stays empty until the next successful fetch.
                                db.deleteAllEvent();
                                // Starts at -1, which no day number matches, so the first dated
                                // entry always gets a header.
                                int dateNumPrevious = -1;

                                for (int i = 0; i < serverResponse.length(); i++) {

                                    JSONObject obj = serverResponse.getJSONObject(i);
                                    AppTodayModel model = new AppTodayModel();
                                    model.location = obj.getString("location");
                                    model.status = obj.getString("status");
                                    model.week_nr = obj.getString("week_nr");
                                    model.date = obj.getString("date");
                                    model.time = obj.getString("time");
                                    model.activity = obj.getString("activity");
                                    model.shift = obj.getString("shift");
                                    model.name = obj.getString("name");
                                    model.full_name = obj.getString("full_name");
                                    model.description = obj.getString("clinic notes");

                                    // The date may contain HTML markup. Rendering it into a hidden
                                    // TextView and reading the text back gives the plain date that
                                    // is parsed below.
                                    tvHiddenText.setText(Html.fromHtml(model.date));
                                    Log.e(TAG, "text from html >>>>>>>>>>>>>> \n\n " + tvHiddenText.getText().toString() + "\n\n");
                                    // -2 marks an entry whose date is blank. Such an entry never
                                    // gets a header and leaves dateNumPrevious unchanged.
                                    int dateNum = -2;
                                    if (tvHiddenText.getText().toString().trim().length() != 0) {
                                        dateNum = getDateByGivenGate((tvHiddenText.getText().toString().trim()));
                                    }
                                    tvHiddenText.setText("");


                                    // A header is shown on the first entry of each new day
                                    if (dateNum != -2) {
                                        if (dateNumPrevious != dateNum) {
                                            dateNumPrevious = dateNum;
                                            model.isShowHeader = "1";
                                        } else if (dateNumPrevious == dateNum) {
                                            model.isShowHeader = "0";
                                        }

                                    } else {
                                        model.isShowHeader = "0";
                                    }

                                    arrayList.add(model);

                                    // The whole list is recoloured each time a row is added. The
                                    // colour comes from the last colorList entry whose activity
                                    // matches ignoring case, because later matches overwrite
                                    // earlier ones; rows with no match keep their default colour.
                                    for (int j = 0; j < arrayList.size(); j++) {
                                        for (int k = 0; k < colorList.size(); k++) {
                                            if (arrayList.get(j).activity != null && colorList.get(k).activity != null) {
                                                if (arrayList.get(j).activity.equalsIgnoreCase(colorList.get(k).activity)) {
                                                    arrayList.get(j).color = colorList.get(k).color;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Under the roster setting, the header, week label and empty-list
                                // text describe either the searched doctor and service or the
                                // user's own, depending on isSearch.
                                if (CommonUtils.getPreferencesBoolean(mContext, "isRoasterSetting")) {
                                    if (CommonUtils.getPreferencesBoolean(mContext, "isSearch")) {
                                        tv_header.setText(CommonUtils.getPreferences(mContext, "doctor_name_serach"));
                                        doctorNameForCalneder = CommonUtils.getPreferences(mContext, "doctor_name_serach");
                                        HomeActivity.tv_week.setText(CommonUtils.getPreferences(mContext, "service_name_search") + " for next " + CommonUtils.getPreferences(mContext, "noOfWeek"));
                                        tvEmptyView.setText("No records found for " + CommonUtils.getPreferences(mContext, "doctor_name_serach") + " for period of " + CommonUtils.getPreferences(mContext, "noOfWeek") + " weeks. Choose different settings for more records");
                                    } else {
                                        tv_header.setText(CommonUtils.getPreferences(mContext, "doctor_name"));
                                        doctorNameForCalneder = CommonUtils.getPreferences(mContext, "doctor_name");
                                        HomeActivity.tv_week.setText(CommonUtils.getPreferences(mContext, "chosenService") + " for next " + CommonUtils.getPreferences(mContext, "noOfWeek"));
                                        tvEmptyView.setText("No records found for " + CommonUtils.getPreferences(mContext, "doctor_name") + " for period of " + CommonUtils.getPreferences(mContext, "noOfWeek") + ". Choose different settings for more records");
                                    }

                                }
                                // For a "Today" label, "next " is removed: "Today for next 2"
                                // becomes "Today for 2".
                                if (HomeActivity.tv_week.getText().toString().contains("Today")) {
                                    HomeActivity.tv_week.setText(HomeActivity.tv_week.getText().toString().replace("next ", ""));
                                } else {
                                    // In calendar mode, the label becomes "<  Week of X  >", where
                                    // X is worked out by CommonUtils.weekFirstDay from the first
                                    // entry's plain date. Any failure there is caught and the
                                    // label is left as it was.
                                    if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
                                        try {
                                            if (arrayList.size() != 0) {
                                                if (arrayList.get(0).date != null) {
                                                    String dateSetFirst = String.valueOf(Html.fromHtml(arrayList.get(0).date));
                                                    HomeActivity.tv_week.setText("<  " + "Week of " + CommonUtils.weekFirstDay(dateSetFirst) + "  >");
                                                }
                                            }

                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        tvEmptyView.setText("No records found for this week Choose different settings for more records");
                                    } else {
                                        tvEmptyView.setText("No records found for this week Choose different settings for more records");
                                    }
                                }

                                // A fresh adapter is set on each fetch. setEmptyView makes
                                // tvEmptyView, which also takes swipes, appear when the week has
                                // no rows.
                                adapter = new MyWeekStickyAdapter(mContext, arrayList);
                                lv_week.setAdapter(adapter);
                                lv_week.setEmptyView(tvEmptyView);

                                // The cache now holds exactly the rows on screen, and onResume
                                // reuses them when no fetch is made.
                                db.insertCalenderEvent(arrayList);

                                // Scroll to today's entry, if present
                                for (int i = 0; i < arrayList.size(); i++) {
                                    if (arrayList.get(i).date != null) {
                                        String dateSet = String.valueOf(Html.fromHtml(arrayList.get(i).date)).replace(" ", "");
                                        // An entry matches today when its plain date, with spaces
                                        // and commas removed, equals getCurrentDate with spaces
                                        // removed. For example, a date written as weekday, comma,
                                        // day, month, year matches. The first match wins.
                                        if (dateSet.replace(" ", "").replace(",", "").equalsIgnoreCase(getCurrentDate().replace(" ", ""))) {
                                            lv_week.setSelection(i);
                                            break;
                                        }
                                    }
                                }

                                // Repeated here so that the flag is false only after the whole
                                // week has been processed.
                                LoginActivity.isOfflineSave = false;
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            if (e != null) {
                                e.printStackTrace();
                                CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
                            }
                        }
                        // Dismissed after both the success and the error paths, and also after
                        // caught exceptions.
                        pDialog.dismiss();
                    }
                });
    }

    /**
     * Formats now as "EEEE d MMMM yyyy": full weekday, day without a leading zero, full month name
     * and year. The names use the default locale, so the comparison in callMyWeekAPI matches only
     * server dates written in the same language.
     */
    public String getCurrentDate() throws ParseException {
        String pattern = "dd/MM/yyyy";
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // The pattern given to the constructor is replaced here, so only this pattern takes
        // effect.
        sdf.applyPattern("EEEE d MMMM yyyy");
        return sdf.format(Calendar.getInstance().getTime());
    }

    // Returns the number that follows the comma in a date text, e.g. the day in "Weekday, 3 Month"
    public int getDateByGivenGate(String date) {
        int dateNumber = 0;
        // The tokens are read in pairs: the first is skipped and the first space-separated word of
        // the second is parsed. For "Weekday, 3 Month" this gives 3. If the number does not parse,
        // the result is 0, which callMyWeekAPI still treats as a day.
        StringTokenizer st = new StringTokenizer(date, ",");
        while (st.hasMoreTokens()) {
            st.nextToken();
            // If the text has no comma, or an odd number of comma-separated parts, this call
            // throws NoSuchElementException. That exception reaches callMyWeekAPI's generic catch
            // and stops the list from being built.
            String spaceIn = st.nextToken();
            StringTokenizer spaces = new StringTokenizer(spaceIn.trim(), " ");
            if (spaces.hasMoreTokens()) {
                String number = spaces.nextToken();
                try {
                    dateNumber = Integer.parseInt(number);
                } catch (Exception e) {
                    e.printStackTrace();
                    dateNumber = 0;
                }
                Log.e(TAG, "return number : >>>>" + number);
            }
        }
        return dateNumber;
    }
}
