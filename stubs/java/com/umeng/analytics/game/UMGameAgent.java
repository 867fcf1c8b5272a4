/*
 * Stand-in for the analytics SDK's UMGameAgent, which no registry serves: only the members that
 * Analytics calls. It keeps each call, as one line, in told, and logs it.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UMGameAgent {
	public static final List<String> told = new ArrayList<String>();

	/**
	 * This only records and logs the call; the SDK itself reports to its analytics service.
	 */
	private static void tell(String line){
		told.add(line);
		Log.i("UMGameAgent", line);
	}

	public static void onError(Context context){
		tell("onError");
	}

	public static void init(Context context){
		tell("init");
	}

	public static void onResume(Context context){
		tell("onResume");
	}

	public static void onPause(Context context){
		tell("onPause");
	}

	public static void pay(double money, String item, int number, double price, int source){
		tell("pay " + money + " " + item + " " + number + " " + price + " " + source);
	}

	public static void buy(String item, int number, double price){
		tell("buy " + item + " " + number + " " + price);
	}

	public static void use(String item, int number, double price){
		tell("use " + item + " " + number + " " + price);
	}

	public static void onEvent(Context context, String event_id){
		tell("onEvent " + event_id);
	}

	public static void onEventDuration(Context context, String event_id, long duration){
		tell("onEventDuration " + event_id + " " + duration);
	}
}
