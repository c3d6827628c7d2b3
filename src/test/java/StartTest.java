/*
 * Checks that the host reaches the main menu with its six items, Exit and Select soft keys, and
 * track 0 queued.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {
	@Test
	public void hostStartsTheMidletIntoTheMainMenu() throws Exception {
		GameHost.start();
		MainMenu menu = (MainMenu) GameHost.current();
		assertEquals(Arrays.asList("New game", "Load game", "High scores", "Settings", "Instructions", "About"), menu.items);
		assertEquals("Exit", menu.leftCommand.getLabel());
		assertEquals("Select", menu.rightCommand.getLabel());
		assertEquals(0, GameHost.queuedTrack());
	}
}
