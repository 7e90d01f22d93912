/*
 * Checks that the main menu marker wraps both ways and that entries 1 to 4 each open the screen of
 * their number and go back with the right soft key. The fifth entry stops the game loop and the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

	@Test
	public void markerWrapsEachEntryOpensItsScreenAndTheLastQuits() throws Exception {
		Phone.toMainMenu(false);
		Phone.press(Phone.UP);
		assertEquals("up from the first entry wraps to the last", 5, Phone.num("mainMenuIndex"));
		Phone.press(Phone.DOWN);
		assertEquals("down from the last wraps to the first", 1, Phone.num("mainMenuIndex"));
		// Select, 5 and the left soft key each open an entry.
		int[] select = {Phone.SELECT, Phone.KEY_NUM5, Phone.LEFT_SOFT, Phone.SELECT};
		for (int entry = 1; entry <= 4; entry++) {
			Phone.press(select[entry - 1]);
			assertEquals("entry " + entry + " opens its screen", entry, Phone.num("currentScreen"));
			Phone.press(Phone.RIGHT_SOFT);
			assertEquals("back to the main menu from entry " + entry, 7, Phone.num("currentScreen"));
			Phone.press(Phone.DOWN);
		}
		// Both are read before quitting, because afterwards the display holds no game and the
		// current MIDlet changes.
		Object game = Phone.game();
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Phone.press(Phone.SELECT);
		Phone.frames(5);
		assertEquals(Boolean.FALSE, Phone.get(game, "_f_loop"));
		assertNull("the game is gone from the display", Phone.game());
		assertNotSame("the MIDlet is destroyed and the launcher is back", midlet, MIDletBridge.getCurrentMIDlet());
	}
}
