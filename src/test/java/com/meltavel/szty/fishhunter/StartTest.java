/*
 * Checks requests that need the activity or the device. These cover the mail and share choosers,
 * model and manifest values, the external storage path and folder creation, and connectivity. They
 * also cover the web view dialog, clipboard, browser and quit, accelerometer registration across
 * pause and resume, analytics events, and first-coin events whose file is kept across launches.
 */
package com.meltavel.szty.fishhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meltavel.catchfish.NativeInterface;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

public class StartTest extends GameHarness {
	/**
	 * The analytics JSON file; the harness creates its folder before each launch.
	 */
	private static final File ANALYTICS = new File("/data/data/com.meltavel.szty.fishhunter/.fish_hunter_analytics");

	@Test
	public void mailAndShareOpenChoosers() throws Exception {
		// Params are recipient, subject and body; the started activity is a chooser that holds the
		// real intent in EXTRA_INTENT.
		invoke("send_mail", "[\"player@example.com\",\"Hi\",\"A big fish\"]");
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("player@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("A big fish", mail.getStringExtra(Intent.EXTRA_TEXT));

		invoke("share", "[\"/sdcard/fish.png\",\"My catch\"]");
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File("/sdcard/fish.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("My catch", share.getStringExtra(Intent.EXTRA_TEXT));
		// An empty caption leaves EXTRA_TEXT off the shared intent.
		invoke("share", "[\"/sdcard/fish.png\",\"\"]");
		assertFalse(((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void answersFromTheDeviceAndTheManifest() throws Exception {
		assertEquals(Build.MODEL, invoke("GetModel", ""));
		// Known keys come from the manifest and the package; an unknown key answers an empty
		// string.
		assertEquals("default", invoke("GetSystemInfo", "[\"channel\"]"));
		assertEquals("1.0", invoke("GetSystemInfo", "[\"version_name\"]"));
		assertEquals("com.meltavel.szty.fishhunter", invoke("GetSystemInfo", "[\"package_name\"]"));
		assertEquals("", invoke("GetSystemInfo", "[\"unknown\"]"));
		assertEquals("1", invoke("CheckCurrentVersion", ""));
		assertEquals("On", invoke("CheckYDSoundSet", ""));
		// a request that needs its param and has none answers "" and the game goes on
		assertEquals("", invoke("GetSystemInfo", ""));
	}

	@Test
	public void sdCardPathMkDirAndNetwork(){
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without mounted storage, the path request answers the fixed text "no sd card".
		assertEquals("no sd card", NativeInterface.nativeInvoke("GetSDCardPath", ""));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String card = NativeInterface.nativeInvoke("GetSDCardPath", "");
		// The path ends with a slash, so a relative folder can be appended directly, as MKDir does
		// below.
		assertEquals(Environment.getExternalStorageDirectory() + "/", card);
		NativeInterface.nativeInvoke("MKDir", "[\"" + card + "fish/saves\"]");
		assertTrue(new File(card + "fish/saves").isDirectory());

		assertEquals("true", NativeInterface.nativeInvoke("IsConnectNet", ""));
		// Robolectric reports an active network by default, and clearing it turns the answer to
		// false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("false", NativeInterface.nativeInvoke("IsConnectNet", ""));
	}

	@Test
	public void showWebViewShowsThePagesWithTheirState() throws Exception {
		// The param lists the URLs and then one state per URL: two pages, the first plain and the
		// second highlighted.
		invoke("ShowWebView", "[\"help/a.html\",\"help/b.html\",0,1]");
		ViewGroup layout = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup buttons = (ViewGroup) layout.getChildAt(0);
		WebView web_view = (WebView) layout.getChildAt(1);
		assertEquals(2, buttons.getChildCount());
		// A relative path is loaded as a file URL from the root.
		assertEquals("file:///help/a.html", shadowOf(web_view).getLastLoadedUrl());
		// Only a non-zero state gives the button a ColorDrawable background.
		assertFalse(buttons.getChildAt(0).getBackground() instanceof ColorDrawable);
		assertTrue(buttons.getChildAt(1).getBackground() instanceof ColorDrawable);
		buttons.getChildAt(1).performClick();
		assertEquals("file:///help/b.html", shadowOf(web_view).getLastLoadedUrl());
	}

	@Test
	public void copyTextWebBrowserAndQuitGame() throws Exception {
		// CopyText takes its param as raw text, not as a JSON list, so even invalid JSON is copied
		// whole.
		invoke("CopyText", "[not json] text");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("[not json] text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		invoke("WebBrowser", "[\"http://example.com/\"]");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://example.com/"), browser.getData());

		invoke("QuitGame", "");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sensorReadingsReachTheGameWhileResumed() throws Exception {
		SensorManager sensor_manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensor_manager).addSensor(accelerometer);
		// The accelerometer must be added to the shadow manager first, or getDefaultSensor finds
		// none to register.
		invoke("RegisterSensor", "");
		shadowOf(sensor_manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1.5f, -2f, 9.5f}).build());
		assertTrue(told().contains("CallC RegisterSensor [1.5,-2.0,9.5]"));

		// Pause unregisters and resume registers again, so the listener is present only while the
		// activity is resumed.
		controller.pause();
		assertFalse(shadowOf(sensor_manager).hasListener(activity));
		controller.resume();
		assertTrue(shadowOf(sensor_manager).hasListener(activity));
	}

	@Test
	public void eventsReachTheAnalyticsAgent() throws Exception {
		invoke("onEvent", "[\"level_start\"]");
		// buy and use params are item, count and price; the price reaches the agent as a double,
		// so 10 appears as 10.0.
		invoke("Analytics_buy", "[\"net\",2,10]");
		invoke("Analytics_use", "[\"net\",1,10]");
		assertTrue(UMGameAgent.told.containsAll(List.of("onEvent level_start", "buy net 2 10.0", "use net 1 10.0")));
	}

	@Test
	public void firstCoinsReportOnceAndLaunchTimesAreKeptAcrossLaunches() throws Exception {
		// Tears down the harness's launch, so that deleting the file and relaunching starts with
		// no stored first launch time.
		controller.pause().stop().destroy();
		ANALYTICS.delete();
		launch();
		long first_launch_time = new JSONObject(Files.readString(ANALYTICS.toPath())).getLong("first_launch_time");
		// A repeated first_7_coin, in this launch or the next, must report only once.
		invoke("first_7_coin", "");
		invoke("first_7_coin", "");
		invoke("onEvent", "[\"first_buy_coin\"]");
		controller.pause().stop().destroy();

		launch();
		invoke("first_7_coin", "");
		invoke("onEvent", "[\"first_buy_coin\"]");
		controller.pause();
		assertEquals(1, UMGameAgent.told.stream().filter(line -> line.startsWith("onEventDuration first_7_coin_first_launch")).count());
		assertEquals(1, UMGameAgent.told.stream().filter(line -> line.startsWith("onEventDuration first_buy_coin_total_launch")).count());
		JSONObject kept = new JSONObject(Files.readString(ANALYTICS.toPath()));
		// The first launch time written on the fresh start survives the relaunch unchanged.
		assertEquals(first_launch_time, kept.getLong("first_launch_time"));
		// Both flags end false once their event has reported.
		assertFalse(kept.getBoolean("is_first_7_coin"));
		assertFalse(kept.getBoolean("is_first_buy_coin"));
	}
}
