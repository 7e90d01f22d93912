/*
 * Walks the help menu's four entries, each opened with the left soft key on screen 6 and closed
 * with the right soft key, and pages through the third.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

	/**
	 * The whole char buffer becomes the string, including anything the array holds past the text,
	 * so callers test only its start.
	 */
	static String shownText() throws Exception {
		return new String((char[]) Phone.get("text"));
	}

	@Test
	public void eachHelpEntryShowsItsTextPagedAndTheRightSoftKeyGoesBack() throws Exception {
		Phone.toMainMenu(false);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals("the help menu", 3, Phone.num("currentScreen"));
		Phone.press(Phone.UP);
		// Up wraps the marker to entry 4; the next down brings it back to entry 1 before the loop.
		assertEquals("up from the first entry wraps to the last", 4, Phone.num("helpIndex"));
		Phone.press(Phone.DOWN);
		String[] titles = {"游戏简介", "操作说明", "玩法指南", "制作"};
		for (int entry = 1; entry <= 4; entry++) {
			Phone.press(Phone.LEFT_SOFT);
			assertEquals(6, Phone.num("currentScreen"));
			assertTrue(titles[entry - 1] + " shows its text", shownText().startsWith(titles[entry - 1]));
			if (entry == 3) {
				assertEquals("the guide has two pages", 2, Phone.num("lastPage"));
				Phone.press(Phone.DOWN);
				assertEquals("down turns the page", 2, Phone.num("page"));
				Phone.press(Phone.DOWN);
				assertEquals("not past the last page", 2, Phone.num("page"));
				Phone.press(Phone.UP);
				assertEquals("up turns back", 1, Phone.num("page"));
			}
			Phone.press(Phone.RIGHT_SOFT);
			assertEquals("back to the help menu", 3, Phone.num("currentScreen"));
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("back to the main menu", 7, Phone.num("currentScreen"));
	}
}
