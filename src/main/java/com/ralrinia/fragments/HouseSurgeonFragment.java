/*
 * Loads a week of house surgeon teaching sessions from a web service and shows them in a list with
 * day headers; swiping left or right moves between weeks. onCreateView reads a stored calendar
 * flag to pick one of two modes: week ranges relative to CalendarAdapter.dateNew, or relative to
 * "Monday". The shared fields arg and counter hold the current query fragment and week offset. The
 * swipe listeners change them and then call callAppHouseSurgeonApi, which sends the request,
 * parses the JSON into AppTodayModel rows, marks where each new day begins and rebinds the list.
 * Tapping a row opens DetailsOfPresentationFragment with that row's fields.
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

public class HouseSurgeonFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Context mContext;
	private ArrayList<AppTodayModel> arrayList;
	private StickyListHeadersListView lv_home;

	private EducationalStickyAdapter adapter;
	private SwipeRefreshLayout swipeRefresh;

	private String TAG = HouseSurgeonFragment.class.getSimpleName();
	private TextView tvEmptyView, tv_header, tvHiddenText;
	private LinearLayout llFooterTab;
	private ImageView  iv_calander;
	/**
	 * Query fragment placed between "?" and args[1] in the request URL; it is either empty or a
	 * full "args[0]=...&" pair, so the trailing "&" always separates it from args[1].
	 */
	private String arg = "";
	/**
	 * Week offset of the end of the range currently requested; the swipe handlers move it by one
	 * per swipe.
	 */
	private int counter = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_surgeon, container, false);
		mContext = getActivity();
		findIds();
		// HomeActivity.menu is a static shared with the host activity; this swaps in the education
		// drawer layout and turns off sliding while this screen is shown.
		HomeActivity.menu.setMenu(R.layout.drawer_education);
		CommonUtils.setEducationIDS(getActivity());
		HomeActivity.menu.setSlidingEnabled(false);

		if (CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
			/*
			 * if cal fragmet open then
			 */
			counter = 0;
			// Example: with dateNew as D and counter 0, arg becomes "args[0]=D+0week--D+1week&",
			// and counter then becomes 1, the end of that range.
			arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--"
					+ CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week&";
			counter++;
			if (CommonUtils.isOnline(mContext)) {
				callAppHouseSurgeonApi();
			} else {

				CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
			}
			// Calendar mode needs the listener that builds ranges from dateNew; the other branch
			// installs the Monday-based one.
			swipeListViewOnCal();
		} else {
			/*
			 * if other fragment open then
			 */
			counter = 0;
			// An empty arg sends the request with only args[1], which is the default view in
			// non-calendar mode.
			arg = "";
			if (CommonUtils.isOnline(mContext)) {
				callAppHouseSurgeonApi();
			} else {

				CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
			}
			swipeListView();
		}

		return view;
	}

	private void findIds() {
		lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
		tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
		tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
		tv_header.setText("House Surgeon Teaching");
		llFooterTab = (LinearLayout) getActivity().findViewById(R.id.llFooterTab);
		llFooterTab.setVisibility(View.VISIBLE);

		iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
		tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);

		iv_calander.setVisibility(View.VISIBLE);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
		// Pull-to-refresh reuses the current arg, so it reloads the same week rather than
		// resetting the offset.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (CommonUtils.isOnline(mContext)) {
					callAppHouseSurgeonApi();
				} else {

					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
				// The swipe spinner is hidden at once because callAppHouseSurgeonApi shows its own
				// progress dialog until the response arrives.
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

	/*
	 * swipe to swipe next week
	 */

	private void swipeListView() {
		lv_home.setOnTouchListener(onSwipeTouchListener);
		tvEmptyView.setOnTouchListener(onSwipeTouchListener);
	}

	private void swipeListViewOnCal() {
		lv_home.setOnTouchListener(onSwipeTouchListenerNew);
		tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
	}

	/***
	 * Swipe to left and right to swipe previous and next week relative to the
	 * date picked in the calendar
	 */
	OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(mContext) {
		public void onSwipeTop() {

		}

		public void onSwipeRight() {

			// counter is lowered before building the range, so the new range is
			// (counter-1)..counter. Example: from 0..1 with counter 1, a right swipe gives counter
			// 0 and range -1..0.
			counter--;
			arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter - 1) + "week--"
					+ CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week&";
			if (CommonUtils.isOnline(mContext)) {
				callAppHouseSurgeonApi();
			} else {

				CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
			}
		}

		public void onSwipeLeft() {
			// The range is built from the old counter and counter is then raised, so counter again
			// ends up at the range's end. Example: from -1..0 with counter 0, a left swipe
			// requests 0..1 and sets counter to 1.
			arg = "args[0]=" + CalendarAdapter.dateNew + "+" + String.valueOf(counter) + "week--"
					+ CalendarAdapter.dateNew + "+" + String.valueOf(counter + 1) + "week&";
			counter++;
			if (CommonUtils.isOnline(mContext)) {
				callAppHouseSurgeonApi();
			} else {

				CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
			}
		}

		public void onSwipeBottom() {

		}

	};

	/***
	 * Swipe to left and right to swipe previous and next week relative to the
	 * current week
	 */
	OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext) {
		public void onSwipeTop() {

		}

		public void onSwipeRight() {

			// From the range 0..1, a right swipe goes back to the empty-arg request, not to -1..0.
			// The match is an exact text comparison, so it depends on this precise format.
			if (arg.equalsIgnoreCase("args[0]=Monday+0week--Monday+1week&")) {
				arg = "";
				counter = 0;
				if (CommonUtils.isOnline(mContext)) {
					callAppHouseSurgeonApi();
				} else {

					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
			} else {
				// Elsewhere a right swipe steps back one week. Example: from the default, where
				// counter is 0, it becomes -1 and requests -2..-1.
				counter--;
				arg = "args[0]=Monday+" + String.valueOf(counter - 1) + "week--Monday+" + String.valueOf(counter)
						+ "week&";
				if (CommonUtils.isOnline(mContext)) {
					callAppHouseSurgeonApi();
				} else {

					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
			}
		}

		public void onSwipeLeft() {
			arg = "args[0]=Monday+" + String.valueOf(counter) + "week--Monday+" + String.valueOf(counter + 1)
					+ "week&";
			// Landing on -1..0, such as a left swipe from -2..-1 with counter -1, resets to the
			// empty-arg default request. The range -1..0 is therefore never requested in this
			// mode.
			if (arg.equalsIgnoreCase("args[0]=Monday+-1week--Monday+0week&")) {
				arg = "";
				counter = 0;
				if (CommonUtils.isOnline(mContext)) {
					callAppHouseSurgeonApi();
				} else {

					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
			} else {
				counter++;
				if (CommonUtils.isOnline(mContext)) {
					callAppHouseSurgeonApi();
				} else {

					CommonUtils.showAlert(getResources().getString(R.string.pls_check_ur_internet_connection), mContext);
				}
			}
		}

		public void onSwipeBottom() {

		}

	};

	/***
	 * Api for House Surgeon Teaching
	 */

	private void callAppHouseSurgeonApi() {
		// The dialog is shown before the request and dismissed first thing in the callback,
		// whether the call succeeded or failed.
		final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
		// With an empty arg this gives base + "?args[1]=167517"; otherwise the args[0] pair comes
		// first.
		String url = UrlConstants.APP_EDUCATION + "?" + arg + "args[1]=167517";

		Log.i(TAG, ":::url:::" + url);
		Ion.with(mContext).load(url).setTimeout(UrlConstants.CONNECTION_TIME_OUT)
				.addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON).asString()
				.setCallback(new FutureCallback<String>() {

					@Override
					public void onCompleted(Exception e, String result) {

						progressDialog.dismiss();
						// The response can arrive after the fragment has left its activity;
						// getResources and getActivity below need it attached.
						if (!isAdded()) return;
						if (result != null) {
							try {
								// getString throws JSONException for any missing key, which
								// abandons the whole response and leaves the previous list on
								// screen. Only location uses optString, so a missing location
								// gives an empty string.
								JSONArray jsonArray = new JSONArray(result);

								arrayList = new ArrayList<>();
								int lastDay = -1;
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray.getJSONObject(i);

									AppTodayModel todayModel = new AppTodayModel();
									todayModel.staff_pic = object.getString("staff_pic");
									todayModel.staff_title = object.getString("staff_title");
									todayModel.full_name = object.getString("full_name");
									todayModel.date = object.getString("date");
									todayModel.time = object.getString("time");
									todayModel.details = object.getString("details");
									todayModel.status = object.getString("status");
									todayModel.type = object.getString("type");
									todayModel.file_attached = object.getString("file_attached");
									todayModel.name = object.getString("name");
									todayModel.location = object.optString("location");


									// The date may contain HTML, so it is rendered through the
									// hidden TextView to get plain text before parsing out the day
									// number.
									tvHiddenText.setText(Html.fromHtml(todayModel.date));
									Log.e(TAG, "text from html >>>>>>>>>>>>>> \n\n " + tvHiddenText.getText().toString() + "\n\n");

									// -2 marks an empty date. Such rows never start a header and
									// do not change lastDay.
									int returnedDay = -2;
									if (tvHiddenText.getText().toString().trim().length() != 0) {
										returnedDay = getDateByGivenGate(tvHiddenText.getText().toString().trim());
									}

									tvHiddenText.setText("");
									if (returnedDay != -2) {
										// A header is shown only when the day differs from the
										// previous dated row. Example: days 5, 5, 6 give "1", "0",
										// "1". The same day number in non-adjacent rows gets
										// another header.
										if (lastDay != returnedDay) {
											todayModel.isShowHeader = "1";
											lastDay = returnedDay;
										} else if (lastDay == returnedDay) {
											todayModel.isShowHeader = "0";
										}
									} else {
										Log.e(TAG, "current day is -2");
										todayModel.isShowHeader = "0";
									}
									arrayList.add(todayModel);

								}

								try {
									if(arrayList.size() != 0){
										if(arrayList.get(0).date != null){
											// The week label is taken from the first row only, so
											// it assumes the first row falls in the requested
											// week.
											String week_first_day = String.valueOf(Html.fromHtml(arrayList.get(0).date));
											HomeActivity.tv_week.setText("<  Week of " + CommonUtils.weekFirstDay(week_first_day)+ "  >");
											Log.e(TAG, "Week of " + HomeActivity.tv_week.getText().toString());
										}
									}


									// A new adapter is built for every response, and the empty
									// view shows tvEmptyView when the array is empty.
									adapter = new EducationalStickyAdapter(mContext, arrayList);
									lv_home.setAdapter(adapter);
									lv_home.setEmptyView(tvEmptyView);

									lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											// The click reads the arrayList field when the row is
											// tapped; it is replaced on each response together
											// with the adapter, so positions line up with the list
											// on screen.
											FragmentTransaction ftx = getActivity().getSupportFragmentManager().beginTransaction();
											Fragment fragment = new DetailsOfPresentationFragment();
											Bundle args = new Bundle();
											args.putString("NAME", arrayList.get(position).full_name);
											args.putString("DATE", arrayList.get(position).date);
											args.putString("TIME", arrayList.get(position).time);
											args.putString("TITLE", arrayList.get(position).staff_title);
											args.putString("PROGRAM", "Educational Program");
											args.putString("DETAILS", arrayList.get(position).details);
											args.putString("STATUS", arrayList.get(position).status);
											args.putString("PICTURE", arrayList.get(position).staff_pic);
											args.putString("FILEATTACHED", arrayList.get(position).file_attached);
											fragment.setArguments(args);
											ftx.replace(R.id.content_frame, fragment);
											ftx.addToBackStack(null);
											ftx.commit();
										}
									});
								}catch (Exception e2){
									e2.printStackTrace();
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						} else {
							// A null result with no exception shows nothing. The server-error
							// toast appears only when Ion reports an exception.
							if (e != null) {
								e.printStackTrace();
								CommonUtils.showToast(getResources().getString(R.string.server_error), mContext);
							}
						}
					}

				});
	}

	/**
	 * Splits the text on commas and reads the tokens in pairs: the first of each pair is skipped
	 * and the first space-separated word of the second is parsed as the day. Example: "Monday, 5
	 * March, 2018" skips "Monday" and parses 5. The second pair skips " 2018", finds nothing after
	 * it and keeps 5. A non-numeric word, or text with no second token, gives 0.
	 */
	public int getDateByGivenGate(String feildToCompare) {

		StringTokenizer firstTokenizer = new StringTokenizer(feildToCompare, ",");

		int day = 0;

		while (firstTokenizer.hasMoreTokens()) {

			/* first week day */
			firstTokenizer.nextToken();

			/* second token for date and month */
			String dateMonth = firstTokenizer.hasMoreTokens() ? firstTokenizer.nextToken() : "";
			// When the pair has no second token, dateMonth is empty, so no word is found and day
			// keeps its earlier value.
			StringTokenizer dateTokenizer = new StringTokenizer(dateMonth.trim(), " ");
			if (dateTokenizer.hasMoreTokens()) {

				String returnNumber = dateTokenizer.nextToken();
				try {
					day = Integer.parseInt(returnNumber);
				} catch (Exception e) {
					e.printStackTrace();
					day = 0;
				}

				Log.e(TAG, "return number : >>>>" + returnNumber);

			}
		}

		return day;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
