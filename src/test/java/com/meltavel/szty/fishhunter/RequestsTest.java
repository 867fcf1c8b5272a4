/*
 * Sends requests through NativeInterface.nativeInvoke as the native game would, then checks their
 * effects. These include sound pool playbacks, text layout height, billing requests and CallC
 * results, analytics payment records, ad toasts, the redeem round trip, the HTTP helper and the
 * persisted device id. Each test starts from the harness's fresh activity, with billing answering
 * unpaid and the recorded calls cleared.
 */
package com.meltavel.szty.fishhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.Settings;

import com.meltavel.catchfish.NativeInterface;
import com.meltavel.net.InternetHelper;
import com.umeng.analytics.game.UMGameAgent;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import stub.Billing;
import stub.RedeemServer;

public class RequestsTest extends GameHarness {
	@Test
	public void effectsPlayByPathWithPriorityLoopAndVolume() throws Exception {
		// The volume is given in tenths, so 7 reads back as "0.7".
		invoke("SetEffectVolume", "[7]");
		assertEquals("0.7", invoke("GetEffectVolume", ""));
		invoke("PreloadEffect", "[\"sounds/net.ogg\"]");
		// Params are priority, loop flag and path; a loop flag of 1 reaches the pool as -1.
		invoke("PlayEffect", "[3,0,\"sounds/net.ogg\"]");
		invoke("PlayEffect", "[2,1,\"sounds/wave.ogg\"]");
		ShadowSoundPool pool = shadowOf(NativeInterface.sound_pool);
		ShadowSoundPool.Playback preloaded = pool.getPathPlaybacks("sounds/net.ogg").get(0);
		ShadowSoundPool.Playback loaded = pool.getPathPlaybacks("sounds/wave.ogg").get(0);
		assertEquals(3, preloaded.priority);
		assertEquals(0, preloaded.loop);
		assertEquals(0.7f, preloaded.leftVolume, 0.001f);
		assertEquals(2, loaded.priority);
		assertEquals(-1, loaded.loop);
		// wave.ogg was never preloaded, so playEffect loads it on demand and gets a new id.
		assertNotEquals(preloaded.soundId, loaded.soundId);
	}

	@Test
	public void infoHeightGrowsWithTheLinesOfText() throws Exception {
		// Params are the text, font size, font name and wrap width in pixels.
		int one_line = Integer.parseInt(invoke("GetInfoHeight", "[\"Fish\",20,\"sans-serif\",200]"));
		int wrapped = Integer.parseInt(invoke("GetInfoHeight", "[\"Fish and more fish and more fish again\",20,\"sans-serif\",200]"));
		assertTrue(one_line > 0);
		assertTrue(wrapped > one_line);
	}

	@Test
	public void unpaidPurchaseTellsTheGameFalseAndRecordsNoPay() throws Exception {
		// BuyCash's param gives the cash first and then the code, but Billing records the code
		// first and then the cash.
		invoke("BuyCash", "[310,\"fish003\"]");
		assertEquals(List.of("fish003 310"), Billing.asked);
		assertTrue(told().contains("CallC BuyCash false"));
		assertFalse(UMGameAgent.told.stream().anyMatch(line -> line.startsWith("pay")));
	}

	@Test
	public void paidPurchaseRecordsThePayAndTellsTheGameTrue() throws Exception {
		Billing.setPaid(true);
		invoke("BuyCash", "[310,\"fish003\"]");
		assertTrue(told().contains("CallC BuyCash true"));
		// Only a paid purchase that carries a code produces a pay record.
		assertTrue(UMGameAgent.told.contains("pay 3.99 310cash 1 1.0 30"));
	}

