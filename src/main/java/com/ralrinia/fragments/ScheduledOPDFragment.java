/*
 * Shows scheduled OPD activities fetched from a web service as a list grouped under day headers,
 * and lets the user swipe left or right to move the requested range between week offsets. A
 * preference picks one of two modes: ranges anchored on CalendarAdapter.dateNew, or ranges
 * relative to Monday. The swipe handlers set the shared fields counter, arg and swipeDirection,
 * then call callAppClinicsApi, which reads arg and swipeDirection and clears swipeDirection once
 * the result is shown. Each load replaces the list adapter and the week heading in HomeActivity,
 * and keeps date and timestamp so that a week with no entries can still be labelled relative to
 * the last one.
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
import com.ralrinia.adapters.ClinicMainStickyAdapter;
import com.ralrinia.calander.CalendarAdapter;
import com.ralrinia.constants.AppConstants;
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
 * Fragment hosted by HomeActivity, whose static menu and tv_week it uses directly; it also acts as
 * the swipe listener of its own SwipeLinearLayout.
 */
public class ScheduledOPDFragment extends Fragment implements View.OnClickListener, DrawerListener ,SwipeLinearLayout.OnSwipeListener{

	/**
	 * Root view inflated in onCreateView; findIds reads child views from it, so it must be set
	 * first.
	 */
	private View view;
    private Context mContext;
    /**
     * Tab and footer views owned by the hosting activity, looked up through getActivity() rather
     * than this fragment's layout.
     */
    private LinearLayout ll_week,ll_education,ll_clinics,ll_oncalls,ll_teams,ll_navigation,llFooterTab;
    private StickyListHeadersListView lv_home;
    private ClinicMainStickyAdapter adapter;
    /**
     * Rows of the last successful load; rebuilt from scratch on each response.
     */
    private ArrayList<AppTodayModel> arrayList;
    /**
     * tvHiddenText is a scratch view used only to turn the HTML date field into plain text.
     */
    private TextView tv_header,tvEmptyView,tvHiddenText;

    /**
     * Plain-text date of the first row last loaded, in the form "Monday, 05 March 2018", or the
     * one derived for an empty week; an empty value makes an empty week fall back to
     * CalendarAdapter.dateNew.
     */
    String date="";
	private ImageView iv_calander;
    private SwipeLinearLayout llSwipeLayout;
    private SwipeRefreshLayout swipeRefresh;
    private String TAG = ScheduledOPDFragment.class.getSimpleName();


