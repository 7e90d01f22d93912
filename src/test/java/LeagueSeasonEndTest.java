import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeagueSeasonEndTest {

	@Test
	public void sevenWinsEndTheSeasonWithPromotionALowerLeagueSeasonWithStayingAndFewerWinsWithGameOver() throws Exception {
		League.toModeMenu();
		// Player 2 saved before the last match of a 丙级联赛 season with seven wins.
		League.save(new int[] {2, 0, 1, 25, 25, 25, 0, 7, 7, 0, 7});
		// Level code 1 selects section D1, the promotion text.
		endSeason(1, "升入了上一级联赛");
		assertArrayEquals("乙级联赛 and a new season of eight with no wins yet", new int[] {1, 8, 0},
				new int[] {League.profile()[1], League.profile()[2], League.profile()[8]});
		Phone.press(Phone.DOWN);
		assertEquals("any key: the player's menu", 3, Phone.num("leagueState"));
		// After a season's end, 继续 offers the league row.
		assertTrue(League.leave());
		Phone.press(Phone.SELECT);
		assertTrue(League.continueCareer());
		// menuSelection 4 is the league row, selected on entry.
		assertEquals("the league row is offered and selected", 4, Phone.num("menuSelection"));
		// Index 9 is the league to play in, from 0 up to the player's own league at index 1.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		assertEquals("down to 丙级联赛, not below", 0, League.profile()[9]);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertEquals("up to the player's own league, not above", 1, League.profile()[9]);

		// The last match of a 乙级联赛 player's season, played in 丙级联赛 below its own league.
		assertTrue(League.leave());
		// League 1 with index 9 at 0: the season ends in the lower league, which gives D3.
		League.save(new int[] {2, 1, 1, 30, 30, 30, 0, 5, 0, 0, 8});
		// SELECT opens the league's mode menu, where leave() left the main menu marker.
		Phone.press(Phone.SELECT);
		endSeason(3, "留在本级联赛");
		assertArrayEquals("乙级联赛 still, and a new season of eight", new int[] {1, 8, 0},
				new int[] {League.profile()[1], League.profile()[2], League.profile()[8]});
		assertArrayEquals("the new season is saved", League.profile(), League.saved());

		// The last match of a 丙级联赛 season with two wins: 游戏结束, the main menu, a new season.
		Phone.press(Phone.DOWN);
		assertTrue(League.leave());
		League.save(new int[] {3, 0, 1, 30, 40, 30, 1, 2, 2, 0, 2});
		Phone.press(Phone.SELECT);
		assertTrue(League.continueCareer());
		assertTrue(League.playMatch());
		// A season with two wins gives 游戏结束 instead of a season-end text.
		Phone.press(Phone.SELECT);
		assertTrue("游戏结束 leads to the main menu", Phone.waitFor("currentScreen", 7, 100));
		int[] saved = League.saved();
		assertArrayEquals("丙级联赛 still, a new season of eight with no wins, saved", new int[] {0, 8, 0},
				new int[] {saved[1], saved[2], saved[8]});
		Phone.press(Phone.SELECT);
		assertTrue(League.continueCareer());
		assertArrayEquals("继续 shows the new season", saved, League.profile());
	}

	/** 继续, the season's last match lost, and the season-end text of section D + levelCode. */
	private static void endSeason(int levelCode, String words) throws Exception {
		assertTrue("继续 opens the player's menu", League.continueCareer());
		assertTrue("the last match ends with the result screen", League.playMatch());
		Phone.press(Phone.SELECT);
		assertTrue("the season-end text", Phone.waitFor("leagueState", 11, 100));
		// The level code also names the D section of the text.
		assertEquals("its section D" + levelCode, levelCode, Phone.num("levelCode"));
		String text = new String((char[]) Phone.get("text"), 0, Phone.num("textLength"));
		assertTrue(text, text.startsWith("赛季结束") && text.contains(words));
	}
}
