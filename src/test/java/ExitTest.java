/*
 * Checks shutdown twice. The first test starts a level, leaves for the main menu with -6 and
 * presses -6 again there, then expects the game loop thread dead, the game cleared and cached
 * player and font slots empty. The second builds an AudioPlayerThread over proxy players whose
 * stop blocks on a latch, queues a second player and calls shutdown while a stop is held, then
 * opens the latch and expects the player thread to end.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;

import javax.microedition.media.Player;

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
		// -6 leaves the game for the menu; on the menu the same key ends the MIDlet, seen as the
		// host's current MIDlet changing.
		GameHost.leave(-6, MainMenu.class);
		GameHost.press(-6);
		GameHost.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertFalse(loop.isAlive());
		assertNull(midlet.game);
		assertNull(ResourceLoader.getPlayer(0));
		assertNull(ResourceLoader.getFont(0));
	}

	@Test(timeout = 20000)
	public void shutdownWhileSwitchingToAQueuedPlayerEndsThePlayerThread() throws Exception {
		CountDownLatch stopping = new CountDownLatch(1);
		// a player that is playing and whose stop takes until the latch opens
		InvocationHandler playing = (proxy, method, args) -> {
			if (method.getName().equals("stop")) {
				stopping.await();
			}
			if (method.getName().equals("getState")) {
				return Player.STARTED;
			}
			// Long results get 0 because a null cannot be unboxed to a primitive long; every other
			// call returns null.
			return method.getReturnType() == long.class ? Long.valueOf(0) : null;
		};
		Class[] type = {Player.class};
		AudioPlayerThread audio = new AudioPlayerThread((Player) Proxy.newProxyInstance(Player.class.getClassLoader(), type, playing));
		// Each sleep gives the player thread time to take up the previous step before the next
		// one.
		Thread.sleep(200);
		audio.queue((Player) Proxy.newProxyInstance(Player.class.getClassLoader(), type, playing));
		Thread.sleep(200);
		// Shutdown runs on its own daemon thread because it can block inside stop until the latch
		// opens.
		Thread shutdown = new Thread(audio::shutdown);
		shutdown.setDaemon(true);
		shutdown.start();
		Thread.sleep(200);
		// Opening the latch only after shutdown has begun tests the case where shutdown and the
		// switch to the queued player overlap.
		stopping.countDown();
		audio.getThread().join(5000);
		assertFalse(audio.getThread().isAlive());
	}
}
