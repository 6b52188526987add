/*
 * HomeActivity hosts the main screen: a left sliding drawer and a five-tab footer, both routed
 * through one onClick switch that loads a new fragment into the content frame through
 * CommonUtils.loadFragment. Public static fields (menu, onCalltype, serviceIdOnCallFragment,
 * tv_week and two lists) keep state outside any one instance; the on-call pair is set before
 * OnCallsFragment is loaded. The edit icon copies the rows of MyViewFragment.arrayList into the
 * device calendar with CalenderTask, and onRequestPermissionsResult starts the same task once a
 * runtime permission is granted. Logout asks for confirmation, then takes either a server call or
 * an offline local cleanup, and both end at LoginActivity.
 */
package com.ralrinia.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ralrinia.R;
import com.ralrinia.RalriNiaApplication;
import com.ralrinia.calander.CalendarFragment;
import com.ralrinia.calander.CalenderUtil;
import com.ralrinia.constants.AppConstants;
import com.ralrinia.fragments.CardiologySuiteFragment;
import com.ralrinia.fragments.ClinicalCasesFragment;
import com.ralrinia.fragments.DetailsOfPresentationFragment;
import com.ralrinia.fragments.DoctorsFragment;
import com.ralrinia.fragments.EducationalProgramStickyFragment;
import com.ralrinia.fragments.HaweraFragment;
import com.ralrinia.fragments.HospitalGrandsRoundFragment;
import com.ralrinia.fragments.HouseSurgeonFragment;
import com.ralrinia.fragments.JournalClubFragment;
import com.ralrinia.fragments.MedicalOPDFragment;
import com.ralrinia.fragments.MedicalTeamsFragment;
import com.ralrinia.fragments.MyProfileFragment;
import com.ralrinia.fragments.MyViewFragment;
import com.ralrinia.fragments.OnCallsFragment;
import com.ralrinia.fragments.RadiologyFragment;
import com.ralrinia.fragments.RegistrarsFragment;
import com.ralrinia.fragments.RenalOPDFragment;
import com.ralrinia.fragments.ScheduledOPDFragment;
import com.ralrinia.fragments.StaffListExpandablePullToRefreshFragment;
import com.ralrinia.fragments.TeamsFragment;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.utils.CommonUtils;
import com.ralrinia.utils.StaffService;
import com.ralrinia.webservices.UrlConstants;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registered as the click listener of its own footer and header views; the drawer item ids are
 * handled in the same onClick switch, and each drawer branch closes the drawer with menu.toggle()
 * after loading its fragment.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	private String TAG = HomeActivity.class.getSimpleName();

	private Context mContext;

	private LinearLayout llFooterTab;

	private ImageView iv_edit, iv_menu, iv_calander;

	private Intent intent;

	/**
	 * Holds the fragment last loaded by a footer tab, or the one picked by the back-key handler;
	 * drawer items load fragments without updating it.
	 */
	private Fragment fragment;

	private Handler handler;

	private LinearLayout ll_week, ll_education, ll_clinics, ll_oncalls,
			ll_teams;

	private LinearLayout ll_navigation, ll_navigation_team;

	private TextView tv_team;

	/**
	 * Static, so each run of onCreate replaces it with the drawer of the newest instance.
	 */
	public static SlidingMenu menu;

	public static List<String> names = new ArrayList<String>();

	public static List<String> staff_nid = new ArrayList<String>();

	/**
	 * Cleared to empty by the footer on-calls tab, the upcoming drawer item and both logout paths,
	 * and set to a consultant or registrar service id by the matching drawer items just before
	 * OnCallsFragment is loaded.
	 */
	public static String serviceIdOnCallFragment = "";

	/**
	 * Set to -1 for the general on-calls view, 1 for consultant on-calls and 0 for registrar
	 * on-calls, always next to serviceIdOnCallFragment.
	 */
	public static int onCalltype = -1;

	/**
	 * Static handle to the week label, bound in findIds.
	 */
	public static TextView tv_week;

	/**
	 * Replaced in onCreate by the application-wide list; it is only checked for emptiness, before
	 * StaffService is started.
	 */
	private ArrayList<AppTodayModel> arrayList = new ArrayList<AppTodayModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		mContext = this;

		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setFadeDegree(0.35f);
		menu.setBehindOffset(120);
		// SLIDING_CONTENT slides only the content area, and the behind offset of 120 leaves that
		// many pixels of content visible while the drawer is open.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_drawer_item);

		// Views are looked up only after setContentView, and listeners are attached only after the
		// lookups, because registerListener calls methods on those fields.
		findIds();
		registerListener();
		// The week view is the default screen, so the week tab is highlighted blue below to match
		// it.
		fragment = new MyViewFragment();
		CommonUtils.loadFragment(fragment, this);
		handler = new Handler();

		ll_week.setBackgroundColor(getResources().getColor(R.color.blue));
		ll_education.setBackgroundColor(getResources().getColor(R.color.grey));
		ll_clinics.setBackgroundColor(getResources().getColor(R.color.grey));
		ll_oncalls.setBackgroundColor(getResources().getColor(R.color.grey));
		ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));

		arrayList = RalriNiaApplication.getInstance().arrayList;
	}

	/**
	 * Binds the header and footer views and forces the menu icon, the calendar icon and the footer
	 * to be visible.
	 */
	private void findIds() {
		tv_team = (TextView) findViewById(R.id.tv_team);
		tv_week = (TextView) findViewById(R.id.tv_week);
		ll_navigation = (LinearLayout) findViewById(R.id.ll_navigation);
		ll_week = (LinearLayout) findViewById(R.id.ll_week);
		ll_education = (LinearLayout) findViewById(R.id.ll_education);

		ll_clinics = (LinearLayout) findViewById(R.id.ll_clinics);
		ll_oncalls = (LinearLayout) findViewById(R.id.ll_oncalls);
		ll_teams = (LinearLayout) findViewById(R.id.ll_teams);

		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		iv_menu.setImageResource(R.drawable.menu);

		iv_edit = (ImageView) findViewById(R.id.iv_edit);

		iv_calander = (ImageView) findViewById(R.id.iv_calander);
		iv_calander.setImageResource(R.drawable.cal);

		iv_menu.setVisibility(View.VISIBLE);
		iv_calander.setVisibility(View.VISIBLE);

		ll_navigation_team = (LinearLayout) findViewById(R.id.ll_navigation_team);

		llFooterTab = (LinearLayout) findViewById(R.id.llFooterTab);
		llFooterTab.setVisibility(View.VISIBLE);
	}

	/** set listener to UI elements */
	private void registerListener() {
		ll_week.setOnClickListener(this);
		ll_education.setOnClickListener(this);
		ll_clinics.setOnClickListener(this);
		ll_oncalls.setOnClickListener(this);
		ll_teams.setOnClickListener(this);
		iv_menu.setOnClickListener(this);
		iv_calander.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The first cases handle the header icons and footer tabs; the later cases handle drawer
		// rows.
		switch (view.getId()) {

		/***** Footer tab clicks *******/

		case R.id.iv_menu:
			FragmentManager fmManager = getSupportFragmentManager();
			Fragment frag = fmManager.findFragmentById(R.id.content_frame);
			// The drawer opens only over the listed fragment types; over any other fragment, such
			// as CalendarFragment, or when the frame is empty and frag is null, the menu icon does
			// nothing.
			if (frag instanceof MyViewFragment
					|| frag instanceof EducationalProgramStickyFragment
					|| frag instanceof JournalClubFragment
					|| frag instanceof HouseSurgeonFragment
					|| frag instanceof ClinicalCasesFragment
					|| frag instanceof RegistrarsFragment
					|| frag instanceof HospitalGrandsRoundFragment
					|| frag instanceof MedicalOPDFragment
					|| frag instanceof ScheduledOPDFragment
					|| frag instanceof CardiologySuiteFragment
					|| frag instanceof HaweraFragment
					|| frag instanceof RadiologyFragment
					|| frag instanceof RenalOPDFragment
					|| frag instanceof OnCallsFragment
					|| frag instanceof MedicalTeamsFragment
					|| frag instanceof TeamsFragment
					|| frag instanceof DoctorsFragment
					|| frag instanceof MyProfileFragment
					|| frag instanceof StaffListExpandablePullToRefreshFragment
					|| frag instanceof DetailsOfPresentationFragment) {

				menu.toggle();
			}

			break;
		case R.id.iv_calander:

			// The offline-save flag is set before either branch, so both opening rosters and
			// loading the calendar run with it true.
			LoginActivity.isOfflineSave = true;
			Log.e("tag", "data save in calendar" + LoginActivity.isOfflineSave);
			FragmentManager fmanager = getSupportFragmentManager();
			Fragment current = fmanager.findFragmentById(R.id.content_frame);

			// From the week view the calendar icon opens RostersActivity; from any other screen it
			// loads CalendarFragment in place.
			if (current instanceof MyViewFragment) {
				Intent intent = new Intent(HomeActivity.this,
						RostersActivity.class);
				startActivity(intent);
			} else {
				CommonUtils.loadFragment(new CalendarFragment(), this);

			}

			break;

		case R.id.iv_edit:
			// Runtime permissions apply from API 23; below that the else branch syncs at once if
			// there is data.
			if (android.os.Build.VERSION.SDK_INT >= 23) {

				// Returns true only when all three permissions are held; otherwise it has already
				// requested them with code 500, and the sync waits for onRequestPermissionsResult.
				if (checkCalenderPermissions(this, 500,
						Manifest.permission.READ_CALENDAR,
						Manifest.permission.WRITE_CALENDAR,
						Manifest.permission.GET_ACCOUNTS)) {
					if (MyViewFragment.arrayList != null
							&& MyViewFragment.arrayList.size() > 0) {

						new CalenderTask().execute("");

					} else {
						Toast.makeText(mContext, "No data for syncing.",
								Toast.LENGTH_SHORT).show();
					}
				}

				// Checked separately after the calendar check: storage is requested first with
				// code 600, and the write-calendar request is made here only when storage is
				// already granted.
				if (ActivityCompat.checkSelfPermission(mContext,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestExternalStoragePermission();

				} else if (ActivityCompat.checkSelfPermission(mContext,
						Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
					requestCalendarPermission();
				}

			} else {

				if (MyViewFragment.arrayList != null
						&& MyViewFragment.arrayList.size() > 0) {

					new CalenderTask().execute("");
				} else {
					Toast.makeText(mContext, "No data for syncing.",
							Toast.LENGTH_SHORT).show();
				}

			}

			break;

		// Each footer tab paints itself blue and the other four grey, then loads a new instance of
		// its fragment; only the week tab also closes the drawer with showContent.
		case R.id.ll_week:

			ll_week.setBackgroundColor(getResources().getColor(R.color.blue));
			ll_education.setBackgroundColor(getResources().getColor(
					R.color.grey));
			ll_clinics
					.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_oncalls
					.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));

			fragment = new MyViewFragment();
			menu.showContent(true);
			CommonUtils.loadFragment(fragment, this);
			break;

		case R.id.ll_education:

			ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_education
					.setBackgroundColor(getResources().getColor(R.color.blue));
			ll_clinics
					.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_oncalls
					.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));

			fragment = new EducationalProgramStickyFragment();
			CommonUtils.loadFragment(fragment, this);
			break;
		case R.id.ll_clinics:

			ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_education
					.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_clinics
					.setBackgroundColor(getResources().getColor(R.color.blue));
			ll_oncalls
					.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));

			fragment = new ScheduledOPDFragment();
			CommonUtils.loadFragment(fragment, this);
			break;

		case R.id.ll_oncalls:
			// Resets the on-call filter so OnCallsFragment opens in its general mode rather than
			// the consultant or registrar mode left by a drawer item.
			onCalltype = -1;
			serviceIdOnCallFragment = "";

			ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_education
					.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_clinics
					.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_oncalls
					.setBackgroundColor(getResources().getColor(R.color.blue));
			ll_teams.setBackgroundColor(getResources().getColor(R.color.grey));

			fragment = new OnCallsFragment();
			CommonUtils.loadFragment(fragment, this);
			break;

		case R.id.ll_teams:

			ll_week.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_education
					.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_clinics
					.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_oncalls
					.setBackgroundColor(getResources().getColor(R.color.grey));
			ll_teams.setBackgroundColor(getResources().getColor(R.color.blue));

			fragment = new MedicalTeamsFragment();
			CommonUtils.loadFragment(fragment, this);
			break;

		/***** Side menu tab clicks *******/

		case R.id.ll_upcoming_drw:

			serviceIdOnCallFragment = "";
			onCalltype = -1;

			CommonUtils.loadFragment(new StaffListExpandablePullToRefreshFragment(), this);

			// The staff service starts only when the application list copied in onCreate has at
			// least one row.
			if (arrayList != null && arrayList.size() > 0) {
				startService(new Intent(mContext, StaffService.class));
			}
			menu.toggle();
			break;

		case R.id.ll_week_team:

			CommonUtils.loadFragment(new MedicalTeamsFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_education_drw:

			CommonUtils.loadFragment(new EducationalProgramStickyFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_journal:

			CommonUtils.loadFragment(new JournalClubFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_surgeon:

			CommonUtils.loadFragment(new HouseSurgeonFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_clinical_cases:

			CommonUtils.loadFragment(new ClinicalCasesFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_registrars:

			CommonUtils.loadFragment(new RegistrarsFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_grand:

			CommonUtils.loadFragment(new HospitalGrandsRoundFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_medical:

			CommonUtils.loadFragment(new MedicalOPDFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_clinics_drw:

			CommonUtils.loadFragment(new ScheduledOPDFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_cardio:

			CommonUtils.loadFragment(new CardiologySuiteFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_hawera:

			CommonUtils.loadFragment(new HaweraFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_radio:

			CommonUtils.loadFragment(new RadiologyFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_renal:

			CommonUtils.loadFragment(new RenalOPDFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_oncall_drw:

			CommonUtils.loadFragment(new OnCallsFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_doctor:

			CommonUtils.loadFragment(new DoctorsFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_team:

			CommonUtils.loadFragment(new TeamsFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_myprofile_drw:

			CommonUtils.loadFragment(new MyProfileFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_logout_drw:

			// The drawer is closed before the confirm dialog is shown over the content.
			menu.toggle();
			customDialog(HomeActivity.this, "Are you sure want to logout ?");
			break;

		case R.id.ll_cunsultant_oncalls:

			// Consultant mode: type 1 paired with the consultant service id.
			onCalltype = 1;
			serviceIdOnCallFragment = AppConstants.SERVICE_ID_CONSULTANT_ONCALL;
			CommonUtils.loadFragment(new OnCallsFragment(), this);
			menu.toggle();
			break;

		case R.id.ll_registrar_oncalls:

			// Registrar mode: type 0 paired with the registrar service id.
			onCalltype = 0;
			serviceIdOnCallFragment = AppConstants.SERVICE_ID_REGISTRAR_ONCALL;
			CommonUtils.loadFragment(new OnCallsFragment(), this);

			menu.toggle();
			break;

		default:
			break;
		}
	}

	/**
	 * Once granted turns false it stays false for the remaining permissions. Example: READ
	 * granted, WRITE denied, GET_ACCOUNTS granted gives false, and all three are then requested,
	 * including those already held. The context is cast to Activity, so it must be one.
	 */
	private boolean checkCalenderPermissions(Context context,
			final int PERMISSIONS_REQUEST_CODE, String... permissions) {
		boolean granted = true;
		for (String per : permissions) {
			if (!(granted && (ContextCompat.checkSelfPermission(context, per) == PackageManager.PERMISSION_GRANTED))) {
				granted = false;
			}
		}

		if (!granted) {
			ActivityCompat.requestPermissions((Activity) context, permissions,
					PERMISSIONS_REQUEST_CODE);
		}
		return granted;
	}

	/**
	 * Uses code 500, the same code as the three-permission request, so its result goes through the
	 * same branch of onRequestPermissionsResult.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestCalendarPermission() {
		requestPermissions(new String[] { Manifest.permission.WRITE_CALENDAR },
				500);
	}

	/**
	 * Code 600 routes the result to the storage branch of onRequestPermissionsResult.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestExternalStoragePermission() {
		requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				600);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// An empty result array, as when the request is cancelled, is ignored, and only
		// grantResults[0] is read; for the three-permission request that entry is READ_CALENDAR.
		if(grantResults.length>0)
		{
			if(requestCode==500)
			{
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (MyViewFragment.arrayList != null
							&& MyViewFragment.arrayList.size() > 0) {
						new CalenderTask().execute("");
					} else {
						Toast.makeText(mContext, "No data for syncing.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			else if(requestCode==600)
			{
				// Storage granted starts the sync if there is data; storage denied moves on to
				// request write-calendar if it is still missing.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (MyViewFragment.arrayList != null
							&& MyViewFragment.arrayList.size() > 0) {
						new CalenderTask().execute("");
					} else {
						Toast.makeText(mContext, "No data for syncing.",
								Toast.LENGTH_SHORT).show();
					}
				}else if(ActivityCompat.checkSelfPermission(mContext,
						Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
				{
					requestCalendarPermission();
				}
			}
		}
	}

	/**
	 * Builds a full-screen translucent dialog with no title, dimmed behind at 0.7, from the logout
	 * layout, and shows msg in it.
	 */
	public void customDialog(final Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().getAttributes().dimAmount = 0.7f;

		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		View promptView = inflater.inflate(R.layout.dialog_logout, null);

		dialog.setContentView(promptView);

		TextView tvYes = (TextView) dialog.findViewById(R.id.tv_yes);
		TextView tvNo = (TextView) dialog.findViewById(R.id.tv_no);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_msg);

		tvMessage.setText(msg);

		tvYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Online, callLogoutAPI does the cleanup after the server replies; offline, the
				// cleanup runs here at once and removes the four stored login keys.
				if (CommonUtils.isOnline(mContext)) {
					callLogoutAPI();
				} else {
					CommonUtils.savePreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER,
							false);
					Ion.getDefault(mContext).getCookieMiddleware().clear();
					serviceIdOnCallFragment = "";
					CommonUtils.removePreferences(mContext, "user_id");
					CommonUtils.removePreferences(mContext, "user_user_name");
					CommonUtils.removePreferences(mContext, "password");
					CommonUtils.removePreferences(mContext, "is_from_login");
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					// CLEAR_TOP, together with finish(), keeps the user from returning to this
					// screen with back after logout.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				// Dismissed on both paths; on the online path this happens while the logout
				// request is still in progress.
				dialog.dismiss();
			}

		});

		tvNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Guards against showing the same dialog twice.
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * For the back key the drawer is closed first, then the fragment back stack decides the
	 * result; every other key is consumed by returning true without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			FragmentManager fm = getSupportFragmentManager();

			Log.e("BackStackEntrycount()", "" + fm.getBackStackEntryCount());

			if (menu.isMenuShowing()) {
				menu.toggle();
			}

			// popBackStack only queues the pop, so the counts read right after it are still the
			// counts from before the pop. Example: three entries and four fragments gives fragment
			// = getFragments().get(2).
			if (fm.getBackStackEntryCount() > 1) {

				fm.popBackStack();

				if (fm.getFragments().size() > fm.getBackStackEntryCount()) {

					fragment = fm.getFragments().get(
							fm.getBackStackEntryCount() - 1);
				}
				return false;
			} else if (fm.getBackStackEntryCount() == 1) {
				clearBackStack();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_HOME) {
				// When HOME Key is pressed.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * As called from onKeyDown the count is 1, so the activity finishes; for any other count it
	 * pops every entry from index 1 upward, inclusive, and keeps only the first.
	 */
	private void clearBackStack() {
		FragmentManager fm = this.getSupportFragmentManager();
		if (fm.getBackStackEntryCount() != 1) {
			fm.popBackStack(fm.getBackStackEntryAt(1).getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			finish();
		}
	}

	private void callLogoutAPI() {

		// The progress dialog is shown before the request and dismissed in the callback whatever
		// the outcome.
		final ProgressDialog progressDialog = ProgressDialog.show(mContext,
				"", mContext.getString(R.string.please_wait));

		String url = UrlConstants.LOGOUT;
		Log.i(TAG, ":::url:::" + url);

		// The CSRF header is read from the stored login_token preference, so it is taken before
		// that token is blanked on success.
		Ion.with(mContext)
				.load(url).setTimeout(UrlConstants.CONNECTION_TIME_OUT)
				.addHeader(UrlConstants.CONTENT_TYPE, UrlConstants.APPLICATION_JSON)
				.addHeader(UrlConstants.X_CSRF_TOKEN,
						CommonUtils.getPreferences(mContext, "login_token"))
				.asString()
				.setCallback(new FutureCallback<String>() {

					@Override
					public void onCompleted(Exception e, String result) {

						/** Clear cookie after getting response */
						Ion.getDefault(mContext).getCookieMiddleware().clear();
						progressDialog.dismiss();
						// A non-null response counts as logged out: the user id and token are
						// saved as empty strings rather than removed, then LoginActivity replaces
						// this screen.
						if (result != null) {
							Log.i(TAG, ":::response data:::" + result);
							CommonUtils.savePreferencesBoolean(mContext,
									AppConstants.PREF_IS_CALENDER, false);
							Ion.getDefault(mContext).getCookieMiddleware()
									.clear();
							serviceIdOnCallFragment = "";
							CommonUtils.savePreferences(mContext, "user_id", "");
							CommonUtils.savePreferences(mContext, "login_token", "");
							Intent intent = new Intent(HomeActivity.this,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}

						// On an error the user stays logged in on this screen and sees the
						// server-error toast.
						if (e != null) {
							e.printStackTrace();
							Toast.makeText(mContext,
									getString(R.string.server_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Stores the given strings as a set under one key; duplicates collapse into one and order is
	 * lost, and commit writes synchronously.
	 */
	private void saveNewEventListPREF(ArrayList<String> req_array) {

		SharedPreferences prefs = getSharedPreferences("calenderListPrefsKey",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		Set<String> eventSet = new HashSet<String>();
		eventSet.addAll(req_array);
		editor.putStringSet("eventList", eventSet);
		editor.commit();
	}

	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground first deletes the
	 * range of the current week and then adds one event per row, and onPostExecute dismisses the
	 * dialog and reports success.
	 */
	private class CalenderTask extends AsyncTask<String, Void, String> {

		ProgressDialog dialog = null;

		@Override
		protected String doInBackground(String... arg0) {

			GregorianCalendar startCalendar = null;
			GregorianCalendar endCalendar = null;

			// The start and end hour and minute persist across rows: a row whose time text lacks
			// "to" or a colon reuses the last values parsed.
			int start_hours = 0, start_minute = 0;
			int end_hours = 0, end_minute = 0;

			/** Logic for removing all event from current week in between**/
			// 1. Get start date of week
			if (MyViewFragment.arrayList.size() > 0) {
				String startDate = String.valueOf(Html
						.fromHtml(MyViewFragment.arrayList.get(0).date));
				startDate = startDate.trim();

				// Dates are split on whitespace and need at least four tokens: day at index 1,
				// month name at 2, year at 3; CommonUtils.getMMFromMonth turns the upper-cased
				// name into a month number.
				String[] startDateParts = startDate.split("\\s+");

				if (startDateParts.length >= 4) {

					// date parts: day at index 1, month name at 2, year at 3
					int start_eventDay = Integer
							.parseInt(startDateParts[1].trim());
					int start_eventYear = Integer
							.parseInt(startDateParts[3].trim());
					int start_eventMonth = Integer
							.parseInt(CommonUtils.getMMFromMonth(startDateParts[2].trim()
									.toUpperCase()));

					String startTime = String.valueOf(Html
							.fromHtml(MyViewFragment.arrayList.get(0).time));
					startTime = startTime.trim();

					// Splits on the literal text "to". Example: "08:30 to 17:00" gives "08:30 "
					// and " 17:00", then start 8 and 30 and end 17 and 0 after trimming and
					// splitting on the colon.
					String[] startTimeParts = startTime.split("to");

					if (startTimeParts.length > 0) {
						String[] startTimePart = startTimeParts[0].trim()
								.split(":");

						if (startTimePart.length >= 2) {
							start_hours = Integer.parseInt(startTimePart[0]);
							start_minute = Integer.parseInt(startTimePart[1]);
						}
					}

					if (startTimeParts.length > 1) {
						String[] endTimePart = startTimeParts[1].trim().split(
								":");

						if (endTimePart.length >= 2) {
							end_hours = Integer.parseInt(endTimePart[0]);
							end_minute = Integer.parseInt(endTimePart[1]);
						}
					}

					// GregorianCalendar months are zero-based, so month 3 becomes 2. The bounds
					// are midnight of their days; the times parsed in phase one are not used in
					// them.
					startCalendar = new GregorianCalendar(start_eventYear,
							(start_eventMonth - 1), start_eventDay);

					// 2. Get end date of week
					String endDate = String.valueOf(Html
							.fromHtml(MyViewFragment.arrayList.get(
									MyViewFragment.arrayList.size() - 1).date));
					endDate = endDate.trim();

					String[] endDateParts = endDate.split("\\s+");

					if (endDateParts.length >= 4) {

						int end_eventDay = Integer
								.parseInt(endDateParts[1].trim());
						int end_eventYear = Integer
								.parseInt(endDateParts[3].trim());
						int end_eventMonth = Integer
								.parseInt(CommonUtils.getMMFromMonth(endDateParts[2].trim()
										.toUpperCase()));

						String endTime = String
								.valueOf(Html
										.fromHtml(MyViewFragment.arrayList.get(
												MyViewFragment.arrayList.size() - 1).time));
						endTime = endTime.trim();

						String[] endTimeParts = endTime.split("to");

						if (endTimeParts.length > 0) {
							String[] startTimePart = endTimeParts[0].trim()
									.split(":");

							if (startTimePart.length >= 2) {
								start_hours = Integer.parseInt(startTimePart[0]);
								start_minute = Integer.parseInt(startTimePart[1]);
							}
						}

						if (endTimeParts.length > 1) {
							String[] endTimePart = endTimeParts[1].trim().split(
									":");

							if (endTimePart.length >= 2) {
								end_hours = Integer.parseInt(endTimePart[0]);
								end_minute = Integer.parseInt(endTimePart[1]);
							}
						}

						endCalendar = new GregorianCalendar(end_eventYear,
								(end_eventMonth - 1), end_eventDay);
					}

					// Removal runs only when the last row's date also parsed, so that both bounds
					// exist.
					if (endCalendar != null)
						CalenderUtil.removeAllEventsfromCalender(HomeActivity.this,
								startCalendar.getTimeInMillis(),
								endCalendar.getTimeInMillis());

				}

			}

			// Inside the try, a parse failure in any row stops the loop; rows already added stay
			// in the calendar.
			try {
				for (int i = 0; i < MyViewFragment.arrayList.size(); i++) {

					/** get date */
					String date = String.valueOf(Html
							.fromHtml(MyViewFragment.arrayList.get(i).date));
					date = date.trim();

					String[] parts = date.split("\\s+");

					if (parts.length >= 4) {

						// date parts: day at index 1, month name at 2, year at 3
						int eventDay = Integer.parseInt(parts[1].trim());
						int eventYear = Integer.parseInt(parts[3].trim());
						int eventMonth = Integer
								.parseInt(CommonUtils.getMMFromMonth(parts[2].trim()
										.toUpperCase()));

						String time = String.valueOf(Html
								.fromHtml(MyViewFragment.arrayList.get(i).time));
						time = time.trim();

						String[] timeParts = time.split("to");

						if (timeParts.length > 0) {
							String[] startTimePart = timeParts[0].trim().split(
									":");

							if (startTimePart.length >= 2) {
								start_hours = Integer.parseInt(startTimePart[0]);
								start_minute = Integer.parseInt(startTimePart[1]);
							}
						}

						if (timeParts.length > 1) {
							String[] endTimePart = timeParts[1].trim().split(
									":");

							if (endTimePart.length >= 2) {
								end_hours = Integer.parseInt(endTimePart[0]);
								end_minute = Integer.parseInt(endTimePart[1]);
							}
						}
						// Each field keeps its empty default unless the row's value is non-null
						// and is not the literal text "null" in any case.
						String eventtitle = "", eventStatus = "", eventShift = "", eventLocation = "", eventDocName = "";

						if (MyViewFragment.arrayList.get(i).activity != null
								&& !MyViewFragment.arrayList.get(i).activity
										.equalsIgnoreCase("null")) {

							eventtitle = MyViewFragment.arrayList.get(i).activity;

						}

						if (MyViewFragment.arrayList.get(i).status != null
								&& !MyViewFragment.arrayList.get(i).status
										.equalsIgnoreCase("null")) {
							eventStatus = "("
									+ MyViewFragment.arrayList.get(i).status
									+ ")";

						}

						if (MyViewFragment.arrayList.get(i).shift != null
								&& !MyViewFragment.arrayList.get(i).shift
										.equalsIgnoreCase("null")) {
							eventShift = "("
									+ MyViewFragment.arrayList.get(i).shift
									+ ")";

						}

						if (MyViewFragment.doctorNameForCalneder != null
								&& MyViewFragment.doctorNameForCalneder
										.trim().length() > 0) {
							eventDocName = "- "
									+ MyViewFragment.doctorNameForCalneder;

						}

						if (MyViewFragment.arrayList.get(i).location != null
								&& !MyViewFragment.arrayList.get(i).location
										.equalsIgnoreCase("null")) {
							eventLocation = MyViewFragment.arrayList.get(i).location;

						}

						// activityColor is a field that is never reset, so a row with no color
						// takes the previous row's color, or the color left by an earlier run.
						if (MyViewFragment.arrayList.get(i).color != null
								&& !MyViewFragment.arrayList.get(i).color
										.equalsIgnoreCase("null")) {
							activityColor = MyViewFragment.arrayList.get(i).color;

						}

						// Example: activity "Clinic", status "Confirmed", no shift, no doctor
						// name, location "Ward" gives "Clinic (Confirmed)  \nWard ".
						String description = eventtitle + " " + eventStatus
								+ " " + eventDocName + " \n" + eventLocation
								+ " " + eventShift;

						// eventMonth is passed as parsed, without the minus one applied to the
						// range calendars above.
						CalenderUtil.addEvent(mContext,
								description, eventStatus, eventtitle,
								eventYear,
								eventMonth,
								eventDay, start_hours, start_minute,
								end_hours, end_minute, activityColor);

					}
				}

			} catch (Exception e) {
				// Toasts must be posted to the UI thread because doInBackground runs on a worker
				// thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mContext, "Try again.",
								Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs after doInBackground returns, including after the catch block, so the success toast
		 * also follows a failed sync.
		 */
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			Toast.makeText(mContext, "Your device calendar updated",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("Device calendar sync started....");

			dialog.show();
		}

	}

	/**
	 * Starts null, which is what addEvent receives for rows until a row with a color has been
	 * seen.
	 */
	private String activityColor;

}
