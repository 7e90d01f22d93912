import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** The league (main menu entry 2) as a player drives it, and its save "Tennis1". */
class League {

	/** Through the start to the league's mode menu (新游戏 / 继续). */
	static void toModeMenu() throws Exception {
		Phone.toMainMenu(false);
		Phone.press(Phone.DOWN);
		// The league is the second main menu entry.
		Phone.press(Phone.SELECT);
	}

	/** 继续 in the mode menu (the marker stays where it was), then waits for the player's menu. */
	static boolean continueCareer() throws Exception {
		// The marker persists between visits; from index 1 (新游戏) one DOWN reaches 继续.
		if (Phone.num("leagueMenuIndex") == 1) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SELECT);
		boolean shown = Phone.waitFor("leagueState", 3, 100);
		// Two more frames after state 3 appears, before the caller's first key.
		Phone.frames(2);
		return shown;
	}

	/** Confirms the player's menu and the preview, then loses the match to its result screen. */
	static boolean playMatch() throws Exception {
		Phone.press(Phone.SELECT);
		// State 4 is the preview.
		Phone.waitFor("leagueState", 4, 50);
		Phone.press(Phone.SELECT);
		return Phone.loseMatch("leagueState");
	}

	/** From the player's menu to the preview, then the pop-up's 主菜单: a save and the main menu. */
	static boolean leave() throws Exception {
		Phone.press(Phone.SELECT);
		// The right soft key opens the pop-up on the preview, and DOWN moves to its 主菜单.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		return Phone.waitFor("currentScreen", 7, 50);
	}

	/** Player's menu: the player's own record row. */
	static int[] profile() throws Exception {
		// Row 0 is the player's own; its index 0 is the player's number.
		return ((int[][]) Phone.get("playerRecord"))[0];
	}

	/** Writes "Tennis1" (record 1) as saveGame does: the 11 profile values, the court, the player's number. */
	static void save(int[] profile) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < profile.length; i++) {
			out.writeInt(profile[i]);
		}
		// After the 11 values come the court, 1, and the player's number again, taken from
		// profile[0].
		out.writeInt(1);
		out.writeInt(profile[0]);
		RecordStore store = RecordStore.openRecordStore("Tennis1", true);
		// An empty store gets its first record; otherwise record 1 is overwritten, so saves never
		// add a second record.
		if (store.getNumRecords() == 0) {
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
		} else {
			store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		}
		store.closeRecordStore();
	}

	/** The saved profile, or null without a record. */
	static int[] saved() throws Exception {
		RecordStore store = RecordStore.openRecordStore("Tennis1", true);
		byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
		store.closeRecordStore();
		if (data == null) {
			return null;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// Only the first 11 ints are read; the court and number after them are ignored.
		int[] profile = new int[11];
		for (int i = 0; i < profile.length; i++) {
			profile[i] = in.readInt();
		}
		return profile;
	}
}
