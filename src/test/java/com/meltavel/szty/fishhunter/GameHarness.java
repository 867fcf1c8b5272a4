package com.meltavel.szty.fishhunter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meltavel.catchfish.NativeInterface;
import com.meltavel.catchfish.RedeemAward;
import com.umeng.analytics.game.UMGameAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.Billing;

/**
 * Starts CatchFish as the Android host does and drives it as the native game does. What the game is
 * told through CallC is what the native stand-in prints on System.err, which is kept here too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
	protected ActivityController<CatchFish> controller;
	protected CatchFish activity;
	private final ByteArrayOutputStream told = new ByteArrayOutputStream();
	private PrintStream err;

	@Before
	public void startGame() {
		err = System.err;
		// Every byte goes to the real stderr and to told, so the output stays visible while being
		// kept.
		System.setErr(new PrintStream(new TeeStream(err, told), true));
		// The stub lists are static and outlive a test, so they are cleared before each launch.
		UMGameAgent.told.clear();
		Billing.asked.clear();
		Billing.setPaid(false);
		// The analytics file's folder, as a device has it
		new File("/data/data/com.meltavel.szty.fishhunter").mkdirs();
		launch();
	}

	@After
	public void restoreErr() {
		// The stream from startGame is restored, so later tests do not write into this test's
		// buffer.
		System.setErr(err);
	}

	protected void launch() {
		controller = Robolectric.buildActivity(CatchFish.class).setup();
		activity = controller.get();
	}

	/** Sends a request as the game does, then settles. */
	protected String invoke(String method, String param) throws InterruptedException {
		String answer = NativeInterface.nativeInvoke(method, param);
		settle();
		return answer;
	}

	/** Runs the main looper and waits for the background work. */
	protected void settle() throws InterruptedException {
		// Idling runs the messages posted to my_handle, so the UI-thread requests finish first.
		shadowOf(Looper.getMainLooper()).idle();
		// Every live RedeemAward is joined, so its CallC line is printed before the asserts read
		// told.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RedeemAward) {
				thread.join();
			}
		}
	}

	/** The CallC lines the game was told since the test began. */
	protected String told() {
		return told.toString();
	}

	/**
	 * Writes each byte to first and then to second, with no buffering of its own.
	 */
	private static class TeeStream extends java.io.OutputStream {
		private final java.io.OutputStream first, second;

		TeeStream(java.io.OutputStream first, java.io.OutputStream second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public void write(int b) throws java.io.IOException {
			first.write(b);
			second.write(b);
		}
	}
}