	@Test
	public void eachPurchaseAsksForItsOwnItem() throws Exception {
		invoke("BuyGold", "[\"fish010\"]");
		invoke("BuyLockTimes", "[\"fish008\"]");
		invoke("BuyAddon", "[\"fish007\"]");
		invoke("Purchase", "[\"channel_a\",5]");
		invoke("SendMessage", "[\"channel_b\",2]");
		// Buy requests whose param has no cash ask with 0; Purchase and SendMessage ask with their
		// own channel and cash.
		assertEquals(List.of("fish010 0", "fish008 0", "fish007 0", "channel_a 5", "channel_b 2"), Billing.asked);
		for (String method : List.of("BuyGold", "BuyLockTimes", "BuyAddon", "Purchase", "SendMessage")) {
			assertTrue(told().contains("CallC " + method + " false"));
		}
	}

	@Test
	public void adsAndOffersShowWhatWasAsked() throws Exception {
		// Each row holds a method, its param and the expected toast: the method name followed by
		// every other Bundle key and value, sorted by key.
		String[][] shown = {
			{"ShowAds", "[2]", "ShowAds level 2"}, {"HideAds", "[1]", "HideAds level 1"},
			{"ShowBaiduMobAd", "", "ShowBaiduMobAd"}, {"ShowAppList", "", "ShowAppList"},
			{"YDMoreGame", "", "YDMoreGame"}, {"GetFreeCash", "", "GetFreeCash"},
			{"ReducePromotionAward", "[30]", "ReducePromotionAward value 30"}};
		for (String[] ad : shown) {
			invoke(ad[0], ad[1]);
			assertEquals(ad[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void redeemPostsCodeAndDeviceIdAndTellsTheAnswer() throws Exception {
		// start returns at once if the server already runs, so any test may call it.
		RedeemServer.start(activity.GetMetaData("REDEEM_URL"));
		// nanoTime keeps the code clear of earlier tests, because the server's set of used codes
		// lasts across tests.
		String code = "GIFT" + System.nanoTime();
		invoke("RequestRedeem", "[\"" + code + "\"]");
		Map<String, String> request = RedeemServer.requests.get(RedeemServer.requests.size() - 1);
		assertEquals(code, request.get("code"));
		assertEquals(NativeInterface.GetDeviceId(), request.get("device_id"));
		// A first redemption answers 1; the same code a second time answers 0.
		assertTrue(told().endsWith("CallC RequestRedeem 1" + System.lineSeparator()));
		invoke("RequestRedeem", "[\"" + code + "\"]");
		assertTrue(told().endsWith("CallC RequestRedeem 0" + System.lineSeparator()));
	}

	@Test
	public void internetHelperPostsAndGetsOverHttpOnly() throws Exception {
		String url = activity.GetMetaData("REDEEM_URL");
		RedeemServer.start(url);
		List<NameValuePair> params = List.of(new BasicNameValuePair("code", ""));
		assertEquals("0", InternetHelper.PostData(url, params));
		// A non-http scheme yields null rather than an exception.
		assertNull(InternetHelper.PostData(url.replace("http:", "ftp:"), params));
		assertEquals("0", new String(InternetHelper.GetDataWithHttp(url), StandardCharsets.UTF_8));
		// A path with no handler on the server gets an error status, and the helper returns null.
		assertNull(InternetHelper.GetDataWithHttp(url.replace("/redeem", "/missing")));
	}

	@Test
	public void deviceIdStaysTheSameAcrossCallsAndLaunches() throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "first-id");
		assertEquals("first-id", invoke("GetDeviceId", ""));
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "other-id");
		// The first id is kept: a changed ANDROID_ID is not read again, within a launch or after a
		// relaunch.
		assertEquals("first-id", invoke("GetDeviceId", ""));
		launch();
		assertEquals("first-id", invoke("GetDeviceId", ""));
	}

	@Test
	public void deviceIdStoredOnlyOnTheCardIsReadBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "first-id");
		invoke("GetDeviceId", "");
		// Clearing the preferences leaves only the copy on mounted external storage, which must
		// still supply the first id.
		activity.getSharedPreferences("DeviceId", 0).edit().clear().commit();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "other-id");
		assertEquals("first-id", invoke("GetDeviceId", ""));
	}
}
