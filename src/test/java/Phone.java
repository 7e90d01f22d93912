import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GTSMIDlet in MicroEmulator's headless launcher and presses keys as a player does. The
 * game's classes are loaded by the emulator's own class loader, so its state is read by name.
 */
class Phone {

	/**
	 * Raw key codes passed to keyPressed; the soft keys come as -6 and -7 because the game's
	 * canvas runs full screen.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
	static final int KEY_NUM3 = 51, KEY_NUM5 = 53;
	/**
	 * Milliseconds per frame, the unit of every wait here: waitFor(..., 100) waits up to 8
	 * seconds.
	 */
	static final int FRAME = 80;

	static void start() throws Exception {
		Headless.main(new String[] {"GTSMIDlet"});
		// Polls for at most 100 frames (8 s) and returns either way, so a caller that needs the
		// game checks game() itself.
		for (int i = 0; i < 100 && game() == null; i++) {
			Thread.sleep(FRAME);
		}
	}

	/** Starts the game and waits for the music prompt. */
	static void toPrompt() throws Exception {
		start();
		waitFor("splashScreen", 3, 100);
	}

	/** Through the prompt (music on or off) and the title to the main menu. */
	static void toMainMenu(boolean music) throws Exception {
		toPrompt();
		// On the music prompt, the left soft key answers yes and the right one no.
		press(music ? LEFT_SOFT : RIGHT_SOFT);
		// Any key leaves the title; currentScreen 7 is the main menu.
		press(SELECT);
		waitFor("currentScreen", 7, 20);
	}

	/**
	 * From the main menu, on the cup's or the league's entry, to a match: the entry, 新游戏, the
	 * player, and the screens before the match, each with select. The mode's screen field
	 * (cupState or leagueState) is 8 on the player select and 5 in the match.
	 */
	static boolean toMatch(String screen) throws Exception {
		press(SELECT);
		press(SELECT);
		if (!waitFor(screen, 8, 40)) {
			return false;
		}
		press(SELECT);
		press(SELECT);
		press(SELECT);
		return waitFor(screen, 5, 40);
	}

	/**
	 * Plays the match on the mode's screen field (cupState or leagueState) to its result screen
	 * (6): the player serves with 5, lets every ball pass and takes each banner away.
	 */
	static boolean loseMatch(String screen) throws Exception {
		waitFor(screen, 5, 100);
		// Each pass takes at least one frame and a press takes six, so the 5000 cap bounds the
		// match.
		for (int i = 0; i < 5000 && num(screen) == 5; i++) {
			int state = num("rallyState");
			// Server 0 is the player, who may serve only once the phase has started.
			if (num("server") == 0 && bool("phaseStarted")) {
				press(KEY_NUM5);
			} else if (state >= 4 && state <= 7) {
				press(RIGHT_SOFT);
			} else {
				frames(1);
			}
		}
		boolean result = waitFor(screen, 6, 50);
		frames(2);
		return result;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable game() {
		DisplayAccess d = display();
		Displayable current = d == null ? null : d.getCurrent();
		// Matched by name, because the game's class comes from the emulator's class loader; any
		// other Displayable gives null.
		return current != null && current.getClass().getName().equals("GameCanvas") ? current : null;
	}

	static void frames(int n) throws InterruptedException {
		Thread.sleep((long) n * FRAME);
	}

	/** One press: held for a few frames, then let go. */
	static void press(int code) throws InterruptedException {
		// Six frames (480 ms) per press, long enough for the game to see the key down and then up.
		display().keyPressed(code);
		frames(3);
		display().keyReleased(code);
		frames(3);
	}

	static Object get(String name) throws Exception {
		return get(game(), name);
	}

	static Object get(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the game's class itself, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Plants a value in one of the game's static fields. */
	static void set(String name, Object value) throws Exception {
		Field f = game().getClass().getDeclaredField(name);
		f.setAccessible(true);
		// The null receiver works for static fields only; an instance field here throws
		// NullPointerException.
		f.set(null, value);
	}

	static int[][] table(String name) throws Exception {
		return (int[][]) get(name);
	}

	static int num(String name) throws Exception {
		// The field must hold an int, or the cast throws ClassCastException.
		return ((Integer) get(name)).intValue();
	}

	static boolean bool(String name) throws Exception {
		return ((Boolean) get(name)).booleanValue();
	}

	/** Waits until the int field has the value, for at most the given frames. */
	static boolean waitFor(String name, int value, int maxFrames) throws Exception {
		for (int i = 0; i < maxFrames; i++) {
			if (num(name) == value) {
				return true;
			}
			frames(1);
		}
		// One last check after the final frame's sleep.
		return num(name) == value;
	}

	/** Waits until the boolean field has the value, for at most the given frames. */
	static boolean waitFor(String name, boolean value, int maxFrames) throws Exception {
		for (int i = 0; i < maxFrames && bool(name) != value; i++) {
			frames(1);
		}
		return bool(name) == value;
	}
}
