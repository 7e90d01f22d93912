import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class CupSemiFinalTest {

	/** The table after round 3 as the game sorts and saves it: player 3 in slot 1 won all three. */
	static final int[][] AFTER_ROUND_3 = {{3, 1, 9, 3}, {6, 6, 11, 3}, {8, 8, 12, 3}, {5, 4, 10, 3},
			{1, 2, 1, 3}, {7, 7, 1, 3}, {2, 5, 1, 3}, {4, 3, 1, 3}};

	@Test
	public void continuedSemiFinalMeetsTheSecondOfTheOtherGroup() throws Exception {
		Phone.toMainMenu(false);
		// A save made in an earlier session, in the order saveProgress writes it.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int[] row : AFTER_ROUND_3) {
			for (int value : row) {
				out.writeInt(value);
			}
		}
		for (int i = 0; i < 8; i++) {
			out.writeInt(i + 1);
			out.writeInt(90);
			out.writeInt(91);
			out.writeInt(92);
		}
		for (int value : new int[] {4, 1, 3, 3, 3}) { // round, court, selectedRow, cpuWins, winCount
			out.writeInt(value);
		}
		RecordStore store = RecordStore.openRecordStore("Tennis", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertTrue(Phone.waitFor("gameState", 3, 100));
		assertEquals(4, Phone.num("round"));
		Phone.press(Phone.SELECT);
		assertEquals("the semi-final preview", 4, Phone.num("gameState"));
		assertEquals("9 meets 12", 8, Phone.num("opponent"));
	}
}
