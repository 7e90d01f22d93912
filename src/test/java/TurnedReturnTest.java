/*
 * Sets up a cup match where the computer, row 1 of moveTable, is to return a ball whose turned
 * direction has no y part. It plants the game's static fields and calls its private prepareShot(1)
 * on the game's own thread through callSerially. It then checks that the landing point (ballPoints
 * row 2) has the same x as the strike point (row 1) and the opposite y sign, and that later frames
 * still move the ball.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TurnedReturnTest {

	@Test
	public void aReturnTurnedToNoYPartStillLandsAndTheMatchGoesOn() throws Exception {
		Phone.toMainMenu(false);
		assertTrue("the cup's match", Phone.toMatch("cupState"));
		final Object game = Phone.game();
		final Throwable[] thrown = new Throwable[1];
		// On the game's own thread, between two frames, the computer returns a ball that came to it
		// along dx 10, dy 20 with a turn (shotTurn) of 2: the turned direction's dy is 20 - 2 * 10 = 0.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
			public void run() {
				try {
					int[] computer = Phone.table("moveTable")[1];
					Phone.table("ballPoints")[0] = new int[] {computer[0], computer[1], 20};
					((int[]) Phone.get(game, "shotType"))[1] = 1;
					((int[]) Phone.get(game, "hitOutcome"))[1] = 1;
					set("nextHitter", 1);
					set("beforeServe", false);
					set("ballInFlight", true);
					set("directionX", 10L << 20);
					set("directionY", 20L << 20);
					set("shotTurn", 2L);
					Method prepareShot = game.getClass().getDeclaredMethod("prepareShot", int.class);
					prepareShot.setAccessible(true);
					prepareShot.invoke(game, 1);
				} catch (Exception e) {
					// Reflection wraps an exception thrown inside prepareShot in an
					// InvocationTargetException, so its cause is kept to show the game's own
					// failure in the assertion below.
					thrown[0] = e.getCause() != null ? e.getCause() : e;
				}
			}

			private void set(String name, Object value) throws Exception {
				Field f = game.getClass().getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, value);
			}
		});
		// The runnable runs later on the event thread; two frames let it run before thrown and
		// ballPoints are read.
		Phone.frames(2);
		assertNull("the return is prepared", thrown[0]);
		int[][] ball = Phone.table("ballPoints");
		assertEquals("it lands straight ahead of where it was struck", ball[1][0], ball[2][0]);
		assertTrue("on the player's half", Integer.signum(ball[2][1]) == -Integer.signum(ball[1][1]));
		int y = ball[0][1];
		Phone.frames(3);
		assertNotEquals("the next frames move the ball on", y, Phone.table("ballPoints")[0][1]);
	}
}
