/*
 * Continues a saved profile with 120 pool points and 98 at index 3, and checks that right spends
 * up to 99 and left returns the point.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeaguePoolPointsTest {

	@Test
	public void aSavedPoolOfThreeDigitsIsShownAndSpentUpToNinetyNine() throws Exception {
		League.toModeMenu();
		// A master-league player who saved 120 unspent points (a perfect season there gives 50).
		League.save(new int[] {4, 4, 8, 98, 90, 90, 120, 99, 40, 4, 40});
		assertTrue("继续 opens the player's menu", League.continueCareer());
		Phone.press(Phone.RIGHT);
		assertArrayEquals("right spends a pool point", new int[] {99, 119}, attributeAndPool());
		Phone.press(Phone.RIGHT);
		assertArrayEquals("not above 99", new int[] {99, 119}, attributeAndPool());
		Phone.press(Phone.LEFT);
		assertArrayEquals("left takes it back", new int[] {98, 120}, attributeAndPool());
	}

	/**
	 * Index 3 is the value the arrows change, and index 6 is the pool of points.
	 */
	private static int[] attributeAndPool() throws Exception {
		return new int[] {League.profile()[3], League.profile()[6]};
	}
}
