/*
 * Shows registrar entries for one week window in a sticky-header list, loaded as a JSON array from
 * the education endpoint. onCreateView picks one of two swipe listeners based on the calendar
 * preference and fires the first request. Each swipe rewrites the shared arg and counter fields
 * and calls callAppRegistrarsApi, which appends arg to the URL. The response callback builds
 * AppTodayModel entries, marks where each day header starts using getDateByGivenGate, sets the
 * week label on HomeActivity and binds the adapter. Tapping an entry replaces the content frame
 * with a details fragment that carries that entry's fields.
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

public class RegistrarsFragment extends Fragment implements View.OnClickListener {

    private ArrayList<AppTodayModel> arrayList;
    private EducationalStickyAdapter adapter;
    private StickyListHeadersListView lv_home;
    private TextView tv_header;
    private View view;
    private Context mContext;
    private String TAG = RegistrarsFragment.class.getSimpleName();
    private LinearLayout llFooterTab;
    private ImageView iv_calander;
    /**
     * Never shown as data itself; it is scratch space for turning an entry's HTML date into plain
     * text.
     */
    private TextView tvHiddenText;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvEmptyView;
    /**
     * Query fragment for args[0], always ending in "&" so args[1] can follow it directly in the
     * URL; when empty, the request carries no args[0] at all.
     */
    private String arg = "";
    /**
     * After the calendar start and after every swipe that does not reset, counter equals the upper
     * week offset of the window in arg; for example, window +1..+2 leaves counter at 2.
     */
    private int counter = 0;

    /**
     * Used in calendar mode, where offsets count from CalendarAdapter.dateNew instead of Monday
     * and no window falls back to the empty arg.
     */
    OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {
        public void onSwipeTop() {
        }

        public void onSwipeRight() {
            // Steps back first so the new window is counter-1..counter; from counter 1 (window
            // 0..1) this gives counter 0 and window -1..0.
            counter--;
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter - 1) +
                    "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week&";
            if (CommonUtils.isOnline(mContext)) {
                callAppRegistrarsApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        public void onSwipeLeft() {
            // The window is built from the old counter and counter is raised afterwards, so from
            // counter 1 the request covers +1..+2 and counter becomes 2.
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week&";
            counter++;
            if (CommonUtils.isOnline(mContext)) {
                callAppRegistrarsApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }
        }

        public void onSwipeBottom() {
        }
    };
    /**
     * Used without the calendar preference; offsets count from Monday, and the windows 0..1 and
     * -1..0 fall back to the plain request with an empty arg.
     */
    OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {
        public void onSwipeTop() {
        }

        public void onSwipeRight() {
            // Checked before counter moves, so this matches the window now shown; stepping back
            // from 0..1 returns to the plain request with counter 0 instead of asking for -1..0.
            if (arg.equalsIgnoreCase("args[0]=Monday+0week--Monday+1week&")) {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppRegistrarsApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            } else {
                // From the plain request (counter 0), this gives counter -1 and window -2..-1.
                counter--;
                arg = "args[0]=Monday+" + String.valueOf(counter - 1) + "week--Monday+" + String.valueOf(counter) + "week&";
                if (CommonUtils.isOnline(mContext)) {
                    callAppRegistrarsApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }
        }

        public void onSwipeLeft() {
            // arg is built before the test so that the test sees the window this swipe would
            // request.
            arg = "args[0]=Monday+" + String.valueOf(counter) + "week--Monday+" + String.valueOf(counter + 1) + "week&";
            // Matches only when counter is -1, as when stepping forward from -2..-1; the request
            // returns to the empty arg and counter is reset to 0 instead of raised.
            if (arg.equalsIgnoreCase("args[0]=Monday+-1week--Monday+0week&")) {
                arg = "";
                counter = 0;
                if (CommonUtils.isOnline(mContext)) {
                    callAppRegistrarsApi();

                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);

                }
            } else {
                // Keeps counter at the upper offset; from 0, the request is 0..1 and counter
                // becomes 1.
                counter++;
                if (CommonUtils.isOnline(mContext)) {
                    callAppRegistrarsApi();
                } else {
                    CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
                }
            }
        }

        public void onSwipeBottom() {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_registrar, container, false);
        mContext = getActivity();
        findIds();

        // Switches the static sliding menu on HomeActivity to the education drawer and turns off
        // sliding while this screen is shown.
        HomeActivity.menu.setMenu(R.layout.drawer_education);
        CommonUtils.setEducationIDS(getActivity());
        HomeActivity.menu.setSlidingEnabled(false);

        // Calendar mode starts at window 0..1 counted from CalendarAdapter.dateNew and leaves
        // counter at 1, while the other branch first requests without args[0]. Each branch
        // attaches its matching swipe listener.
        if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {

            counter = 0;
            arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter)
                    + "week--" + CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week&";
            counter++;
            if (CommonUtils.isOnline(mContext)) {
                callAppRegistrarsApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }

            swipeListViewOnCal();
        } else {
            counter = 0;
            arg = "";
            if (CommonUtils.isOnline(mContext)) {
                callAppRegistrarsApi();
            } else {
                CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
            }

            swipeListView();
        }

        return view;
    }

    /**
     * Takes the list, empty view, hidden text and refresh layout from this fragment's layout. The
     * title, footer tab and calendar icon come from the host activity, so those ids must exist
     * there.
     */
    private void findIds() {

        lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
        tv_header.setText("Registrars");
        llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
        tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);
        llFooterTab.setVisibility(View.VISIBLE);
        iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
        iv_calander.setVisibility(View.VISIBLE);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh repeats the request for the current arg. The spinner is stopped at once
        // because callAppRegistrarsApi shows its own progress dialog.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callAppRegistrarsApi();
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

        }
    }

    private void swipeListView() {
        // The list and its empty view both get the listener, so swiping still changes week when a
        // week has no entries.
        lv_home.setOnTouchListener(onSwipeTouchListener);
        tvEmptyView.setOnTouchListener(onSwipeTouchListener);
    }

    private void swipeListViewOnCal() {
        tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
        lv_home.setOnTouchListener(onSwipeTouchListenerNew);
    }

    private void callAppRegistrarsApi() {
        // The dialog is shown before the request and dismissed first thing in the callback,
        // whatever the outcome.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        // With an empty arg the query holds args[1] only; otherwise arg's trailing "&" separates
        // the two parameters.
        String url = UrlConstants.APP_EDUCATION + "?" + arg + "args[1]=167520";
        Log.i(TAG, ":::url:::" + url);
        Ion.with(mContext).load(url).setTimeout(UrlConstants.CONNECTION_TIME_OUT).addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                progressDialog.dismiss();
                // Stops here if the fragment was detached while the request ran, because the code
                // below uses getResources, getActivity and this fragment's views.
                if (!isAdded()) return;
                if (result != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        // A new list replaces the field on every response, so the click listener
                        // below indexes the same list the new adapter shows.
                        arrayList = new ArrayList<AppTodayModel>();
                        // day of month of the previous entry, used to decide where a header starts
                        int lastDay = -1;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            AppTodayModel model = new AppTodayModel();
                            // getString throws JSONException when a key is missing. That abandons
                            // the whole response in the outer catch and leaves the previous list
                            // on screen. Only location uses optString, which yields an empty
                            // string instead.
                            model.staff_pic = jsonObj.getString("staff_pic");
                            model.staff_title = jsonObj.getString("staff_title");
                            model.full_name = jsonObj.getString("full_name");

                            model.date = jsonObj.getString("date");
                            model.time = jsonObj.getString("time");
                            model.details = jsonObj.getString("details");
                            model.status = jsonObj.getString("status");
                            model.type = jsonObj.getString("type");

                            model.name = jsonObj.getString("name");
                            model.file_attached = jsonObj.getString("file_attached");
                            model.location = jsonObj.optString("location");

                            int currentDay;
                            tvHiddenText.setText(Html.fromHtml(model.date));
                            Log.e(TAG, "text from html >>>>>>>>>>>>>> \n\n " + tvHiddenText.getText().toString() + "\n\n");
                            if (tvHiddenText.getText().toString().trim().length() != 0) {
                                currentDay = getDateByGivenGate(tvHiddenText.getText().toString().trim());
                            } else {
                                // -2 marks an entry without a readable date; it never gets a
                                // header and does not change lastDay.
                                currentDay = -2;
                            }
                            tvHiddenText.setText("");
                            if (currentDay != -2) {
                                // A header starts whenever the day number differs from the last
                                // dated entry, so days 5, 5, 6 give isShowHeader "1", "0", "1".
                                // Only the day of month is compared, so equal numbers from
                                // different months in a row start no new header.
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
                            // The week label comes from the first entry only; an empty response
                            // leaves the previous label in place.
                            if (arrayList.size() != 0 && arrayList.get(0).date != null) {
                                String weekFirstTime = String.valueOf(Html.fromHtml(arrayList.get(0).date));
                                HomeActivity.tv_week.setText("<  Week of " + CommonUtils.weekFirstDay(weekFirstTime) + "  >");
                                Log.e(TAG, "Week of " + HomeActivity.tv_week.getText().toString());
                            }
                            adapter = new EducationalStickyAdapter(mContext, arrayList);
                            lv_home.setAdapter(adapter);
                            // tvEmptyView takes the list's place whenever the parsed array is
                            // empty.
                            lv_home.setEmptyView(tvEmptyView);

                            lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // Shows the details screen in place of this list and adds it
                                    // to the back stack, so Back returns here. PROGRAM is fixed
                                    // text, not read from the entry.
                                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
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
                                    ft.replace(R.id.content_frame, fragment);
                                    ft.addToBackStack(null);
                                    ft.commit();
                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } catch (JSONException e1) {
                        // A malformed body is only logged; the user sees no message and the old
                        // list stays.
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
     * Splits the text at commas and reads the tokens in pairs, skipping the first of each pair and
     * parsing the first space-separated word of the second as an integer; the last pair read
     * decides the result. For "Mon, 5 Mar, 2018" the pairs are ("Mon", " 5 Mar"), giving 5, then
     * (" 2018", none), which changes nothing, so 5 is returned. Text with no comma, or a word that
     * is not a number, gives 0.
     */
    public int getDateByGivenGate(String dateText) {
        StringTokenizer tokens = new StringTokenizer(dateText, ",");
        String token = "";
        int returnNumber = 0;
        while (tokens.hasMoreTokens()) {
            tokens.nextToken();
            // A final unpaired token gets an empty partner, so tokens2 is empty and returnNumber
            // keeps its value.
            token = tokens.hasMoreTokens() ? tokens.nextToken() : "";
            StringTokenizer tokens2 = new StringTokenizer(token.trim(), " ");
            if (tokens2.hasMoreTokens()) {
                token = tokens2.nextToken();
                try {
                    returnNumber = Integer.parseInt(token);
                } catch (Exception e) {
                    e.printStackTrace();
                    returnNumber = 0;
                }
                Log.e(TAG, "return number : >>>>" + token);
            }
        }
        return returnNumber;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
