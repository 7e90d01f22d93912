import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The pop-up of a match, in the cup and in the league: the left soft key opens it (继续, 主菜单,
 * 音乐 开/关) and holds the play, up and down move its marker, left, right or select on 音乐
 * switch the music, 继续 and the right soft key close it, 主菜单 saves and goes to the main menu.
 */
public class PopupTest {

	@Test
	public void thePopUpHoldsTheMatchSwitchesTheMusicAndLeavesForTheMainMenu() throws Exception {
		Phone.toMainMenu(true);
		// Read once, so the later state checks assume the game keeps this same player.
		Player music = (Player) Phone.get("player");
		assertTrue("the cup's match", Phone.toMatch("cupState"));

		Phone.press(Phone.LEFT_SOFT);
		assertTrue("the left soft key opens the pop-up", open());
		// popupIndex counts from 1: 继续 1, 主菜单 2, 音乐 3.
		assertEquals("on 继续", 1, Phone.num("popupIndex"));
		Phone.press(Phone.SELECT);
		assertFalse("继续 closes it", open());
		// Both actionTimer[0][0] and the serve stay 0: the select that closes the pop-up is not
		// passed on to the play.
		assertEquals("the select is not taken for a serve", 0, ((int[][]) Phone.get("actionTimer"))[0][0]);

		// Opened in the middle of the toss, the pop-up holds the ball where it is.
		Phone.press(Phone.KEY_NUM5);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(open());
		// Index 2 of a ball point is its height, index 1 its y.
		int height = ball()[2];
		Phone.frames(5);
		assertEquals("the play holds", height, ball()[2]);

		Phone.press(Phone.DOWN);
		assertEquals("down to 主菜单", 2, Phone.num("popupIndex"));
		Phone.press(Phone.DOWN);
		assertEquals("down to 音乐", 3, Phone.num("popupIndex"));
		Phone.press(Phone.DOWN);
		assertEquals("down wraps to 继续", 1, Phone.num("popupIndex"));
		Phone.press(Phone.UP);
		assertEquals("up wraps to 音乐", 3, Phone.num("popupIndex"));

		assertEquals("the music plays", Player.STARTED, music.getState());
		Phone.press(Phone.RIGHT);
		assertFalse("right switches it off", Phone.bool("soundOn"));
		// Player.stop takes a started player back to PREFETCHED.
		assertEquals(Player.PREFETCHED, music.getState());
		Phone.press(Phone.LEFT);
		assertTrue("left switches it on", Phone.bool("soundOn"));
		assertEquals(Player.STARTED, music.getState());
		Phone.press(Phone.SELECT);
		assertFalse("select switches it off", Phone.bool("soundOn"));
		assertEquals(Player.PREFETCHED, music.getState());
		assertTrue("the pop-up stays open", open());

		// Two ups move the marker from 音乐 (3) back to 继续 (1).
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		assertFalse(open());
		assertTrue("and the toss goes on to the serve", Phone.waitFor("ballInFlight", true, 30));

		Phone.press(Phone.LEFT_SOFT);
		assertTrue(open());
		int[] held = ball().clone();
		Phone.frames(3);
		assertEquals("the ball holds in the air", held[1], ball()[1]);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse("the right soft key closes it", open());
		// Gives the ball up to 30 frames to move after the pop-up closes.
		for (int i = 0; i < 30 && ball()[1] == held[1]; i++) {
			Phone.frames(1);
		}
		assertTrue("and the ball flies on", ball()[1] != held[1]);

		// 主菜单: the cup's saving screen, then the main menu.
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		// The key is held down and the field polled every 5 ms, because cupState stays 12 for only
		// a frame or two.
		Phone.display().keyPressed(Phone.SELECT);
		assertTrue("the cup's saving screen", passes("cupState", 12));
		Phone.display().keyReleased(Phone.SELECT);
		assertTrue("the main menu", Phone.waitFor("currentScreen", 7, 10));
		assertFalse(open());

		// The same pop-up in a league match.
		Phone.press(Phone.DOWN);
		// Down moves the main menu's marker from the cup's entry to the league's.
		assertTrue("the league's match", Phone.toMatch("leagueState"));
		Phone.press(Phone.LEFT_SOFT);
		assertTrue("the left soft key opens the pop-up", open());
		// From 继续, two downs reach 音乐; the music is still off from the cup's match.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		assertTrue("right switches the music on", Phone.bool("soundOn"));
		assertEquals(Player.STARTED, music.getState());
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse("the right soft key closes it", open());
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.UP);
		// Reopening keeps the marker on the entry it was left on, so up from 音乐 (3) gives 2.
		assertEquals("the marker stays on 音乐, up to 主菜单", 2, Phone.num("popupIndex"));
		Phone.display().keyPressed(Phone.SELECT);
		assertTrue("the league's saving screen", passes("leagueState", 15));
		Phone.display().keyReleased(Phone.SELECT);
		assertTrue("the main menu", Phone.waitFor("currentScreen", 7, 10));
	}

	private static boolean open() throws Exception {
		// Open means all three at once: paused, menuOpen and popupState 2.
		return Phone.bool("paused") && Phone.bool("menuOpen") && Phone.num("popupState") == 2;
	}

	private static int[] ball() throws Exception {
		return ((int[][]) Phone.get("ballPoints"))[0];
	}

	/** Watches the int field closely for a value that lasts a frame or two. */
	private static boolean passes(String name, int value) throws Exception {
		// 200 polls of 5 ms, about one second at most.
		for (int i = 0; i < 200; i++) {
			if (Phone.num(name) == value) {
				return true;
			}
			Thread.sleep(5);
		}
		return false;
	}
}
