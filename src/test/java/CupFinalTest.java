import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CupFinalTest {

	/** The table after the semi-finals: player 3 in slot 1 beat 12, and player 6 won the other one (13). */
	static final int[][] AFTER_ROUND_4 = {{3, 1, 9, 3}, {6, 6, 13, 1}, {8, 8, 12, 3}, {5, 4, 10, 1},
			{1, 2, 1, 3}, {7, 7, 1, 3}, {2, 5, 1, 3}, {4, 3, 1, 3}};

	@Test
	public void aContinuedFinalEndsWithTheChampionTextWhenWonAndTheLossScreenWhenLost() throws Exception {
		Phone.toMainMenu(false);
		// Round 5 is the final; both finals below continue from a record that leads to round 5.
		Cup.save(AFTER_ROUND_4, 5);
		// A match cannot be won by keys here: the final is lost as played, and for a won final its
		// score is set to 2 to 1 on the settlement screen before 5 goes on.
		assertTrue("a won final ends the cup", playFinal(true));
		assertTrue(Phone.bool("won"));
		assertTrue("the champion text D6",
				new String((char[]) Phone.get("text"), 0, Phone.num("textLength")).startsWith("恭喜你！"));
		Phone.press(Phone.SELECT);
		assertTrue("any key: the main menu", Phone.waitFor("currentScreen", 7, 50));

		assertTrue("a lost final ends the cup", playFinal(false));
		assertFalse("游戏失败", Phone.bool("won"));
		// Five frames with no key show that state 10 holds until a key is pressed.
		Phone.frames(5);
		assertEquals("it waits for a key", 10, Phone.num("cupState"));
		Phone.press(Phone.SELECT);
		assertEquals("any key: the main menu", 0, Phone.num("cupState"));
	}

	/** Continues the saved final against 13, plays it to the settlement and goes on with 5 to state 10. */
	private static boolean playFinal(boolean won) throws Exception {
		assertTrue(Cup.continueCup());
		assertEquals("the final", 5, Phone.num("round"));
		Phone.press(Phone.SELECT);
		// Opponent 6 is the player whose saved row holds 13.
		assertEquals("13 in the final", 6, Phone.num("opponent"));
		Phone.press(Phone.SELECT);
		assertTrue(Phone.loseMatch("cupState"));
		if (won) {
			// Row 0 is the player and row 1 the computer; column 1 holds games, so 2 to 1 makes
			// the settlement a win.
			int[][] score = (int[][]) Phone.get("scores");
			score[0][1] = 2;
			score[1][1] = 1;
		}
		Phone.press(Phone.KEY_NUM5);
		return Phone.waitFor("cupState", 10, 100);
	}
}
