/*
 * Checks that league 继续 without a record shows state 13. It then starts a career with player 2 and
 * leaves from the preview through the pop-up's 主菜单. The profile saved in "Tennis1" must come back
 * with 继续.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeagueSaveTest {

	@Test
	public void mainMenuInThePopUpSavesTheProfileAndContinueReadsItBack() throws Exception {
		League.toModeMenu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals("没有记录!", 13, Phone.num("leagueState"));
		assertFalse(Phone.bool("hasRecords"));
		Phone.press(Phone.LEFT);
		assertEquals("any key goes back to the mode menu", 0, Phone.num("leagueState"));
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		Phone.waitFor("leagueState", 8, 100);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		int[] player = League.profile().clone();
		Phone.press(Phone.SELECT);
		assertEquals("the preview", 4, Phone.num("leagueState"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertTrue("saved, back in the main menu", Phone.waitFor("currentScreen", 7, 50));
		assertArrayEquals("the profile in \"Tennis1\"", player, League.saved());
		// Select reopens the league's mode menu; continueCareer moves down to 继续 only if the
		// marker is on entry 1.
		Phone.press(Phone.SELECT);
		assertTrue("继续 opens the player's menu", League.continueCareer());
		assertArrayEquals("with the saved profile", player, League.profile());
	}
}
