/*
 * Answers yes at the prompt and checks the music player: prefetched on the title, started once
 * select leaves it, and back to prefetched when another screen hides the canvas.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

	@Test
	public void yesStartsTheMusicWhenTheTitleIsLeftAndHidingStopsIt() throws Exception {
		Phone.toPrompt();
		Phone.press(Phone.LEFT_SOFT);
		Player music = (Player) Phone.get("player");
		assertEquals("silent on the title", Player.PREFETCHED, music.getState());
		Phone.press(Phone.SELECT);
		assertEquals(Player.STARTED, music.getState());
		Phone.display().getDisplay().setCurrent(new Form("call"));
		Phone.frames(3);
		assertEquals("hiding the canvas stops the music", Player.PREFETCHED, music.getState());
	}
}
