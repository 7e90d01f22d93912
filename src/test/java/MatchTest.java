import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Plays a cup match and a league match to their ends as a player watching the screen does: 5
 * tosses and serves, the arrows move the player or steer a serve, 5 hits and 3 lobs.
 */
public class MatchTest {

	/**
	 * Filled by play() and kept across its calls, so later checks see counts from earlier calls.
	 */
	private int hits, lobs, computerReturns;
	private boolean computerMoved;
	private final Set<Integer> banners = new TreeSet<Integer>(), computerPoints = new TreeSet<Integer>();

	@Test
	public void aCupMatchAndALeagueMatchArePlayedToTheirResultScreens() throws Exception {
		Phone.toMainMenu(false);
		assertTrue("the cup's match", Phone.toMatch("cupState"));
		assertEquals("the player serves first", 0, Phone.num("server"));
		// Zero means the SELECT that started the match did not toss.
		assertEquals("the select that starts the match does not serve", 0, Phone.table("actionTimer")[0][0]);
		// While the player is to serve, a computer caught in a stroke is still drawn, which ends it.
		Phone.table("actionTimer")[1][0] = 1;
		// Up to ten frames for the stroke to run out.
		for (int i = 0; i < 10 && Phone.table("actionTimer")[1][0] == 1; i++) {
			Phone.frames(1);
		}
		assertEquals("the computer's stroke is drawn", 0, Phone.table("actionTimer")[1][0]);

		// Before the toss the arrows move the player along the baseline.
		int x = Phone.table("moveTable")[0][0];
		tap(Phone.LEFT);
		assertTrue("left moves the player", Phone.table("moveTable")[0][0] < x);
		tap(Phone.RIGHT);
		assertTrue("right moves the player back", Phone.table("moveTable")[0][0] >= x);

		// The first point: 5 tosses and serves; an arrow held through the toss steers the serve
		// wide, a fault, and the second serve too, a double fault.
		tap(Phone.KEY_NUM5);
		Object animation = Phone.get("nearAction");
		assertEquals("5 tosses the ball", 1, Phone.table("actionTimer")[0][0]);
		assertEquals("the toss runs the serve animation", 0, Phone.get(animation, "frameIndex"));
		assertTrue("the racket is up", ((Integer) Phone.get(animation, "cellIndex")) > 0);
		// Index 2 of the ball's row is its height, which must rise during the toss.
		int height = Phone.table("ballPoints")[0][2];
		Phone.frames(2);
		assertTrue("the ball goes up", Phone.table("ballPoints")[0][2] > height);
		// Pressed during the toss and held until the ball flies, so the arrow steers the serve.
		Phone.display().keyPressed(Phone.LEFT);
		assertTrue("the ball is served", Phone.waitFor("ballInFlight", true, 30));
		Phone.display().keyReleased(Phone.LEFT);
		// The serve animation must end before play() takes over the keys.
		assertTrue("the serve animation ends", Phone.waitFor("phaseStarted", false, 5));
		play(false, 400, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Phone.table("scores")[1][0] > 0;
			}
		});
		assertTrue("the fault banner", banners.contains(3));
		assertTrue("the double fault banner", banners.contains(4));
		assertEquals("the double fault gives the computer 15", 15, Phone.table("scores")[1][2]);

		// Rallies: the player runs to the computer's shots until it has hit with 5 and lobbed with 3.
		play(true, 2500, new Callable<Boolean>() {
			public Boolean call() {
				return hits > 0 && lobs > 0;
			}
		});
		assertTrue("the computer moves", computerMoved);
		assertTrue("the computer returns the ball", computerReturns > 0);
		assertTrue("5 hits the ball", hits > 0);
		assertTrue("3 lobs the ball", lobs > 0);

		// Then the player lets the computer win.
		play(false, 4000, null);
		assertTrue("the score panel showed 15, 30 and 40: " + computerPoints, computerPoints.containsAll(Arrays.asList(15, 30, 40)));
		int[][] score = Phone.table("scores");
		// Two games end a match, so exactly one side reaches 2.
		assertEquals("a side has two games", 2, Math.max(score[0][1], score[1][1]));
		assertEquals("the cup's result screen", 6, Phone.num("cupState"));

		// Through the pop-up's 主菜单 to the main menu, then a league match.
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertTrue("the main menu", Phone.waitFor("currentScreen", 7, 10));
		Phone.press(Phone.DOWN);
		assertTrue("the league's match", Phone.toMatch("leagueState"));
		assertEquals("a new score", 0, Phone.table("scores")[1][2]);

		// A low serve that passes the net line between two frames, never at Y 0, hits the net.
		tap(Phone.KEY_NUM5);
		assertTrue("the ball is served", Phone.waitFor("ballInFlight", true, 30));
		// The shifted values are 8 and ±2 with 20 fraction bits; a flat path, a low height and
		// speed 4 make the ball cross Y 0 between two frames.
		Phone.set("coeffA", 0L);
		Phone.set("baseHeight", 8L << 20);
		Phone.set("ballSpeed", 4);
		// posY takes the sign of ballPoints[1][1], two units from the net line.
		Phone.set("posY", (Phone.table("ballPoints")[1][1] > 0 ? 2L : -2L) << 20);
		assertTrue("the net", Phone.waitFor("hitResult", 1, 10));
		play(false, 6000, null);
		score = Phone.table("scores");
		assertEquals("a side has two games", 2, Math.max(score[0][1], score[1][1]));
		assertEquals("the league's result screen", 6, Phone.num("leagueState"));
	}

	/**
	 * Plays until the match ends, stop holds or the frames run out, and notes what the screen
	 * shows. The player serves with 5; in a rally it runs to the computer's shots and hits them
	 * with 5 and then 3, otherwise it steers its serves wide and lets every ball go by.
	 */
	private void play(boolean rally, int maxFrames, Callable<Boolean> stop) throws Exception {
		// shots counts hitter changes since the serve, so the serve itself, the first change, is
		// never counted.
		int nextHitter = Phone.num("nextHitter"), shots = 0;
		int[] computer = Phone.table("moveTable")[1].clone();
		for (int i = 0; i < maxFrames && inMatch() && (stop == null || !stop.call()); i++) {
			int[][] ball = Phone.table("ballPoints"), players = Phone.table("moveTable");
			boolean flying = Phone.bool("ballInFlight");
			if (Phone.bool("beforeServe")) {
				shots = 0;
			} else if (Phone.num("nextHitter") != nextHitter && flying && ++shots > 1) {
				// After the serve: the computer's return, or the player's hit or lob.
				int shot = ((int[]) Phone.get("shotType"))[0];
				computerReturns += nextHitter == 1 ? 1 : 0;
				hits += nextHitter == 0 && shot == 1 ? 1 : 0;
				lobs += nextHitter == 0 && shot == 4 ? 1 : 0;
			}
			nextHitter = Phone.num("nextHitter");
			// The computer counts as moved only while the ball flies.
			computerMoved |= flying && (players[1][0] != computer[0] || players[1][1] != computer[1]);
			computer = players[1].clone();
			int state = Phone.num("rallyState"), dx = ball[0][0] - players[0][0];
			// rallyState 4 shows a banner; resultCode 3 is the fault and 4 the double fault.
			if (state == 4) {
				banners.add(Phone.num("resultCode"));
			}
			computerPoints.add(Phone.table("scores")[1][2]);
			// States 4 to 7 hold banners; only outside rallies is a key used to take them away.
			if (!rally && state >= 4 && state <= 7) {
				// Any key takes a banner away.
				tap(Phone.RIGHT_SOFT);
			} else if (state == 0 && Phone.num("server") == 0 && Phone.bool("beforeServe") && !Phone.bool("ended")) {
				tap(Phone.KEY_NUM5);
				if (!rally) {
					// serveHalf 0 gets LEFT and 1 gets RIGHT, the arrow that sends the serve wide.
					int arrow = Phone.num("serveHalf") == 0 ? Phone.LEFT : Phone.RIGHT;
					Phone.display().keyPressed(arrow);
					Phone.waitFor("ballInFlight", true, 30);
					Phone.display().keyReleased(arrow);
				}
			} else if (rally && nextHitter == 0 && flying && Math.abs(ball[0][1] - players[0][1]) < 25) {
				tap(hits <= lobs ? Phone.KEY_NUM5 : Phone.KEY_NUM3);
			} else if (rally && nextHitter == 0 && flying && Math.abs(dx) > 4) {
				tap(dx > 0 ? Phone.RIGHT : Phone.LEFT);
			} else {
				// One frame, so every pass advances the game.
				Phone.frames(1);
			}
		}
	}

	private static boolean inMatch() throws Exception {
		// State 5 is the match in both modes.
		return Phone.num("cupState") == 5 || Phone.num("leagueState") == 5;
	}

	/** A key held for one frame, and a frame for the game to take it. */
	private static void tap(int code) throws InterruptedException {
		Phone.display().keyPressed(code);
		Phone.frames(1);
		Phone.display().keyReleased(code);
		Phone.frames(1);
	}
}
