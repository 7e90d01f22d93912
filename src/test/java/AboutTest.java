/*
 * Checks that the fourth main menu entry opens screen 4 on page 1 with the 关于 text, and that the
 * right soft key returns to main menu screen 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest {

	@Test
	public void aboutShowsSectionAAndTheRightSoftKeyGoesBack() throws Exception {
		Phone.toMainMenu(false);
		// Three downs from the first entry reach the fourth.
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SELECT);
		assertEquals("the about text", 4, Phone.num("currentScreen"));
		assertTrue(HelpTest.shownText().startsWith("关于"));
		assertEquals(1, Phone.num("page"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("back to the main menu", 7, Phone.num("currentScreen"));
	}
}
