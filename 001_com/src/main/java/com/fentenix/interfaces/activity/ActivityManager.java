/*
 * Tracks every BaseActivity as it is created, in creation order, so groups of screens can be
 * closed together. finishAllActivity closes all of them and drops the singleton, so the next
 * getInstance starts with an empty list. The two finishTo methods close everything except screens
 * whose class has one of the listed names.
 */
package com.fentenix.interfaces.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {

	private List activities = new ArrayList();
	private static ActivityManager sInstance;

	public static ActivityManager getInstance() {
		if (sInstance == null)
			sInstance = new ActivityManager();
		return sInstance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Leaves both activities and sInstance null, so callers must go through getInstance again
	 * afterwards.
	 */
	public void finishAllActivity() {
		for (Object activity : activities)
			if (activity != null)
				((Activity) activity).finish();
		activities.clear();
		activities = null;
		sInstance = null;
	}
	
	/**
	 * Activities that are already finishing, and those of the named class, stay in the list;
	 * removal waits until after the loop so the list is not changed while it is being iterated.
	 */
	public void finishToPayHub(){
		if(activities != null){
			ArrayList removeList = new ArrayList();
			for (Object activity : activities){
				if (activity != null && !((Activity) activity).isFinishing() 
						&& !((Activity) activity).getClass().getName().equals("com.fentenix.ui.activity.normalpay.PayHubActivity")){
					((Activity) activity).finish();
					removeList.add(activity);
				}
			}
			activities.removeAll(removeList);
		}
	}
	
	public void finishToPersonCenter(){
		if(activities != null){
			ArrayList removeList = new ArrayList();
			for (Object activity : activities){
				if (activity != null && !((Activity) activity).isFinishing() 
						&& !((Activity) activity).getClass().getName().equals("com.fentenix.ui.activity.PersonCenterActivity") 
						&& !((Activity) activity).getClass().getName().equals("com.fentenix.ui.activity.PayHubActivity")){
					((Activity) activity).finish();
					removeList.add(activity);
				}
			}
			activities.removeAll(removeList);
		}
	}

}
