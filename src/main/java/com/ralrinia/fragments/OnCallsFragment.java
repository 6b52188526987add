/*
 * Shows a week of on-call rows from a web service in a sticky-header list, and lets the user step
 * the week back and forth by swiping or reload it by pulling down. onCreateView builds the first
 * query window, starts callAppOnCallsApi and attaches the swipe handlers. Each swipe handler then
 * edits counter and arg, sets swipeDirection and calls callAppOnCallsApi again. In calendar mode
 * (PREF_IS_CALENDER) the window is counted in weeks from CalendarAdapter.dateNew, otherwise in
 * weeks from "Monday". The response callback replaces the list, marks the rows that start a new
 * day section, and sets the shared week label in HomeActivity, moving it one week along
 * swipeDirection when a window comes back empty.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.ralrinia.adapters.OnCallsStickyAdapter;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SwipeLinearLayout.OnSwipeListener so swipes on llSwipeLayout reach onSwipeLeft and
 * onSwipeRight below, and DrawerListener so the host can ask for this screen's drawer layout.
 */
public class OnCallsFragment extends Fragment implements View.OnClickListener,
		DrawerListener, SwipeLinearLayout.OnSwipeListener {

	private View view;
	private TextView tv_header;

	/**
	 * Tab bars owned by the host activity, looked up in findIds; this screen paints ll_oncalls
	 * blue and the others grey.
	 */
	private LinearLayout ll_week, ll_education, ll_clinics, ll_oncalls,
			ll_teams;
	private ImageView iv_menu;
	private LinearLayout ll_navigation, llFooterTab;
	private ImageView iv_calander;
	/**
	 * Plain-text date behind the week label, taken from the first row of the last non-empty result
	 * or from the last empty-result shift; it is cleared when the IS_FROM_CALENDER flag is
	 * consumed.
	 */
	String date = "";

	private OnCallsStickyAdapter adapter; // custom adapter for the list
											// items

	private Context mContext;
	private StickyListHeadersListView lv_home;

	private SwipeRefreshLayout swipeRefresh; // pull-to-refresh wrapper
												// around the list
	private SwipeLinearLayout llSwipeLayout; // custom layout to catch swipe
												// left/right events
	private TextView tvEmptyView, tvHiddenText;

	private ArrayList<AppTodayModel> arrayList;

	private String TAG = OnCallsFragment.class.getSimpleName();

	/**
	 * First query part, "?args[0]=<start>--<end>&"; the trailing "&" lets arg1 follow directly.
	 * While empty, the URL carries no window.
	 */
	private String arg = "";
	/**
	 * Week offset that the swipe handlers treat as the end of the window last requested; in
	 * calendar mode it is 1 right after onCreateView.
	 */
	private int counter = 0;
	/**
	 * Optional "args[1]=<service id>" part, appended after arg in every request.
	 */
	private String arg1 = "";
	private String subTitle = "";
	/**
	 * Seconds since the epoch for the week label's date; kept between responses, so each further
	 * empty window shifts the label by one more week.
	 */
	private long timestamp = 0;
	/**
	 * One of "", "left" or "right"; read only by the empty-result branch of callAppOnCallsApi.
	 */
	private String swipeDirection="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_education_sticky, container, false);
		mContext = getActivity();
		// findIds must run before any fetch, because the response callback writes to tvHiddenText,
		// lv_home and swipeRefresh.
		findIds();
		registerListeners();
		HomeActivity.menu.setMenu(R.layout.drawer_on_calls);
		CommonUtils.setMyOnCallsIDS(getActivity());
		HomeActivity.menu.setSlidingEnabled(false);

		arrayList = new ArrayList<AppTodayModel>();
		swipeDirection = ""; // a screen shown again starts from its first week, not from a swipe
		// arg1 is only assigned when a service id is set; otherwise it keeps its earlier value,
		// which is empty on a new fragment.
		if (!HomeActivity.serviceIdOnCallFragment.equalsIgnoreCase("")) {
			arg1 = "args[1]=" + HomeActivity.serviceIdOnCallFragment;
		}
		// onCalltype 0 and 1 get their own titles; any other value shows all on-calls.
		if (HomeActivity.onCalltype == 0) {
			tv_header.setText("Registrars OnCall");
		} else if (HomeActivity.onCalltype == 1) {
			tv_header.setText("Consultants OnCalls");

		} else {
			tv_header.setText("All OnCalls");
		}

		// Example: with dateNew "20180305", arg becomes "?args[0]=20180305+0week--20180305+1week&"
		// and counter goes from 0 to 1, the end of that window.
		if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
			counter = 0;
			arg = "?args[0]=" + CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter) + "week--"
					+ CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter + 1) + "week&";
			counter++;
			if (CommonUtils.isOnline(mContext)) {
				callAppOnCallsApi();
			} else {
				CommonUtils.showAlert(getResources().getString(
						R.string.pls_check_ur_internet_connection), mContext);
			}

		} else {
			counter = 0;
			// With a service id, dateNew is reset to today as "yyyyMMdd" and the window is today
			// to one week ahead, while counter stays 0. Without one, arg is left as it is.
			if (arg1.trim().length() > 0) {
				CalendarAdapter.dateNew = getCurrentDate();
				arg = "?args[0]=" + CalendarAdapter.dateNew + "+"
						+ String.valueOf(counter) + "week--"
						+ CalendarAdapter.dateNew + "+"
						+ String.valueOf(counter + 1) + "week&";
			}
			if (CommonUtils.isOnline(mContext)) {
				callAppOnCallsApi();
			} else {
				CommonUtils.showAlert(getResources().getString(
						R.string.pls_check_ur_internet_connection), mContext);
			}
		}

		// The listeners are attached after the fetch has started. That is harmless because a swipe
		// only reads state that is already set.
		if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
			swipeListViewOnCal();
		} else {
			swipeListView();
		}
		return view;

	}

	/**
	 * This method is called to register listeners
	 */
	private void registerListeners() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the host's navigation bar each time the screen resumes.
		ll_navigation.setVisibility(View.VISIBLE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds this fragment's views and the host activity's shared header, tabs and footer, then
	 * highlights the on-calls tab and shows the calendar icon and footer.
	 */
	private void findIds() {

		lv_home = (StickyListHeadersListView) view
				.findViewById(R.id.lv_home);
		llSwipeLayout = (SwipeLinearLayout) view
				.findViewById(R.id.llSwipeLayout);
		tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
		tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);

		ll_week = (LinearLayout) getActivity().findViewById(R.id.ll_week);
		ll_education = (LinearLayout) getActivity().findViewById(
				R.id.ll_education);
		ll_clinics = (LinearLayout) getActivity().findViewById(R.id.ll_clinics);
		ll_oncalls = (LinearLayout) getActivity().findViewById(R.id.ll_oncalls);
		ll_teams = (LinearLayout) getActivity().findViewById(R.id.ll_teams);
		ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
		ll_education.setBackgroundColor(getResources().getColor(R.color.grey));
		ll_clinics.setBackgroundColor(getResources().getColor(R.color.grey));
		ll_oncalls.setBackgroundColor(getResources().getColor(R.color.blue));
		ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));
		iv_menu = (ImageView) getActivity().findViewById(R.id.iv_menu);
		ll_navigation = (LinearLayout) getActivity().findViewById(
				R.id.ll_navigation);
		llFooterTab = (LinearLayout) getActivity().findViewById(
				R.id.llFooterTab);
		llFooterTab.setVisibility(View.VISIBLE);
		iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
		tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);
		iv_calander.setVisibility(View.VISIBLE);
		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefresh);
		// A refresh reuses the current arg and arg1, so the same window is requested again.
		swipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						swipeDirection = ""; // the week shown is loaded again, not moved
						callAppOnCallsApi();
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

	private void swipeListView() {
		llSwipeLayout.setOnSwipeListener(this);
	}

	/**
	 * In calendar mode the empty view also takes swipes, so the week can still change when
	 * setEmptyView has replaced the list.
	 */
	private void swipeListViewOnCal() {
		llSwipeLayout.setOnSwipeListener(this);
		tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
	}

	/**
	 * Same week arithmetic as the calendar branches of onSwipeLeft and onSwipeRight further down.
	 */
	OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(
			mContext) {
		@Override
		public void onSwipeRight() {
			swipeDirection="right";
			Log.e(TAG, "onSwipeRight");

			// Example: counter 2 becomes 1 and requests dateNew+0week--dateNew+1week, one week
			// before the window 1..2.
			counter--;
			arg = "?args[0]=" + CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter - 1) + "week--"
					+ CalendarAdapter.dateNew + "+" + String.valueOf(counter)
					+ "week&";

			if (CommonUtils.isOnline(mContext)) {
				callAppOnCallsApi();
			} else {
				CommonUtils.showAlert(getResources().getString(
						R.string.pls_check_ur_internet_connection), mContext);
			}

		}

		@Override
		public void onSwipeLeft() {
			swipeDirection="left";
			Log.e(TAG, "onSwipeRight");

			// Example: counter 1 requests dateNew+1week--dateNew+2week and then becomes 2.
			arg = "?args[0]=" + CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter) + "week--"
					+ CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter + 1) + "week&";

			counter++;
			if (CommonUtils.isOnline(mContext)) {
				callAppOnCallsApi();
			} else {
				CommonUtils.showAlert(getResources().getString(
						R.string.pls_check_ur_internet_connection), mContext);
			}
		}
	};

	OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(
			mContext) {
		@Override
		public void onSwipeRight() {
			swipeDirection="right";
			if (!arg.equalsIgnoreCase("?args[0]=Monday+0week--Monday+1week")) {
				counter--;

				arg = "?args[0]=Monday+" + String.valueOf(counter - 1)
						+ "week--Monday+" + String.valueOf(counter) + "week&";

				if (CommonUtils.isOnline(mContext)) {
					callAppOnCallsApi();
				} else {
					CommonUtils.showAlert(getResources().getString(
							R.string.pls_check_ur_internet_connection),
							mContext);
				}
			} else {
				arg = "";
				counter = 0;
				if (CommonUtils.isOnline(mContext)) {
					callAppOnCallsApi();
				} else {
					CommonUtils.showAlert(getResources().getString(
							R.string.pls_check_ur_internet_connection),
							mContext);
				}
			}

		}

		@Override
		public void onSwipeLeft() {
			swipeDirection="left";
			arg = "?args[0]=Monday+" + String.valueOf(counter) + "week--Monday+"
					+ String.valueOf(counter + 1) + "week&";

			if (arg.equalsIgnoreCase("?args[0]=Monday+-1week--Monday+0week")) {
				arg = "";
				counter = 0;
				if (CommonUtils.isOnline(mContext)) {
					callAppOnCallsApi();
				} else {
					CommonUtils.showAlert(getResources().getString(
							R.string.pls_check_ur_internet_connection),
							mContext);
				}
			} else {
				counter++;
				if (CommonUtils.isOnline(mContext)) {
					callAppOnCallsApi();
				} else {
					CommonUtils.showAlert(getResources().getString(
							R.string.pls_check_ur_internet_connection),
							mContext);
				}
			}

		}
	};

	/**
	 * Called by the drawer host to put this screen's drawer layout in place.
	 */
	@Override
	public void setMenuItem(SlidingMenu menu) {
		menu.setMenu(R.layout.drawer_on_calls);
	}

	/**
	 * Fetches one window of on-call rows and rebuilds the list. swipeDirection must be set before
	 * calling, because an empty result moves the week label in that direction.
	 */
	private void callAppOnCallsApi() {

		// Shown before the request. The callback dismisses it first on every completion path,
		// including when the fragment is no longer added.
		final ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
				mContext.getString(R.string.please_wait));
		// Example: APP_ONCALLS + "?args[0]=20180305+0week--20180305+1week&" + "args[1]=7". With
		// both parts empty, only the base URL is sent.
		String url = UrlConstants.APP_ONCALLS + arg + arg1;

		Log.i(TAG, ":::url:::" + url);

		Ion.with(mContext).load(url)
				.setTimeout(UrlConstants.CONNECTION_TIME_OUT)
				.addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
				.asString().setCallback(new FutureCallback<String>() {
					@Override
					public void onCompleted(Exception e, String result) {
						progressDialog.dismiss();
						// Stops before any view is touched once the fragment has left its
						// activity.
						if (!isAdded()) return;
						if (result != null) {
							try {
								// Each response replaces the previous rows rather than appending
								// to them, in a new list, so the adapter shown keeps its own.
								arrayList = new ArrayList<AppTodayModel>();
								// The body must be a top-level JSON array. Any other body throws
								// JSONException, which leaves the list and the label unchanged.
								JSONArray jsonArray = new JSONArray(
										result);
								Log.e("RESPONSE ON CALL", " ******" + result);
								// Day-of-month of the last row that got a header. Comparing it
								// only with the next row means the same day number further down
								// starts a new section.
								int previousDay = -1;

								for (int i = 0; i < jsonArray.length(); i++) {
								
									JSONObject obj = jsonArray.getJSONObject(i);
									// Rows whose type is "Team", in any letter case and after
									// trimming, are left out of the list.
									if (!obj.optString("type").trim().equalsIgnoreCase("Team")){
										AppTodayModel appTodayModel = new AppTodayModel();

										appTodayModel.staff_pic = obj.optString("staff_pic");
										appTodayModel.staff_title = obj.optString("staff_title");
										appTodayModel.full_name = obj.optString("full_name");
										appTodayModel.date = obj.optString("date");
										appTodayModel.shift = obj.optString("shift");
										appTodayModel.location = obj.optString("location");
										appTodayModel.team = obj.optString("team");
									
							
										// getString throws when name or description is missing.
										// The catch then drops the whole response, so the adapter
										// is not replaced.
										appTodayModel.name = obj.getString("name");
										appTodayModel.description = obj.getString("description");
										// tvHiddenText is used only as scratch space to turn the
										// HTML date into plain text. It is emptied again once the
										// date has been read back.
										tvHiddenText.setText(Html.fromHtml(appTodayModel.date));
										Log.e(TAG, "text from html >>>>>>>>>>>>>> \n\n "
												+ tvHiddenText.getText().toString()
												+ "\n\n");
										// -2 marks a row with no date. Such rows never start a
										// section. previousDay starts at -1, so the first dated row
										// always gets a header.
										int current_day = -2;
										if (tvHiddenText.getText().toString().trim().length() != 0) {
											current_day = getDateByGivenGate(tvHiddenText.getText()
													.toString().trim());
										}
										tvHiddenText.setText("");

										// show a section header whenever the day changes
										if (current_day != -2) {
											// Example: rows dated 05, 05 and 06 of a month get
											// isShowHeader "1", "0" and "1". An unparsable date
											// yields 0, which is still treated as a day.
											if (previousDay != current_day) {
												previousDay = current_day;
												appTodayModel.isShowHeader = "1";
											} else if (previousDay == current_day) {
												appTodayModel.isShowHeader = "0";
											}

										} else {
											Log.e(TAG, "current day is -2");
											appTodayModel.isShowHeader = "0";
										}

										Log.e(TAG, "\n\n   appTodayModel.date " + appTodayModel.date
												+ "\n \n appTodayModel.time " + appTodayModel.time
												+ " " + i + "\n \n");

										arrayList.add(appTodayModel);
									}


								}

								// With rows present, the label comes from the first row's date,
								// and that date is kept as timestamp for later empty windows.
								if (arrayList.size() > 0) {

									date = String.valueOf(Html.fromHtml(arrayList.get(0).date));
									HomeActivity.tv_week.setText("<  Week of "+CommonUtils.weekFirstDay(date)+"  >");
									Log.e(TAG,"Week of "+ HomeActivity.tv_week.getText().toString());

									Calendar calendar = null;
									DateFormat formatter;
									Date date1;

									calendar = Calendar.getInstance();
									// The pattern must match the server's dates, such as "Monday,
									// 05 March 2018". On a parse failure the calendar keeps the
									// current time.
									formatter = new SimpleDateFormat("EEEE, dd MMMM yyyy");

									try {
										date1 = formatter.parse(date);
										calendar.setTime(date1);

									} catch (ParseException e1) {
										e1.printStackTrace();
									}

									long timeStampMilliSec = calendar.getTimeInMillis();
									timestamp = timeStampMilliSec / 1000L;

								} else {
									// The calendar flag is consumed once, so the next empty window
									// after a calendar pick starts again from dateNew instead of
									// the old date.
									if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.IS_FROM_CALENDER)) {
										CommonUtils.savePreferencesBoolean(mContext, AppConstants.IS_FROM_CALENDER, false);
										date = "";

									}
									// A non-empty date skips this block, so timestamp stays at the
									// last computed value and the shift below builds on it.
									if (TextUtils.isEmpty(date)) {

										date = CalendarAdapter.dateNew;
										Calendar calendar = null;
										DateFormat formatter;
										Date date1;

										calendar = Calendar.getInstance();
										formatter = new SimpleDateFormat("yyyyMMdd");

										try {
											date1 = formatter.parse(date);
											calendar.setTime(date1);

										} catch (ParseException e1) {
											e1.printStackTrace();
										}

										long timeStampMilliSec = calendar.getTimeInMillis();
										timestamp = timeStampMilliSec / 1000L;
									}

									// move one week (in seconds) in the swipe direction
									if (swipeDirection.equalsIgnoreCase("right")) {
										timestamp = timestamp - 604800;
									} else if (swipeDirection.equalsIgnoreCase("left")) {
										timestamp = timestamp + 604800;

									}

									// date is rewritten in the row format, so the next empty
									// window starts from the week just shown.
									date = TimeStampFormatter.getValueFromTS(
											String.valueOf(timestamp), "EEEE, dd MMMM yyyy");

									HomeActivity.tv_week.setText("<  Week of " + CommonUtils.weekFirstDay(date) + "  >");
									Log.e(TAG,"Week of "+ HomeActivity.tv_week.getText().toString());

								}

								// A new adapter over the new list replaces the old one.
								// tvEmptyView shows when no row is left.
								adapter = new OnCallsStickyAdapter(mContext,arrayList);
								lv_home.setAdapter(adapter);
								lv_home.setEmptyView(tvEmptyView);
							} catch (JSONException exception) {
								exception.printStackTrace();
							}
						} else if (e != null) {
							e.printStackTrace();
							CommonUtils.showToast( getResources().getString(R.string.server_error), mContext);
						}
						// Runs on every completion path while the screen is shown, including a
						// null result with no exception, so the pull-to-refresh spinner stops.
						swipeRefresh.setRefreshing(false);
					}
				});

	}

	// ========================================Set Current
	// date=======================================================
	private String getCurrentDate() {

		// Builds an unpadded year-month-day string and pads it to "yyyyMMdd". Example: 5 March
		// 2018 gives "201835", then "20180305".
		Calendar calendar = Calendar.getInstance();

		String currentDate = String.valueOf(calendar.get(Calendar.YEAR))
				+ String.valueOf(calendar.get(Calendar.MONTH) + 1)
				+ String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

		// The week window set here lacks the leading "?". onCreateView rebuilds arg right after
		// calling this method.
		arg = "args[0]=" + currentDate + "+" + String.valueOf(counter)
				+ "week--" + currentDate + "+" + String.valueOf(counter + 1)
				+ "week&";

		try {
			// A one-digit month needs "yyyyMd" so that the parser reads one month digit. Example:
			// "2018315" is read as 2018, 3, 15, while December 2018 uses "yyyyMMd" on "20181215".
			if (calendar.get(Calendar.MONTH) + 1 < 10) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMd");
				SimpleDateFormat newSdf = new SimpleDateFormat("yyyyMMdd");
				Date date = sdf.parse(currentDate);
				String newDate = newSdf.format(date);
				Log.e("New Date Format:::", newDate);

				return newDate;
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMd");
				SimpleDateFormat newSdf = new SimpleDateFormat("yyyyMMdd");
				Date date = sdf.parse(currentDate);
				String newDate = newSdf.format(date);
				Log.e("New Date Format:::", newDate);

				return newDate;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// An empty string is returned only when parsing fails.
		return "";
	}

	/**
	 * Returns the day-of-month number from a date such as
	 * "Monday, 05 March 2018", or 0 if it cannot be parsed.
	 */
	public int getDateByGivenGate(String originalString) {
		// Tokens are read in pairs: the first of each pair is skipped and the first word of the
		// second is parsed. With several commas, the last pair wins.
		StringTokenizer token = new StringTokenizer(originalString, ",");
		int day = 0;
		while (token.hasMoreTokens()) {
			token.nextToken();
			// A string with no comma has no second token, so 0 is returned.
			if (!token.hasMoreTokens()) break;
			String newString = token.nextToken();
			StringTokenizer t2 = new StringTokenizer(newString.trim(), " ");
			if (t2.hasMoreTokens()) {
				String number = t2.nextToken();
				try {
					day = Integer.parseInt(number);
				} catch (Exception e) {
					e.printStackTrace();
					day = 0;
				}
				Log.e(TAG, "return number : >>>>" + number);
			}
		}
		return day;
	}

	@Override
	public void onSwipeLeft() {
		
		if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
			swipeDirection="left";
			Log.e(TAG, "onSwipeRight");

			// Example: counter 1 requests dateNew+1week--dateNew+2week and then becomes 2, as the
			// touch listener does.
			arg = "?args[0]=" + CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter) + "week--"
					+ CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter + 1) + "week&";

			counter++;
			if (CommonUtils.isOnline(mContext)) {
				callAppOnCallsApi();
			} else {
				CommonUtils.showAlert(getResources().getString(
						R.string.pls_check_ur_internet_connection), mContext);
			}

		} else {
			// Outside calendar mode counter is the end of the shown window, as in calendar mode,
			// and starts at 0 for the portal's default week (Monday-1week..Monday+0week). A left
			// swipe from 0 loads Monday+0week..Monday+1week.
			swipeDirection="left";
			counter++;

			arg = "?args[0]=Monday+" + String.valueOf(counter - 1) + "week--Monday+"
					+ String.valueOf(counter) + "week&";

			if (CommonUtils.isOnline(mContext)) {
				callAppOnCallsApi();
			} else {
				CommonUtils.showAlert(getResources().getString(
						R.string.pls_check_ur_internet_connection), mContext);
			}

		}
		
	}

	@Override
	public void onSwipeRight() {
		
		if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
			swipeDirection="right";
			Log.e(TAG, "onSwipeRight");

			// Example: counter 2 becomes 1 and requests dateNew+0week--dateNew+1week.
			counter--;
			arg = "?args[0]=" + CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter - 1) + "week--"
					+ CalendarAdapter.dateNew + "+" + String.valueOf(counter)
					+ "week&";

			if (CommonUtils.isOnline(mContext)) {
				callAppOnCallsApi();
			} else {
				CommonUtils.showAlert(getResources().getString(
						R.string.pls_check_ur_internet_connection), mContext);
			}

		} else {
			swipeDirection="right";
			// Example: counter 0 becomes -1 and loads Monday+-2week..Monday+-1week.
			counter--;

			arg = "?args[0]=Monday+" + String.valueOf(counter - 1) + "week--Monday+"
					+ String.valueOf(counter) + "week&";

			if (CommonUtils.isOnline(mContext)) {
				callAppOnCallsApi();
			} else {
				CommonUtils.showAlert(getResources().getString(
						R.string.pls_check_ur_internet_connection), mContext);
			}

		}

	}

}