    @Override
    public void onResume() {
        super.onResume();
      }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_schedule_opd, container, false);
        mContext = getActivity();
        findIds();
        registerListeners();
        // HomeActivity.menu is static and must already exist when this view is created.
        HomeActivity.menu.setMenu(R.layout.drawer_clinic);
        CommonUtils.setClinicIDS(getActivity());
         HomeActivity.menu.setSlidingEnabled(false);

        // Calendar mode starts at offsets 0..1 around dateNew and leaves counter at 1, the end of
        // that range, which the swipe handlers build on.
        if(CommonUtils.getPreferencesBoolean(mContext,AppConstants.PREF_IS_CALENDER)){

            counter  = 0;
            arg = "?args[0]="+ CalendarAdapter.dateNew +"+"+String.valueOf(counter)
                    +"week--"+ CalendarAdapter.dateNew +"+"+String.valueOf(counter+1)+"week";
            counter ++;

            // When offline only an alert is shown and no request is made, so the list stays empty
            // until a later swipe or refresh.
            if(CommonUtils.isOnline(mContext)){
                callAppClinicsApi();
            }
            else{
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
            }

        }
        else {
            // Monday mode starts with an empty arg, so the first request hits the bare endpoint.
            counter = 0;
            arg = "";
            if(CommonUtils.isOnline(mContext)){
                callAppClinicsApi();
            }
            else{
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
            }

        }

        // The same preference decides which touch listener the empty-view text gets, so the swipe
        // rules match the mode chosen above.
        if(CommonUtils.getPreferencesBoolean(mContext,AppConstants.PREF_IS_CALENDER)){
            swipeListViewOnCal();
        }
        else {
            swipeListView();
        }

        return view;
    }

    private void registerListeners() {
    }

    /**
     * Binds views from both this layout and the activity; the activity must contain every id
     * looked up here or the calls that follow throw.
     */
    private void findIds() {
        lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
        llSwipeLayout = (SwipeLinearLayout) view.findViewById(R.id.llSwipeLayout);
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
        tv_header.setText("Scheduled OPD Activities");
        ll_week = (LinearLayout) getActivity().findViewById(R.id.ll_week);
        ll_education = (LinearLayout) getActivity().findViewById(R.id.ll_education);
        ll_clinics = (LinearLayout) getActivity().findViewById(R.id.ll_clinics);
        ll_oncalls = (LinearLayout) getActivity().findViewById(R.id.ll_oncalls);
        ll_teams = (LinearLayout) getActivity().findViewById(R.id.ll_teams);

        // Highlights the clinics tab in blue and greys the others.
        ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_education.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_clinics.setBackgroundColor(getResources().getColor(R.color.blue));
        ll_oncalls.setBackgroundColor(getResources().getColor(R.color.grey));
        ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));

        ll_navigation = (LinearLayout) getActivity().findViewById(R.id.ll_navigation);
        llFooterTab  = (LinearLayout)getActivity().findViewById(R.id.llFooterTab);
        tvHiddenText = (TextView)view.findViewById(R.id.tvHiddenText);
        llFooterTab.setVisibility(View.VISIBLE);
        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        iv_calander.setVisibility(View.VISIBLE);
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh reloads with the current arg, so it fetches the same range; the spinner
        // is hidden at once because the progress dialog shows the wait.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callAppClinicsApi();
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
     * Monday mode: swipes on the layout go to this fragment's handlers, while swipes on the
     * empty-view text go to onSwipeTouchListener, whose rules fold the offsets 0..1 and -1..0 back
     * into the default request.
     */
    private void swipeListView(){
        llSwipeLayout.setOnSwipeListener(this);
        tvEmptyView.setOnTouchListener(onSwipeTouchListener);
    }

    /**
     * Calendar mode: both the layout and the empty-view text move ranges anchored on
     * CalendarAdapter.dateNew.
     */
    private void swipeListViewOnCal(){
        llSwipeLayout.setOnSwipeListener(this);
        tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);

    }


    /**
     * Swaps the drawer layout when the drawer asks for its menu.
     */
    @Override
    public void setMenuItem(SlidingMenu menu) {
        menu.setMenu(R.layout.drawer_education);
    }
    /**
     * Start of the shown week in seconds since the epoch, kept across loads so an empty week can
     * be stepped from the previous one.
     */
    private long timestamp = 0;


    /**
     * Fetches the rows for the current arg, marks day headers, updates the week heading and
     * installs a new adapter. A failed parse or missing key leaves the previous list in place.
     */
    private void callAppClinicsApi() {
        // The dialog is dismissed first in the callback, before the isAdded check, so it is closed
        // whatever the outcome.
        final ProgressDialog dialog = ProgressDialog.show(mContext, "",
                mContext.getString(R.string.please_wait));

        // An empty arg requests the bare endpoint, the default range.
        String url = UrlConstants.APP_CLINICS+arg;
        Log.i(TAG, ":::url:::" + url);
        Ion.with(mContext).load(url)
                .setTimeout(UrlConstants.CONNECTION_TIME_OUT)
                .addHeader(UrlConstants.CONTENT_TYPE,
                        UrlConstants.APPLICATION_JSON)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.dismiss();
                        // After detach, getResources and the views can no longer be used, so the
                        // response is dropped.
                        if (!isAdded()) return;
                            if (result != null) {
                                try {
                                    // The body must be a JSON array; anything else throws
                                    // JSONException and the earlier list stays.
                                    JSONArray jsonarray = new JSONArray(result);
                                    arrayList = new ArrayList<AppTodayModel>();
                                    Log.e("tag", "responce"+jsonarray.toString());

                                    int lastDay = -1;
                                    for (int i = 0; i < jsonarray.length(); i++) {

                                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                                        AppTodayModel appTodayModel = new AppTodayModel();

                                        // getString throws if any of these keys is absent, which
                                        // aborts the whole load rather than skipping the row.
                                        appTodayModel.staff_pic = jsonobject.getString("staff_pic");
                                        appTodayModel.staff_title = jsonobject.getString("staff_title");
                                        appTodayModel.full_name = jsonobject.getString("full_name");
                                        appTodayModel.name = jsonobject.getString("name");
                                        appTodayModel.date = jsonobject.getString("date");
                                        appTodayModel.time = jsonobject.getString("time");
                                        appTodayModel.location = jsonobject.getString("location");
                                        appTodayModel.activity = jsonobject.getString("activity");
                                        appTodayModel.description = jsonobject.getString("description");


                                        // The date field may hold HTML, so it is rendered through
                                        // the hidden TextView to get the plain text that
                                        // getDateByGivenGate parses.
                                        tvHiddenText.setText(Html.fromHtml(appTodayModel.date));

                                        Log.e(TAG , "text from html >>>>>>>>>>>>>> \n\n "+tvHiddenText.getText().toString()+"\n\n");

                                        // -2 marks an entry without a readable date
                                        int day = -2 ;
                                        if(tvHiddenText.getText().toString().trim().length() != 0) {
                                            day = getDateByGivenGate(tvHiddenText.getText().toString().trim());
                                        }

                                        // Cleared so the scratch view holds no text between rows.
                                        tvHiddenText.setText("");


                                        // show a header only for the first entry of each day
                                        if(day!=-2){

                                            // Entries are expected in date order, since only the
                                            // day of month of neighbouring entries is compared.
                                            // Entries on the 5th of two different months that sit
                                            // next to each other would share one header. Undated
                                            // entries leave lastDay as it was.
                                            if(lastDay!=day){
                                                // For rows dated the 5th, 5th and 6th this gives
                                                // headers "1", "0", "1".
                                                lastDay = day;

                                                appTodayModel.isShowHeader = "1";
                                            }else{
                                                if(lastDay==day){

                                                    appTodayModel.isShowHeader = "0";
                                                }
                                            }
                                        }
                                        else {

                                            Log.e(TAG , "current day is -2");
                                            // Undated rows never start a header.
                                            appTodayModel.isShowHeader = "0";
                                        }


                                        Log.e(TAG , "\n\n   appTodayModel.date "+appTodayModel.date+"\n \n appTodayModel.time "+appTodayModel.time +" "+i+"\n \n");
                                        arrayList.add(appTodayModel);
                                    }

                                    if(arrayList.size()>0){
                                        // The first row fixes the week heading and timestamp, so
                                        // it must be the earliest.
                                        date = String.valueOf(Html.fromHtml(arrayList.get(0).date));
                                        HomeActivity.tv_week.setText("<  Week of "+ CommonUtils.weekFirstDay(date)+"  >");
                                        Log.e(TAG , "Week of "+HomeActivity.tv_week.getText().toString());

                                        Calendar cal = Calendar.getInstance();
                                        // Must match the plain date text, such as "Monday, 05
                                        // March 2018"; on ParseException cal keeps the current
                                        // time, so timestamp becomes now.
                                        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMMM yyyy");
                                        try {
                                            cal.setTime(format.parse(date));
                                        } catch (ParseException e1) {
                                            e1.printStackTrace();
                                        }
                                        timestamp = cal.getTimeInMillis()/1000;
                                    }else {

                                        // The calendar flag is used once: clearing date makes this
                                        // empty week anchor on CalendarAdapter.dateNew instead of
                                        // on the previous load.
                                        if(CommonUtils.getPreferencesBoolean(mContext,AppConstants.IS_FROM_CALENDER))
                                        {
                                            CommonUtils.savePreferencesBoolean(mContext,AppConstants.IS_FROM_CALENDER,false);
                                            date = "";
                                        }

                                        if(TextUtils.isEmpty(date))
                                        {
                                            // dateNew is parsed as yyyyMMdd, for example
                                            // "20180305".
                                            date = CalendarAdapter.dateNew;
                                            Calendar cal = Calendar.getInstance();
                                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                                            try {
                                                cal.setTime(format.parse(date));
                                            } catch (ParseException e1) {
                                                e1.printStackTrace();
                                            }
                                            timestamp = cal.getTimeInMillis()/1000;
                                        }

                                        // shift the shown week by one week (604800 seconds) in the swipe direction
                                        if(swipeDirection.equalsIgnoreCase("right"))
                                        {
                                            timestamp = timestamp  - 604800;
                                        }

                                        else if(swipeDirection.equalsIgnoreCase("left"))
                                        {
                                            timestamp = timestamp  + 604800;
                                        }

                                        // Example: the last load began Monday 05 March 2018 and a
                                        // left swipe returns no rows, so timestamp grows by 604800
                                        // and the heading moves to the week of 12 March; another
                                        // empty left swipe moves it again, since timestamp is
                                        // kept.
                                        date = TimeStampFormatter.getValueFromTS(String.valueOf(timestamp) ,"EEEE, dd MMMM yyyy" );
                                        HomeActivity.tv_week.setText("<  Week of "+ CommonUtils.weekFirstDay(date)+"  >");
                                        Log.e(TAG , "Week of "+HomeActivity.tv_week.getText().toString());
                                    }
                                    // Cleared so a pull-to-refresh that returns nothing does not
                                    // shift the heading again.
                                    swipeDirection="";

                                    // A new adapter on every load; the empty view appears when the
                                    // list has no rows.
                                    adapter = new ClinicMainStickyAdapter(mContext, arrayList);
                                    lv_home.setAdapter(adapter);
                                    lv_home.setEmptyView(tvEmptyView);

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else if (e != null) {
                                e.printStackTrace();
                                CommonUtils.showToast(
                                        getResources().getString(
                                                R.string.server_error), mContext);
                            }
                    }

                });
    }

    // Returns the day of month from a date text like "Monday, 05 March 2018"
    public int getDateByGivenGate(String text){

        // Kept across loop passes, so with several commas the last parsed pair wins.
        int dayNumber = 0;
        StringTokenizer stringTokenizer= new StringTokenizer(text,",");

        while (stringTokenizer.hasMoreTokens()){
            stringTokenizer.nextToken();
            String dayDate = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "";

            StringTokenizer ste = new StringTokenizer(dayDate.trim()," ");

            String dayNumberStr = "0";

            if(ste.hasMoreTokens()){
                dayNumberStr = ste.nextToken();

                // A first word such as "5th" does not parse and gives 0.
                try {
                    dayNumber = Integer.parseInt(dayNumberStr);
                }catch (Exception e){
                    dayNumber = 0;
                    e.printStackTrace();
                }



                Log.e(TAG , "return number : >>>>"+dayNumberStr);
            }


        }

        return dayNumber;
    }

    /**
     * The range moves one week back and keeps counter as the end offset: from counter 1 (0..1) it
     * goes to counter 0 (-1..0).
     */
    public void onSwipeRight() {
        // Both modes step back one week; unlike the empty-view listener, Monday mode never folds
        // into the default request, so from the initial counter 0 it asks for Monday-2..Monday-1
        // and leaves counter at -1.
        if(CommonUtils.getPreferencesBoolean(mContext,AppConstants.PREF_IS_CALENDER)){
            swipeDirection="right";
            counter--;
            arg="?args[0]="+ CalendarAdapter.dateNew+"+"+String.valueOf(counter-1)
                    +"week--"+ CalendarAdapter.dateNew +"+"+String.valueOf(counter)+"week";

            if(CommonUtils.isOnline(mContext)){
                callAppClinicsApi();
            }
            else{
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
            }
        }
        else {
            swipeDirection="right";
            counter--;
            arg="?args[0]=Monday+"+String.valueOf(counter-1)+"week--Monday+"+String.valueOf(counter)+"week";
            if(CommonUtils.isOnline(mContext)){
                callAppClinicsApi();
            }
            else{
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
            }
        }

    }


    /**
     * The range is built from counter before the increment, so counter ends as the new range's
     * end: from 1 it requests 1..2 and becomes 2; in Monday mode from the start it requests
     * Monday+0..Monday+1 and becomes 1.
     */
    @Override
    public void onSwipeLeft() {

        if(CommonUtils.getPreferencesBoolean(mContext,AppConstants.PREF_IS_CALENDER)){
            swipeDirection="left";
            arg="?args[0]="+ CalendarAdapter.dateNew+"+"+String.valueOf(counter)
                    +"week--"+ CalendarAdapter.dateNew +"+"+String.valueOf(counter+1)+"week";
            counter ++;

            if(CommonUtils.isOnline(mContext)){
                callAppClinicsApi();
            }
            else{
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
            }
        }
        else {
            swipeDirection="left";
            arg="?args[0]=Monday+"+String.valueOf(counter)+"week--Monday+"+String.valueOf(counter+1)+"week";
            counter ++;
            if(CommonUtils.isOnline(mContext)){
                callAppClinicsApi();
            }
            else{
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
            }
        }
    }


    /**
     * Direction of the last swipe: "right", "left", or "" before any swipe and once its week is
     * shown. It chooses whether an empty week's heading steps back or forward.
     */
    private String swipeDirection="";
    /**
     * Week offset placed into arg: the end of the range; see the swipe handlers.
     */
    private int counter=0;
    /**
     * Query string added to the clinics URL, for example "?args[0]=Monday+1week--Monday+2week" for
     * counter 2.
     */
    private String arg="";

    /**
     * Empty-view swipe rules for Monday mode.
     */
    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {
        public void onSwipeRight() {
            swipeDirection="right";
            // Example: counter 2 and range 1..2 go to counter 1 and range 0..1; a further right
            // swipe matches here and resets to the default request with counter 0; one more gives
            // counter -1 and range -2..-1.
            if(!arg.equalsIgnoreCase("?args[0]=Monday+0week--Monday+1week")){
                counter--;
                arg="?args[0]=Monday+"+String.valueOf(counter-1)+"week--Monday+"+String.valueOf(counter)+"week";

                if(CommonUtils.isOnline(mContext)){
                    callAppClinicsApi();
                }
                else{
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
                }
            }
            else {
                arg="";
                counter = 0;
                if(CommonUtils.isOnline(mContext)){
                    callAppClinicsApi();
                }
                else{
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
                }
            }

        }


        public void onSwipeLeft() {
            swipeDirection="left";
            arg="?args[0]=Monday+"+String.valueOf(counter)+"week--Monday+"+String.valueOf(counter+1)+"week";
            // The test runs on the candidate arg, so only counter -1 matches; left from there
            // becomes the default request with counter 0 instead of -1..0, and any other counter
            // is incremented.
            if(arg.equalsIgnoreCase("?args[0]=Monday+-1week--Monday+0week")){
                arg = "";
                counter = 0;
                if(CommonUtils.isOnline(mContext)){
                    callAppClinicsApi();
                }
                else{
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
                }
            }
            else {
                counter ++;
                if(CommonUtils.isOnline(mContext)){
                    callAppClinicsApi();
                }
                else{
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
                }
            }

        }

        // Vertical swipes are ignored.
        public void onSwipeBottom() {
        }

        public void onSwipeTop() {
        }
    };
    /**
     * Empty-view swipe rules for calendar mode; the same steps as this fragment's own handlers in
     * that mode.
     */
    OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {
        public void onSwipeRight() {
            swipeDirection="right";
            counter--;
            arg="?args[0]="+ CalendarAdapter.dateNew+"+"+String.valueOf(counter-1)
                    +"week--"+ CalendarAdapter.dateNew +"+"+String.valueOf(counter)+"week";

            if(CommonUtils.isOnline(mContext)){
                callAppClinicsApi();
            }
            else{
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
            }
        }



        public void onSwipeLeft() {
            swipeDirection="left";
            arg="?args[0]="+ CalendarAdapter.dateNew+"+"+String.valueOf(counter)
                    +"week--"+ CalendarAdapter.dateNew +"+"+String.valueOf(counter+1)+"week";
            counter ++;

            if(CommonUtils.isOnline(mContext)){
                callAppClinicsApi();
            }
            else{
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection),mContext);
            }
        }

        public void onSwipeBottom() {
        }

        public void onSwipeTop() {
        }
    };

}
