/*
 * The start: runs CatchFish under Robolectric, as the Android host does, with the redeem stand-in,
 * then plays the requests of a file (stubs/play.txt, or -Dplay=FILE) as the native game sends them:
 * one "method param" a line. It prints "method param -> answer" for each, then runs the main looper
 * and waits for the background work, so what the game is told (CallC) follows on stderr.
 */
import com.meltavel.catchfish.NativeInterface;
import com.meltavel.szty.fishhunter.GameHarness;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import stub.RedeemServer;

public class PlayFish extends GameHarness {
	@Test
	public void play() throws Exception {
		RedeemServer.start(activity.GetMetaData("REDEEM_URL"));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play", "stubs/play.txt")))) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] request = line.split(" ", 2);
			String answer = NativeInterface.nativeInvoke(request[0], request.length > 1 ? request[1] : "");
			System.out.println(line + " -> " + answer);
			settle();
		}
	}
}
