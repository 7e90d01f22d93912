import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

	@Test
	public void midletMakesGameCanvasCurrent() throws Exception {
		Phone.start();
		assertNotNull("GameCanvas is the current Displayable", Phone.game());
	}
}
