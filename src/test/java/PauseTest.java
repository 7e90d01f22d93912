/*
 * Hides the game canvas behind a form and shows it again. It checks that pause screen 88 appears,
 * ignores keys other than 5, survives a second hiding, and goes back to the main menu with 5.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {

	@Test
	public void hiddenCanvasShowsPauseScreenAndFiveReturnsWithNoKeyCarriedOver() throws Exception {
		Phone.toMainMenu(false);
		Phone.press(Phone.DOWN);
		Displayable game = Phone.game();
		hideAndShow(game);
		assertEquals("the pause screen 按5返回", 88, Phone.num("currentScreen"));
		Phone.press(Phone.DOWN);
		assertEquals("only 5 leaves the pause screen", 88, Phone.num("currentScreen"));
		hideAndShow(game);
		assertEquals("hidden again while paused", 88, Phone.num("currentScreen"));
		Phone.press(Phone.KEY_NUM5);
		assertEquals("back to the main menu", 7, Phone.num("currentScreen"));
		// The marker is still on entry 2 and the screen is still 7, so the 5 that left the pause
		// was not taken as a menu selection.
		assertEquals("the 5 is not taken by the menu", 2, Phone.num("mainMenuIndex"));
	}

	/** Another screen, as an incoming call shows one, and then the game again. */
	private static void hideAndShow(Displayable game) throws Exception {
		Phone.display().getDisplay().setCurrent(new Form("call"));
		Phone.frames(3);
		Phone.display().getDisplay().setCurrent(game);
		Phone.frames(3);
	}
}
