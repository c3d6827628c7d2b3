import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitStopsTheGameReleasesAllAndEndsTheMidlet() throws Exception {
		GameMIDlet midlet = GameHost.start();
		midlet.startLevel(1);
		GameHost.expect(Drawable.class);
		GameHost.waitFor(() -> Drawable.phase == 4);
		Thread loop = GameHost.game().loopThread;
		GameHost.leave(-6, MainMenu.class);
		GameHost.press(-6);
		GameHost.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertFalse(loop.isAlive());
		assertNull(midlet.layout);
		assertNull(ResourceLoader.getPlayer(0));
		assertNull(ResourceLoader.getFont(0));
	}
}
