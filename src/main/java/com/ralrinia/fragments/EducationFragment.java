/*
 * Shows educational sessions fetched as JSON from the education endpoint one week window at a
 * time, and opens a detail screen when a row is tapped. onCreateView picks a paging mode from a
 * calendar preference. One mode uses Monday-based week offsets and the other is anchored on
 * CalendarAdapter.dateNew, and each installs a swipe listener that rewrites the shared arg and
 * counter fields and fetches again. callAppEducationApi appends arg to the URL, builds
 * AppTodayModel rows with day-header flags, updates the activity's "Week of" label from timestamp
 * and swipeDirection, and rebinds the list. Pull-to-refresh fetches again with whatever arg is
 * current.
 */
package com.ralrinia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.adapters.EducationalAdapter;
import com.ralrinia.calander.CalendarAdapter;
import com.ralrinia.constants.AppConstants;
import com.ralrinia.listeners.DrawerListener;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.utils.OnSwipeTouchListener;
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
 * This Class is used for showing list of educational programs
 * 
 */
public class EducationFragment extends Fragment implements View.OnClickListener, DrawerListener {

	private View view;
	private ListView lv_home;
	private Context mContext;
	private TextView tv_header;
	private TextView tvEmptyView,tvHiddenText;
	private LinearLayout ll_week;
	private LinearLayout ll_education;
	private LinearLayout ll_clinics;
	private LinearLayout ll_oncalls;
	private LinearLayout ll_teams;
	private LinearLayout llFooterTab;
	private SwipeRefreshLayout swipeRefresh;
	private LinearLayout ll_navigation;
	private ImageView iv_calander;
	/**
	 * Replaced with a new list on each successful response; the item click listener reads it by
	 * position, so it must stay the same list the adapter was given.
	 */
	private ArrayList<AppTodayModel> arrayList;
	private EducationalAdapter adapter;
	/**
	 * Display date of the week being shown, in EEEE, dd MMMM yyyy form after a response; it is
	 * kept between calls so an empty week can be labelled one week from the previous label.
	 */
	String date = "";
	private String TAG = EducationFragment.class.getSimpleName();
	/**
	 * Query suffix appended to the education URL; an empty string fetches with no week window.
	 */
	private String arg = "";
	/**
	 * Week offset of the upper end of the requested window, e.g. 1 after requesting
	 * +0week--+1week; the swipe handlers build the next window from it.
	 */
	private int counter = 0;
	/**
	 * Start of the labelled week in Unix seconds, moved by one week per swipe when a response
	 * comes back empty.
	 */
	private long timestamp = 0;
	/**
	 * Set to right or left by the swipe handlers just before a fetch and cleared once the response
	 * is handled, so a pull-to-refresh never shifts the label.
	 */
	private String swipeDirection = "";

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;

	}

	/**
	 * linking ids with logical code here.
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		view = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);

		HomeActivity.menu.setMenu(R.layout.drawer_education);
		findIds();
		// Setting id for educational activity
		CommonUtils.setEducationIDS(getActivity());

		HomeActivity.menu.setSlidingEnabled(false);

		// Calendar mode: the first window is the week starting at the chosen date,
		// dateNew+0week--dateNew+1week, and counter ends at 1 to mark its upper end.
		if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
			counter = 0;
			arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week" + "--" + CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter + 1) + "week";
			counter++;
			if (CommonUtils.isOnline(mContext)) {
				callAppEducationApi();
			} else {
				CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
			}
			swipeListViewOnCal();

		} else {
			// Relative mode starts with no query arguments and counter 0, which matches how the
			// swipe listener treats the Monday-1week--Monday+0week window as the default.
			counter = 0;
			arg = "";
			if (CommonUtils.isOnline(mContext)) {
				callAppEducationApi();
			} else {
				CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
			}
			swipeListView();
		}

		return view;
	}

	/**
	 * method for linking all the ids
	 * 
	 */
	private void findIds() {

		lv_home = (ListView) view.findViewById(R.id.lv_home);

		// The header, tabs, footer and calendar icon live in the activity layout, so they are
		// looked up there rather than in this fragment's view.
		tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
		tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
		tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);

		tv_header.setText("Educational Program");

		ll_week = (LinearLayout) getActivity().findViewById(R.id.ll_week);
		ll_education = (LinearLayout) getActivity().findViewById(R.id.ll_education);
		ll_clinics = (LinearLayout) getActivity().findViewById(R.id.ll_clinics);
		ll_oncalls = (LinearLayout) getActivity().findViewById(R.id.ll_oncalls);
		ll_teams = (LinearLayout) getActivity().findViewById(R.id.ll_teams);

		// The education tab is highlighted blue and the other four tabs grey.
		ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
		ll_education.setBackgroundColor(getResources().getColor(R.color.blue));
		ll_clinics.setBackgroundColor(getResources().getColor(R.color.grey));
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

				if (CommonUtils.isOnline(mContext)) {
					callAppEducationApi();
				} else {
					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
				// The spinner stops at once; the progress dialog opened by the fetch shows the
				// loading instead.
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
	public void onResume() {
		super.onResume();
		// ll_navigation is found in findIds during onCreateView, which runs before this, and is
		// made visible again on every resume.
		ll_navigation.setVisibility(View.VISIBLE);
	}

	@Override
	public void setMenuItem(SlidingMenu menu) {
		// Called through DrawerListener; it installs the same drawer layout that onCreateView
		// sets.
		menu.setMenu(R.layout.drawer_education);
	}

	// Handling swipe event for swipe move in left and right side
	private void swipeListView() {
		lv_home.setOnTouchListener(onSwipeTouchListener);
		tvEmptyView.setOnTouchListener(onSwipeTouchListener);
	}

	// Handling swipe event for swipe move in left and right side
	private void swipeListViewOnCal() {
		lv_home.setOnTouchListener(onSwipeTouchListenerNew);
		tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
	}

	/**
	 * Method call Api for getting educational activities
	 */
	private void callAppEducationApi() {

		// A dialog is opened for each request and dismissed first in the callback, whether or not
		// the fragment is still attached.
		final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
		String url = UrlConstants.APP_EDUCATION + arg;
		Log.i(TAG, ":::url:::" + url);

		Ion.with(mContext).load(url).setTimeout(UrlConstants.CONNECTION_TIME_OUT).addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
				.asString().setCallback(new FutureCallback<String>() {
					@Override
					public void onCompleted(Exception e, String result) {

						progressDialog.dismiss();
						// Once detached, getResources and getActivity cannot be used, so the
						// response is dropped.
						if (!isAdded()) return;

						if (result != null) {

							Log.i(TAG, ":::url:::" + result);
							try {
								// temp holds the day number of the last dated item, and an item
								// gets isShowHeader 1 when its day differs, so days 12, 12, 13
								// give 1, 0, 1.
								int temp = -1;
								JSONArray jsonArray = new JSONArray(result);
								arrayList = new ArrayList<AppTodayModel>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									AppTodayModel model = new AppTodayModel();
									model.staff_pic = jsonObject.getString("staff_pic");
									model.staff_title = jsonObject.getString("staff_title");
									model.full_name = jsonObject.getString("full_name");
									model.name = jsonObject.getString("name");
									model.date = jsonObject.getString("date");
									model.time = jsonObject.getString("time");
									model.details = jsonObject.getString("details");
									model.status = jsonObject.getString("status");
									model.type = jsonObject.getString("type");
									model.file_attached = jsonObject.getString("file_attached");
									
									
									// The hidden TextView turns the HTML date into plain text
									// before the day number is read, and it is cleared afterwards.
									tvHiddenText.setText(Html.fromHtml(model.date));
									Log.e(TAG, "text from html >>>>>>>>>>>>>> \n\n " + tvHiddenText.getText().toString() + "\n\n");
									int return_value = 0;
									
									if (!(tvHiddenText.getText().toString().trim().length() == 0)) {
										return_value = getDateByGivenGate(tvHiddenText.getText().toString().trim());
									}else{
										// -2 marks an item with a blank date: it gets no header
										// and leaves temp unchanged.
										return_value = -2;
									}
									
									tvHiddenText.setText("");
									if(return_value != -2){
										if (temp != return_value) {
											model.isShowHeader = "1";
											temp = return_value;
										} else if (temp == return_value) {
											model.isShowHeader = "0";
										}
									}else{
										Log.e(TAG, "current day is -2");
										model.isShowHeader = "0";
									}
									arrayList.add(model);
								}
								// For a non-empty week, the label and timestamp come from the
								// first item's date, parsed as EEEE, dd MMMM yyyy; if parsing
								// fails, the calendar keeps the current time.
								if (arrayList.size() > 0) {
									date = String.valueOf(Html.fromHtml(arrayList.get(0).date));
									HomeActivity.tv_week.setText("<  " + "Week of " + CommonUtils.weekFirstDay(date) + "  >");
									Log.e(TAG, "Week of "+HomeActivity.tv_week.getText().toString());
									Calendar calendar = Calendar.getInstance();
									SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
									try {
										calendar.setTime(simpleDateFormat.parse(date));
									} catch (ParseException e1) {
										e1.printStackTrace();
									}
									timestamp = calendar.getTimeInMillis() / 1000;
								} else {

									// Arriving from the calendar discards the remembered date, so
									// the empty week is labelled from the calendar's chosen date
									// instead.
									if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.IS_FROM_CALENDER)) {
										CommonUtils.savePreferencesBoolean(mContext, AppConstants.IS_FROM_CALENDER, false);
										date = "";
									}

									// With no remembered date, dateNew in yyyyMMdd form supplies
									// the starting timestamp.
									if (TextUtils.isEmpty(date)) {
										date = CalendarAdapter.dateNew;

										Calendar calendar = Calendar.getInstance();
										SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
										try {
											calendar.setTime(simpleDateFormat.parse(date));
										} catch (ParseException e1) {
											e1.printStackTrace();
										}
										timestamp = calendar.getTimeInMillis() / 1000;
									}
									// 604800 is 7 × 24 × 3600 seconds, so an empty week is
									// labelled one week back on a right swipe and one week ahead
									// on a left swipe from the last label.
									if (swipeDirection.equalsIgnoreCase("right")) {
										timestamp = timestamp - 604800;
									} else if (swipeDirection.equalsIgnoreCase("left")) {
										timestamp = timestamp + 604800;
									}
									date = TimeStampFormatter.getValueFromTS(String.valueOf(timestamp), "EEEE, dd MMMM yyyy");
									HomeActivity.tv_week.setText("<  " + "Week of " + CommonUtils.weekFirstDay(date) + "  >");
									Log.e(TAG, "Week of "+HomeActivity.tv_week.getText().toString());
								}
								swipeDirection = "";
								// A new adapter is built for each response, and the empty view
								// shows when the list has no items.
								adapter = new EducationalAdapter(getActivity(), R.layout.row_education_list, arrayList);
								lv_home.setAdapter(adapter);
								lv_home.setEmptyView(tvEmptyView);
								lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
										// The details screen replaces content_frame and is pushed
										// on the back stack so that back returns here; every field
										// is passed as a string.
										FragmentManager fm = getActivity().getSupportFragmentManager();
										FragmentTransaction transaction = fm.beginTransaction();
										Fragment fragment = new DetailsOfPresentationFragment();
										Bundle bundle = new Bundle();
										bundle.putString("NAME", arrayList.get(i).full_name);
										bundle.putString("TITLE", arrayList.get(i).staff_title);
										bundle.putString("DATE", arrayList.get(i).date);
										bundle.putString("TIME", arrayList.get(i).time);
										bundle.putString("PROGRAM", "Educational Program");
										bundle.putString("DETAILS", arrayList.get(i).details);
										bundle.putString("STATUS", arrayList.get(i).status);
										bundle.putString("PICTURE", arrayList.get(i).staff_pic);
										bundle.putString("FILEATTACHED", arrayList.get(i).file_attached);

										fragment.setArguments(bundle);
										transaction.replace(R.id.content_frame, fragment);
										transaction.addToBackStack(null);
										transaction.commit();
									}
								});
							} catch (JSONException e1) {
								// Malformed JSON or a missing key stops the whole update, leaving
								// the previous list and label on screen.
								e1.printStackTrace();
							}

						} else if (e != null) {
							// A toast appears only when the request failed with an exception; a
							// null result without one is ignored.
							e.printStackTrace();
							CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
						}
					}
				});
	}

	
	
	/**
	 * Relative-mode paging. From the start (counter 0, empty arg), a left swipe sends
	 * Monday+0week--Monday+1week and sets counter to 1. A right swipe then matches that window and
	 * returns to the empty arg with counter 0. Another right swipe sends
	 * Monday+-2week--Monday+-1week with counter -1.
	 */
	OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {
		public void onSwipeTop() {

		}

		public void onSwipeRight() {

			swipeDirection = "right";

			// Stepping back from the +0..+1 window would land on -1..0, which is sent as the empty
			// default query instead.
			if (!arg.equalsIgnoreCase("?args[0]=Monday+0week--Monday+1week")) {
				counter = counter - 1;
				arg = "?args[0]=" + "Monday+" + String.valueOf(counter - 1) + "week" + "--" + "Monday+" + String.valueOf(counter) + "week";
				if (CommonUtils.isOnline(mContext)) {
					callAppEducationApi();
				} else {
					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
			} else {
				arg = "";
				counter = 0;
				if (CommonUtils.isOnline(mContext)) {
					callAppEducationApi();
				} else {
					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
			}
		}

		public void onSwipeLeft() {
			swipeDirection = "left";

			// The window runs from the current counter to one week past it, and the -1..0 window
			// is replaced with the empty default query, as in onSwipeRight.
			arg = "?args[0]=" + "Monday+" + String.valueOf(counter) + "week" + "--" + "Monday+" + String.valueOf(counter + 1) + "week";

			if (arg.equalsIgnoreCase("?args[0]=Monday+-1week--Monday+0week")) {
				arg = "";
				counter = 0;
				if (CommonUtils.isOnline(mContext)) {
					callAppEducationApi();
				} else {
					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
			} else {
				counter = counter + 1;
				if (CommonUtils.isOnline(mContext)) {
					callAppEducationApi();
				} else {
					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
			}
		}

		public void onSwipeBottom() {

		}

	};

	/**
	 * Calendar-mode paging around CalendarAdapter.dateNew with no default substitution; counter
	 * stays the upper week offset, so from counter 1 a right swipe requests -1..0 and a left swipe
	 * requests 1..2.
	 */
	OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {
		public void onSwipeTop() {

		}

		public void onSwipeRight() {

			swipeDirection = "right";


			counter = counter - 1;
			arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter - 1) + "week" + "--" + CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter) + "week";
			if (CommonUtils.isOnline(mContext)) {
				callAppEducationApi();
			} else {
				CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
			}
		}

		public void onSwipeLeft() {
			swipeDirection = "left";

			arg = "?args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week" + "--" + CalendarAdapter.dateNew + "+"
					+ String.valueOf(counter + 1) + "week";
			counter = counter + 1;
			if (CommonUtils.isOnline(mContext)) {
				callAppEducationApi();
			} else {
				CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
			}
		}

		public void onSwipeBottom() {

		}

	};

	// Returns the day number that follows the first comma, e.g. "Monday, 12 May 2014" gives 12
	public int getDateByGivenGate(String string) {
		// Tokens are read in pairs: the text before a comma is skipped, and the first
		// space-separated word of the next part is parsed. With more commas, each later pair that
		// has a word overwrites the result. A non-numeric word, or a string with no comma, yields
		// 0.
		StringTokenizer st = new StringTokenizer(string, ",");
		String return_string;
		String return_number;
		int retuen_num = 0;

		while (st.hasMoreTokens()) {
			st.nextToken();
			return_string = st.hasMoreTokens() ? st.nextToken() : "";

			StringTokenizer st2 = new StringTokenizer(return_string.trim(), " ");
			if (st2.hasMoreTokens()) {
				return_number = st2.nextToken();
				try {
					retuen_num = Integer.parseInt(return_number);
				} catch (Exception e) {
					e.printStackTrace();
					retuen_num = 0;
				}

				Log.e(TAG, "return number : >>>>" + return_number);
			}

		}
		return retuen_num;
	}
	
}
