import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CupSemiFinalTest {

	/** The table after round 3 as the game sorts and saves it: player 3 in slot 1 won all three. */
	static final int[][] AFTER_ROUND_3 = {{3, 1, 9, 3}, {6, 6, 11, 3}, {8, 8, 12, 3}, {5, 4, 10, 3},
			{1, 2, 1, 3}, {7, 7, 1, 3}, {2, 5, 1, 3}, {4, 3, 1, 3}};

	@Test
	public void continuedSemiFinalMeetsTheSecondOfTheOtherGroup() throws Exception {
		Phone.toMainMenu(false);
		// Round 4 is the semi-final.
		Cup.save(AFTER_ROUND_3, 4);
		assertTrue(Cup.continueCup());
		assertEquals(4, Phone.num("round"));
		Phone.press(Phone.SELECT);
		assertEquals("the semi-final preview", 4, Phone.num("cupState"));
		// Opponent 8 is the player whose saved row holds 12.
		assertEquals("9 meets 12", 8, Phone.num("opponent"));
	}
}
