/*
 * Keeps two static lists of activities, a main list and a temporary list, so that groups of
 * screens can be closed together. finishAll never removes entries itself, so it relies on
 * removeActivity being called for each finished activity.
 */
package com.elrera.frame.util;

import android.app.Activity;
import android.content.Intent;

import com.elrera.frame.activity.LoginActivity;

import java.util.ArrayList;

public class ActivityUtil{

	private static ArrayList<Activity> arr = new ArrayList<Activity>();
	private static ArrayList<Activity> temp = new ArrayList<Activity>();

	public static void addActivity(Activity activity){
	    arr.add(activity);
	}

	public static void removeActivity(Activity activity){
		arr.remove(activity);
	}

	public static void addTempActivity(Activity activity){
	    temp.add(activity);
	}

	public static void finishTempAll(){
		if(temp != null) {
			while (temp.size() > 0) {
				// Each entry is removed before it is finished, so every pass shrinks the list and
				// the loop ends.
				temp.remove(0).finish();
			}
			
		}
	}

	public static void finishAll(){
		if(arr != null) {
			while (arr.size() > 0) {
				arr.get(0).finish();
			}
			
		}
	}

	public static void finishBeforeLogin(){
		while (arr.size() > 1) {
			arr.get(0).finish();
		}
		// The main list must not be empty here. The one remaining activity starts the login screen
		// in a new task and then closes itself.
		Activity activity = arr.get(0);
		activity.startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		activity.finish();
	}
}
