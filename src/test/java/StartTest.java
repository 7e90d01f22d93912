/*
 * Boots the game through Phone and follows its start-up by the game's own fields: splashScreen
 * steps through 2 to the music prompt at 3 and holds there; the right soft key (no) gives the
 * title at 4 with currentScreen 0; any key then opens the main menu at 7, and the music player is
 * left not started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashScreensThenMusicPromptThenTitleThenMainMenu() throws Exception {
		Phone.start();
		assertNotNull("GameCanvas is the current Displayable", Phone.game());
		assertTrue("splash 2 follows splash 1", Phone.waitFor("splashScreen", 2, 40));
		assertTrue("the music prompt follows", Phone.waitFor("splashScreen", 3, 40));
		Phone.frames(30);
		assertEquals("the prompt waits for an answer", 3, Phone.num("splashScreen"));
		Phone.press(Phone.RIGHT_SOFT);
		// Each press holds the key for three frames and waits three more, so the answer has taken
		// effect by the time press returns.
		assertEquals("the title follows the answer", 4, Phone.num("splashScreen"));
		assertEquals("the title stays until a key", 0, Phone.num("currentScreen"));
		Phone.press(Phone.DOWN);
		assertEquals("any key opens the main menu", 7, Phone.num("currentScreen"));
		Player music = (Player) Phone.get("player");
		assertTrue("no to the prompt keeps the music silent", music.getState() != Player.STARTED);
	}
}
