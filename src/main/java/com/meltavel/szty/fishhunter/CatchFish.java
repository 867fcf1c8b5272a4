/*
 * Hosts the native game library. On creation it publishes itself to NativeInterface, builds the
 * sound and analytics helpers, and installs a Handler whose messages carry a Bundle naming a
 * method. handle dispatches on that name to the web view dialog, clipboard, browser, quit, billing
 * or ads. Billing results go back to the game through CallC as "true" or "false". Accelerometer
 * readings are sent to the game as a bracketed triple, and the listener is dropped on pause and
 * added again on resume when is_sensor is true.
 */
package com.meltavel.szty.fishhunter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meltavel.catchfish.Analytics;
import com.meltavel.catchfish.NativeInterface;
import com.meltavel.catchfish.SoundManager;

import stub.Ads;
import stub.Billing;

/**
 * The game's activity: the native game asks through NativeInterface.nativeInvoke, and the requests
 * that must run on the UI thread come here through my_handle.
 */
public class CatchFish extends Activity implements SensorEventListener {
	static {
		// Loads the native library when the class is first used, before any native call can run.
		System.loadLibrary("game");
	}
	public Handler my_handle;
	public boolean is_sensor = false;
	public SoundManager sound_manager;
	public Analytics mAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before anything that reads NativeInterface.activity, such as RedeemAward's
		// meta-data lookup.
		NativeInterface.activity = this;
		sound_manager = new SoundManager();
		mAnalytics = new Analytics(this);
		// Built on the UI thread with no looper given, so handleMessage runs there whichever
		// thread sends the message.
		my_handle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				handle(msg.getData());
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAnalytics.onResume();
		// Registers only if the game asked for the sensor; onPause unregisters under the same
		// flag, so the two stay paired.
		if(is_sensor){
			RegisterSensor();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAnalytics.onPause();
		if(is_sensor){
			((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
		}
	}

	public String GetMetaData(String key){
		return Analytics.getMetaData(this, key);
	}

	public void RegisterSensor(){
		SensorManager sensor_manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor_manager.registerListener(this, sensor_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Sends x, y and z as a bracketed list; for example, 1.5, -2 and 9.5 become
		// [1.5,-2.0,9.5].
		new NativeInterface().CallC("RegisterSensor", "[" + event.values[0] + "," + event.values[1] + "," + event.values[2] + "]");
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void handle(Bundle data){
		String method = data.getString("method");
		// The method key must be present, since a Bundle without it makes this call throw a
		// NullPointerException.
		if(method.equals("ShowWebView")){
			ShowWebView(data.getStringArray("param"), data.getIntArray("state"));
		}else if(method.equals("CopyText")){
			((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", data.getString("Text")));
		}else if(method.equals("WebBrowser")){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("URL"))));
		}else if(method.equals("QuitGame")){
			finish();
		}else if(method.startsWith("Buy") || method.equals("Purchase") || method.equals("SendMessage")){
			// BuyCash, BuyGold, BuyLockTimes and BuyAddon buy a code; Purchase and SendMessage a channel
			String code = data.getString("code");
			// Purchase and SendMessage read capitalised and lower-case keys respectively, while
			// the Buy methods pass code as the item; analytics records a payment only when it is
			// paid and a code was given.
			boolean paid;
			if(method.equals("Purchase")){
				paid = Billing.buy(data.getString("Channel"), data.getInt("Cash"));
			}else if(method.equals("SendMessage")){
				paid = Billing.buy(data.getString("channel"), data.getInt("cash"));
			}else{
				paid = Billing.buy(code, data.getInt("cash"));
			}
			if(paid && code != null){
				mAnalytics.pay(code);
			}
			// The game gets the result under the same method name it asked with.
			new NativeInterface().CallC(method, paid ? "true" : "false");
		}else{
			// ShowAds, HideAds, ShowBaiduMobAd, ShowAppList, YDMoreGame, GetFreeCash, ReducePromotionAward
			Ads.show(this, data);
		}
	}

	/**
	 * Expects state to have at least as many entries as url_list; buttons are numbered from 1 and
	 * a non-zero state colours a button yellow.
	 */
	private void ShowWebView(String[] url_list, int[] state){
		final WebView web_view = new WebView(this);
		LinearLayout buttons = new LinearLayout(this);
		for(int i=0;i<url_list.length;i++){
			// Each iteration captures its own copy, so every button loads its own page.
			final String url = url_list[i];
			Button button = new Button(this);
			button.setText(String.valueOf(i + 1));
			if(state[i] != 0){
				button.setBackgroundColor(Color.YELLOW);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					web_view.loadUrl(url);
				}
			});
			buttons.addView(button);
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(buttons);
		// Height 0 with weight 1 lets the web view fill the space left below the button row.
		layout.addView(web_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// With an empty list the dialog shows no buttons and a blank web view.
		if(url_list.length > 0){
			web_view.loadUrl(url_list[0]);
		}
		Dialog dialog = new Dialog(this);
		dialog.setContentView(layout);
		dialog.show();
	}
}
