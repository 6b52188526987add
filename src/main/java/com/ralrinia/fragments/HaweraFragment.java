/*
 * Shows a week of clinic appointments in a sticky-header list that the user pages through by
 * swiping sideways. onCreateView reads a saved calendar preference to choose one of two swipe
 * listeners and the first week window. Each swipe rewrites the shared arg query fragment and the
 * counter offset, then calls callAppHaweraApi. That call fetches a JSON array with Ion and turns
 * each object into an AppTodayModel. It flags the first row of each day using getDateByGivenGate,
 * updates the activity's week label and replaces the list adapter.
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

public class HaweraFragment extends Fragment implements View.OnClickListener,
		DrawerListener, StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener {

	private String TAG = HaweraFragment.class.getSimpleName();

	private View view;
	private StickyListHeadersListView lv_home;
	private Context mContext;
	private TextView tv_header, tvHiddenText;
	private SwipeRefreshLayout swipeRefresh;
	private ImageView iv_calander;
	private TextView tvEmptyView;
	private LinearLayout llFooterTab;

	private ArrayList<AppTodayModel> arrayList;

	/**
	 * Week-window query fragment placed between "?" and "args[1]" in the request URL; when empty,
	 * the request carries only args[1].
	 */
	private String arg = "";
	/**
	 * Week offset of the upper end of the current window; swipes move it by one and rebuild arg
	 * from it.
	 */
	private int counter = 0;

	/* swipes page through weeks relative to the date picked in the calendar */
	OnSwipeTouchListener onSwipeTouchListenerNew = new OnSwipeTouchListener(
			mContext) {
		@Override
		public void onSwipeTop() {

		}

		@Override
		public void onSwipeRight() {
			// Decrementing first keeps counter as the upper offset: from counter 2 (window
			// +1week..+2week) the new window is +0week..+1week and counter becomes 1.
			counter--;
			arg = "args[0]=" + CalendarAdapter.dateNew + "+" + (counter - 1)
					+ "week" + "--" + CalendarAdapter.dateNew + "+" + counter
					+ "week&";
			if (CommonUtils.isOnline(mContext)) {
				callAppHaweraApi();
			} else {
				CommonUtils
						.showAlert(
								getResources()
										.getString(
												R.string.pls_check_ur_internet_connection),
								mContext);
			}
		}

		@Override
		public void onSwipeLeft() {
			// Here arg is built before incrementing: from counter 1 the window becomes
			// +1week..+2week, then counter becomes 2.
			arg = "args[0]=" + CalendarAdapter.dateNew + "+" + counter + "week"
					+ "--" + CalendarAdapter.dateNew + "+" + (counter + 1)
					+ "week&";
			counter++;
			if (CommonUtils.isOnline(mContext)) {
				callAppHaweraApi();
			} else {
				CommonUtils
						.showAlert(
								getResources()
										.getString(
												R.string.pls_check_ur_internet_connection),
								mContext);
			}
		}

		@Override
		public void onSwipeBottom() {

		}
	};

	/* swipes page through weeks starting from Monday; the current week uses an empty argument */
	OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(
			mContext) {
		@Override
		public void onSwipeTop() {

		}

		@Override
		public void onSwipeRight() {
			// The window Monday+0week..+1week leads back to the starting state: swiping right from
			// it resets to the empty argument and counter 0 instead of building another
			// Monday-based window.
			if (arg.equalsIgnoreCase("args[0]=Monday+0week--Monday+1week&")) {
				arg = "";
				counter = 0;
				if (CommonUtils.isOnline(mContext)) {
					callAppHaweraApi();
				} else {
					CommonUtils
							.showAlert(
									getResources()
											.getString(
													R.string.pls_check_ur_internet_connection),
									mContext);
				}
			} else {
				// Otherwise step back one week, keeping counter as the upper offset of the new
				// window.
				counter--;
				arg = "args[0]=Monday+" + (counter - 1) + "week"
						+ "--Monday+" + counter + "week&";
				if (CommonUtils.isOnline(mContext)) {
					callAppHaweraApi();
				} else {
					CommonUtils
							.showAlert(
									getResources()
											.getString(
													R.string.pls_check_ur_internet_connection),
									mContext);
				}
			}
		}

		@Override
		public void onSwipeLeft() {
			// The candidate window runs from counter to counter+1 weeks after Monday; from the
			// initial state (counter 0) this gives Monday+0week--Monday+1week, and counter then
			// becomes 1.
			arg = "args[0]=Monday+" + counter + "week" + "--Monday+"
					+ (counter + 1) + "week&";
			// A left swipe that would land on the window ending at Monday+0week returns to the
			// empty argument and counter 0 instead.
			if (arg.equalsIgnoreCase("args[0]=Monday+-1week--Monday+0week&")) {
				arg = "";
				counter = 0;
				if (CommonUtils.isOnline(mContext)) {
					callAppHaweraApi();
				} else {
					CommonUtils
							.showAlert(
									getResources()
											.getString(
													R.string.pls_check_ur_internet_connection),
									mContext);
				}
			} else {
				counter++;

				if (CommonUtils.isOnline(mContext)) {
					callAppHaweraApi();
				} else {
					CommonUtils
							.showAlert(
									getResources()
											.getString(
													R.string.pls_check_ur_internet_connection),
									mContext);
				}
			}
		}

		@Override
		public void onSwipeBottom() {

		}
	};

	/**
	 * Rebuilt on every successful response, so the list shows only the most recently fetched week.
	 */
	private SubClinicStickyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must contain lv_home, tvEmptyView, tvHiddenText and swipeRefresh, because
		// findIds looks them up in this view.
		view = inflater.inflate(R.layout.fragment_education_sticky, container,
				false);

		// mContext must be set before findIds and any API call, since both use it for dialogs and
		// requests.
		mContext = getActivity();
		findIds();
		registerListeners();

		// Swaps the shared sliding menu's layout for this screen and turns off sliding while it is
		// shown.
		HomeActivity.menu.setMenu(R.layout.drawer_clinic);
		CommonUtils.setClinicIDS(getActivity());
		HomeActivity.menu.setSlidingEnabled(false);

		// The saved calendar flag decides both the first window and which swipe listener is
		// attached: without it the first request has no week argument; with it, weeks are counted
		// from CalendarAdapter.dateNew.
		if (!CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)) {
			counter = 0;
			arg = "";
			if (CommonUtils.isOnline(mContext)) {
				callAppHaweraApi();
			} else {
				CommonUtils
						.showAlert(
								getResources()
										.getString(
												R.string.pls_check_ur_internet_connection),
								mContext);
			}
			swipeListView();
		} else {
			counter = 0;
			// With counter 0 the first window is dateNew+0week--dateNew+1week, and the increment
			// below leaves counter at 1 so later swipes continue from that window.
			arg = "args[0]="
					+ CalendarAdapter.dateNew
					+ "+"
					+ String.valueOf(counter)
					+ "week"
					+ "--"
					+ CalendarAdapter.dateNew
					+ "+"
					+ String.valueOf(counter + 1) + "week&";
			counter++;
			if (CommonUtils.isOnline(mContext)) {
				callAppHaweraApi();
			} else {
				CommonUtils
						.showAlert(
								getResources()
										.getString(
												R.string.pls_check_ur_internet_connection),
								mContext);
			}
			swipeListViewOnCal();
		}

		return view;
	}

	/**
	 * The fragment's own views come from view, while the header, footer and calendar icon come
	 * from the hosting activity, so the activity layout must already contain those ids.
	 */
	private void findIds() {

		lv_home = (StickyListHeadersListView) view.findViewById(R.id.lv_home);
		tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
		tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyView);
		llFooterTab = (LinearLayout) getActivity().findViewById(
				R.id.llFooterTab);
		llFooterTab.setVisibility(View.VISIBLE);
		iv_calander = (ImageView) getActivity().findViewById(R.id.iv_calander);
		tvHiddenText = (TextView) view.findViewById(R.id.tvHiddenText);

		iv_calander.setVisibility(View.VISIBLE);

		tv_header.setText("Hawera");

		/* here SwipeRefreshLayout */
		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefresh);
		// Pull-to-refresh repeats the request with the current arg, reloading the week on screen.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (CommonUtils.isOnline(mContext)) {
					callAppHaweraApi();
				} else {
					CommonUtils
							.showAlert(
									getResources()
											.getString(
													R.string.pls_check_ur_internet_connection),
									mContext);
				}
				// The request runs asynchronously, so the refresh spinner stops at once and the
				// progress dialog from callAppHaweraApi marks the wait.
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

		default:
			break;
		}
	}

	/**
	 * The same listener is also attached to the empty view, so the user can still swipe onward
	 * when a week has no rows.
	 */
	private void swipeListView() {
		lv_home.setOnTouchListener(onSwipeTouchListener);
		tvEmptyView.setOnTouchListener(onSwipeTouchListener);
	}

	private void swipeListViewOnCal() {
		tvEmptyView.setOnTouchListener(onSwipeTouchListenerNew);
		lv_home.setOnTouchListener(onSwipeTouchListenerNew);
	}

	/**
	 * DrawerListener callback that sets the given menu to the education drawer layout, unlike the
	 * clinic drawer chosen in onCreateView.
	 */
	@Override
	public void setMenuItem(final SlidingMenu slidingMenu) {
		slidingMenu.setMenu(R.layout.drawer_education);
	}

	private void callAppHaweraApi() {
		// The dialog is shown before the request and dismissed first in the callback, on success
		// and failure alike.
		final ProgressDialog progressDialog = ProgressDialog.show(mContext,
				"", mContext.getString(R.string.please_wait));

		// REQUEST URL
		String url = UrlConstants.APP_CLINICS + "?" + arg + "args[1]=203676";
		Log.i(TAG, ":::url:::" + url);

		Ion.with(mContext).load(url)
				.setTimeout(UrlConstants.CONNECTION_TIME_OUT)
				.addHeader(UrlConstants.CONTENT_TYPE, // HEADER_NAME
						UrlConstants.APPLICATION_JSON)// HEADER_VALUE
				.asString().setCallback(new FutureCallback<String>() {

					@Override
					public void onCompleted(Exception e, String result) {
						progressDialog.dismiss();
						// A response can arrive after the fragment is detached; returning here
						// keeps the code from touching resources and views of a fragment that is
						// no longer attached.
						if (!isAdded()) return;
						if (result != null) {
							try {
								JSONArray jsonArray = new JSONArray(result);
								// Every key below is read with getString, which throws
								// JSONException when a key is missing. One incomplete object
								// therefore drops the whole response, and the earlier adapter
								// stays in place.
								arrayList = new ArrayList<AppTodayModel>();
								// Day number of the last dated row, used to find where a new day
								// starts.
								int previousDay = -1; // -1 nothing, >0 some
														// numeric value (date)

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject objItem = jsonArray
											.getJSONObject(i);
									AppTodayModel appTodayModel = new AppTodayModel();
									appTodayModel.staff_pic = objItem
											.getString("staff_pic");
									appTodayModel.staff_title = objItem
											.getString("staff_title");
									appTodayModel.full_name = objItem
											.getString("full_name");
									appTodayModel.date = objItem
											.getString("date");
									appTodayModel.time = objItem
											.getString("time");
									appTodayModel.activity = objItem
											.getString("activity");
									appTodayModel.status = objItem
											.getString("status");

									int thisCurrentItemDate = -2; // -2 empty

									// Dates arrive as HTML; rendering them in the hidden view
									// yields plain text for parsing, and the view is cleared again
									// right after.
									tvHiddenText.setText(Html
											.fromHtml(appTodayModel.date));

									if (tvHiddenText.getText().toString().trim()
											.length() != 0) {
										thisCurrentItemDate = getDateByGivenGate(tvHiddenText
												.getText().toString().trim());
									}

									tvHiddenText.setText("");
									// Only the first row in a run of equal day numbers gets a
									// header: days 12, 12, 13 give "1", "0", "1". Rows with no
									// date get "0" and leave previousDay unchanged.
									if (thisCurrentItemDate != -2) {
										if (previousDay != thisCurrentItemDate) {
											appTodayModel.isShowHeader = "1";
											previousDay = thisCurrentItemDate;
										} else if (previousDay == thisCurrentItemDate) {
											appTodayModel.isShowHeader = "0";
										}

									} else {
										Log.e(TAG, "current day is -2");
										appTodayModel.isShowHeader = "0";
									}

									arrayList.add(appTodayModel);
								}

								try {
									// The week label comes from the first row's plain date through
									// CommonUtils.weekFirstDay; with no rows the label is left as
									// it was.
									if (arrayList.size() != 0)
										if (arrayList.get(0).date != null) {
											String text = String
													.valueOf(Html
															.fromHtml(arrayList
																	.get(0).date));

											HomeActivity.tv_week
													.setText("<  Week of "
															+ CommonUtils
																	.weekFirstDay(text)
															+ "  >");
											Log.e(TAG,
													"Week of "
															+ HomeActivity.tv_week
																	.getText()
																	.toString());
										}

									adapter = new SubClinicStickyAdapter(
											mContext, arrayList);
									lv_home.setAdapter(adapter);
									// The empty view appears when the fetched array held no
									// objects.
									lv_home.setEmptyView(tvEmptyView);
								} catch (Exception exception) {
									exception.printStackTrace();
								}

							} catch (JSONException jsonException) {
								jsonException.printStackTrace();
							}
						} else if (e != null) {
							e.printStackTrace();
							CommonUtils
									.showToast(
											getResources().getString(
													R.string.server_error),
											mContext);
						}
					}
				});

	}

	/* here getDate from currentItem of given Date */
	public int getDateByGivenGate(String dateText) {
		// Reads the day number from a comma-separated date by taking tokens in pairs: it skips the
		// first token of each pair and parses the first word of the second. For "Monday, 12 March,
		// 2018" it skips "Monday", parses 12 from "12 March", then skips "2018" and finds nothing
		// more, so it returns 12. Text without a comma, or a word that is not a number, gives 0;
		// when there are several pairs, the last parsed value wins.
		int day = 0;
		StringTokenizer stringTokenizer = new StringTokenizer(
				dateText, ",");
		while (stringTokenizer.hasMoreTokens()) {
			stringTokenizer.nextToken();
			// An odd token count leaves no second token; the empty string then skips parsing, so
			// day keeps its previous value.
			String token = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "";
			StringTokenizer secondTokenizer = new StringTokenizer(
					token.trim(), " ");
			if (secondTokenizer.hasMoreTokens()) {
				token = secondTokenizer.nextToken();
				try {
					day = Integer.parseInt(token);
				} catch (Exception exception) {
					day = 0;
					exception.printStackTrace();
				}

				Log.e(TAG, "return number : >>>>" + token);
			}
		}
		return day;
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {

	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l,
			View header, int itemPosition, long headerId) {

	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
			View header, int offset) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void registerListeners() {

	}
}
