/** The cup's table read by slot. */
class Cup {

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
