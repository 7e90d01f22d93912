/*
 * Drives the cup's 继续 with no save, then loses round 1 and saves from the settlement pop-up. It
 * reads back record store "Tennis", continues from it, and finally starts 新游戏 from the same
 * pop-up, after which rounds are pending again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class CupSaveTest {

	@Test
	public void continueWithoutSaveThenSaveFromThePopUpAndContinue() throws Exception {
		Phone.toMainMenu(false);
		// Select opens the cup's mode menu; down moves to 继续, which shows state 14 while no record
		// exists.
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals("没有记录!", 14, Phone.num("cupState"));
		assertFalse(Phone.bool("hasRecords"));
		Phone.frames(10);
		assertEquals("it waits for a key", 14, Phone.num("cupState"));
		Phone.press(Phone.LEFT);
		assertEquals("any key goes back to the mode menu", 0, Phone.num("cupState"));
		assertEquals(1, Phone.num("currentScreen"));

		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		Phone.waitFor("cupState", 8, 100);
		// These selects confirm the first player, leave the group table and start the match from
		// the preview.
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SELECT);
		Phone.loseMatch("cupState");
		assertEquals("the settlement of round 1", 6, Phone.num("cupState"));
		// The left soft key opens the pop-up; down moves to its 主菜单 entry.
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals("主菜单 saves and returns to the main menu", 7, Phone.num("currentScreen"));
		int[][] saved = new int[8][];
		RecordStore store = RecordStore.openRecordStore("Tennis", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// The record begins with eight rows of four ints in table order, the layout Cup.save also
		// writes.
		for (int i = 0; i < 8; i++) {
			saved[i] = new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
		}
		assertArrayEquals("the record holds the table", (int[][]) Phone.get("players"), saved);
		// Column 2 holds each player's wins; round 1's four pairings give a total of 4.
		int wins = 0;
		for (int[] row : saved) {
			wins += row[2];
		}
		assertEquals("with the wins of round 1", 4, wins);

		// A record store in memory does not outlive the MIDlet, so the table is cleared here as a
		// restart of the phone would clear it.
		for (int[] row : (int[][]) Phone.get("players")) {
			Arrays.fill(row, 0);
		}
		assertTrue("读取中... and the loader lead to the group table", Cup.continueCup());
		assertArrayEquals("the table shows the saved players and wins", saved, (int[][]) Phone.get("players"));

		// These keys go from the table to the preview, then through the pop-up's 主菜单 to the main
		// menu. Select reopens the mode menu with the marker still on 继续, so up reaches 新游戏.
		Phone.press(Phone.SELECT);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		assertTrue("新游戏", Phone.waitFor("cupState", 8, 100));
		assertTrue("the new tournament settles its rounds after a save from a settlement", Phone.bool("roundPending"));
	}
}
