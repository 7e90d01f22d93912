/*
 * Plays a new cup to its end by losing all three group rounds. It checks the mode menu's 返回, the
 * player wrap, slot 1 for the chosen player, each round's opponent and the wins that every pairing
 * adds. After round 3 the cup stays in state 10 with won false until a key returns to the main
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CupTest {

	/** The pairings not played on screen in each group round, by slot. */
	static final int[][][] OTHERS = {{{3, 4}, {5, 6}, {7, 8}}, {{2, 4}, {5, 7}, {6, 8}}, {{2, 3}, {5, 8}, {6, 7}}};

	@Test
	public void threeGroupRoundsLostEndInGameOver() throws Exception {
		Phone.toMainMenu(false);
		Phone.press(Phone.SELECT);
		assertEquals("the mode menu", 0, Phone.num("cupState"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("返回 goes back to the main menu", 7, Phone.num("currentScreen"));
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SELECT);
		assertTrue("the player select panel follows the loading bar", Phone.waitFor("cupState", 8, 100));
		// Left from player 1 wraps to 8; two rights then reach player 2, the one asserted in slot
		// 1.
		Phone.press(Phone.LEFT);
		assertEquals("left from the first player wraps to the eighth", 8, Phone.num("chosenPlayer"));
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		assertEquals("the group table", 3, Phone.num("cupState"));
		assertEquals("the chosen player holds slot 1", 2, Cup.slot(1)[0]);
		for (int slot = 2; slot <= 8; slot++) {
			assertTrue("slot " + slot + " is taken", Cup.slot(slot) != null);
		}
		int[] roundScores = (int[]) Phone.get("roundScores");
		for (int round = 1; round <= 3; round++) {
			Phone.press(Phone.SELECT);
			assertEquals("the opponent preview", 4, Phone.num("cupState"));
			// Round r meets the player in slot r+1: slot 2 in round 1, slot 4 in round 3.
			assertEquals("round " + round + " meets slot " + (round + 1), Cup.slot(round + 1)[0], Phone.num("opponent"));
			Phone.press(Phone.SELECT);
			Phone.loseMatch("cupState");
			assertEquals("the settlement of round " + round, 6, Phone.num("cupState"));
			assertEquals("the lost match gives the player no win", 0, Cup.slot(1)[2]);
			int wins = 0;
			for (int slot = 1; slot <= 8; slot++) {
				wins += Cup.slot(slot)[2];
			}
			// Each round has four pairings of the eight slots with one win each, so after round 2
			// the table sums to 8.
			assertEquals("each of the four pairings gave one win", 4 * round, wins);
			// For each pair in OTHERS, roundScores must show 2 at exactly one of its two slots.
			for (int[] pair : OTHERS[round - 1]) {
				assertEquals("one side of slots " + pair[0] + "-" + pair[1] + " shows 2", 1,
						(roundScores[pair[0]] == 2 ? 1 : 0) + (roundScores[pair[1]] == 2 ? 1 : 0));
			}
			Phone.press(Phone.KEY_NUM5);
			if (round < 3) {
				assertTrue("5 goes on to the table of the next round", Phone.waitFor("cupState", 3, 100));
				assertEquals(round + 1, Phone.num("round"));
			}
		}
		assertTrue("游戏失败 after round 3", Phone.waitFor("cupState", 10, 100));
		assertEquals(3, Phone.num("round"));
		assertFalse(Phone.bool("won"));
		Phone.press(Phone.DOWN);
		assertEquals("any key returns to the main menu", 7, Phone.num("currentScreen"));
	}
}
