/*
 * Starts a new league career with player 2 of nine and checks the fresh profile. It then loses one
 * match and checks the result both in the profile and in record store "Tennis1". Finally it spends
 * the point the loss gave on index 3 and takes it back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeagueCareerTest {

	@Test
	public void newCareerPicksAPlayerPlaysAMatchAndSpendsItsReward() throws Exception {
		League.toModeMenu();
		Phone.press(Phone.SELECT);
		assertTrue("the D7 text under the loading bar",
				new String((char[]) Phone.get("text"), 0, Phone.num("textLength")).startsWith("新的职业生涯"));
		assertTrue("the player select panel", Phone.waitFor("leagueState", 8, 100));
		Phone.press(Phone.LEFT);
		assertEquals("nine players: left from the first wraps to the ninth", 9, Phone.num("chosenPlayer"));
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		// The clone keeps the starting values for comparison after keys change the profile.
		int[] player = League.profile().clone();
		assertEquals("the player's menu", 3, Phone.num("leagueState"));
		assertArrayEquals("player 2 in 丙级联赛 with 8 matches and no points", new int[] {2, 0, 8, 0, 0},
				new int[] {player[0], player[1], player[2], player[6], player[7]});
		Phone.press(Phone.RIGHT);
		assertEquals("no pool points to spend yet", player[3], League.profile()[3]);
		assertTrue("the match ends with the result screen", League.playMatch());
		// Indexes 3 to 5 of row 1 are checked against the 丙级联赛 range 25 to 30.
		int[] opponent = ((int[][]) Phone.get("opponentData"))[1];
		for (int i = 3; i <= 5; i++) {
			assertTrue("丙级联赛 opponents have 25..30", opponent[i] >= 25 && opponent[i] <= 30);
		}
		assertEquals("the computer won two games", 2, ((int[][]) Phone.get("scores"))[1][1]);
		assertArrayEquals("a loss: 1 point, 0 score, one match fewer", new int[] {1, 0, 7},
				new int[] {League.profile()[6], League.profile()[7], League.profile()[2]});
		Phone.press(Phone.SELECT);
		assertTrue("back to the player's menu", Phone.waitFor("leagueState", 3, 100));
		assertArrayEquals("the result is saved in \"Tennis1\"", League.profile(), League.saved());
		// The second right finds the pool at 0, so only one point moves to index 3.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertArrayEquals("the point is spent once", new int[] {player[3] + 1, 0},
				new int[] {League.profile()[3], League.profile()[6]});
		// Two lefts return one point; the second left stops at the value index 3 had before
		// spending.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		assertArrayEquals("taken back, never below the confirmed floor", new int[] {player[3], 1},
				new int[] {League.profile()[3], League.profile()[6]});
	}
}
