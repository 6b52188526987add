/*
 * Keeps a process-wide handle to the running application, set in onCreate, and a shared model list
 * that starts empty on each launch.
 */
package com.ralrinia;

import android.app.Application;

import com.ralrinia.models.AppTodayModel;

import java.util.ArrayList;

public class RalriNiaApplication extends Application {

	private static RalriNiaApplication mInstance;

	public ArrayList<AppTodayModel> arrayList;

	public static synchronized RalriNiaApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		arrayList = new ArrayList<>();
	}

}
