import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** The cup's table read by slot, and its save "Tennis". */
class Cup {

	/** The row of the table that holds the given slot. */
	static int[] slot(int slot) throws Exception {
		for (int[] row : (int[][]) Phone.get("players")) {
			if (row[1] == slot) {
				return row;
			}
		}
		// Null when no row holds that slot; CupTest relies on this to check that slots 2 to 8 are
		// taken.
		return null;
	}

	/**
	 * Writes "Tennis" in the order saveProgress writes it, as a save made in an earlier session:
	 * the table, the eight players' abilities, the round, and court 1 for player 3 with three wins.
	 */
	static void save(int[][] table, int round) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int[] row : table) {
			for (int value : row) {
				out.writeInt(value);
			}
		}
		// Four ints per player: its number, then three abilities of 90, 91 and 92.
		for (int i = 0; i < 8; i++) {
			out.writeInt(i + 1);
			out.writeInt(90);
			out.writeInt(91);
			out.writeInt(92);
		}
		for (int value : new int[] {round, 1, 3, 3, 3}) { // round, court, selectedRow, chosenPlayer, winCount
			out.writeInt(value);
		}
		// The store is created if absent and the record is appended, so on a fresh store it
		// becomes record 1.
		RecordStore store = RecordStore.openRecordStore("Tennis", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
	}

	/** 继续 in the cup's mode menu (the marker stays where it was), then waits for the table. */
	static boolean continueCup() throws Exception {
		Phone.press(Phone.SELECT);
		// The mode menu keeps its marker between visits, so DOWN is pressed only while it still
		// rests on index 1.
		if (Phone.num("cupMenuIndex") == 1) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SELECT);
		// State 3 is the group table, reached after the loading bar.
		return Phone.waitFor("cupState", 3, 100);
	}
}
