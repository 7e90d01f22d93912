/** The cup as a player drives it: a match lost, and the table read by slot. */
class Cup {

	/**
	 * The player serves with 5 and never hits back, and 5 skips each banner, until the match ends;
	 * then the settlement has a few frames to run.
	 */
	static void loseMatch() throws Exception {
		Phone.waitFor("gameState", 5, 50);
		for (int i = 0; i < 5000 && Phone.num("gameState") == 5; i++) {
			int point = Phone.num("cooldown");
			if (point == 0 && Phone.num("activeIndex") == 0 || point >= 4 && point <= 7) {
				Phone.press(Phone.KEY_NUM5);
			} else {
				Phone.frames(1);
			}
		}
		Phone.frames(3);
	}

	/** The row of the table that holds the given slot. */
	static int[] slot(int slot) throws Exception {
		for (int[] row : (int[][]) Phone.get("players")) {
			if (row[1] == slot) {
				return row;
			}
		}
		return null;
	}
}
