import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: starts GameMIDlet once per test JVM in MicroEmulator's headless host (RMS in memory)
 * and drives the shown screen with keys and taps, as the host does.
 */
public class GameHost {
	/**
	 * Kept for the whole JVM: every test shares this MIDlet, its screens and whatever it has
	 * written to the stores.
	 */
	static GameMIDlet midlet;

	static GameMIDlet start() throws Exception {
		if (midlet == null) {
			// With the system class loader the tests see the same static fields the MIDlet uses,
			// such as Drawable.phase and LevelSession.tiles.
			Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
			waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			waitFor(() -> current() instanceof IntroScreen);
			// A key skips each of the two intro pictures.
			press(Canvas.KEY_NUM5);
			press(Canvas.KEY_NUM5);
			waitFor(() -> current() instanceof MainMenu);
		}
		return midlet;
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void press(int key) throws Exception {
		// keyPressed is protected on Canvas, so it is called by reflection on whatever screen is
		// shown, on the test thread.
		Method m = Canvas.class.getDeclaredMethod("keyPressed", int.class);
		m.setAccessible(true);
		m.invoke(current(), key);
	}

	static void tap(int x, int y) throws Exception {
		Method m = Canvas.class.getDeclaredMethod("pointerPressed", int.class, int.class);
		m.setAccessible(true);
		m.invoke(current(), x, y);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls every 20 ms and fails the test after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in 10 s");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the display shows a screen of this class (setCurrent is carried out by the host later). */
	static void expect(Class screen) throws Exception {
		waitFor(() -> screen.isInstance(current()));
	}

	/** From the main menu, moves the selection down to the item with this label and opens it. */
	static void open(String label) throws Exception {
		MainMenu menu = (MainMenu) current();
		// Bounded by the item count, so a label that isn't there stops after one pass and opens
		// whatever is selected.
		for (int i = 0; i < menu.items.size() && !menu.getItem(menu.getSelectedIndex()).equals(label); i++) {
			press(Canvas.KEY_NUM8);
		}
		press(Canvas.KEY_NUM5);
		waitFor(() -> current() != menu);
	}

	/** Presses a key that leaves the shown screen and waits for the next screen, of this class. */
	static void leave(int key, Class next) throws Exception {
		Displayable shown = current();
		press(key);
		// Both checks are needed: the next screen can be of the same class as the one left.
		waitFor(() -> current() != shown && next.isInstance(current()));
	}

	/** A private field of the game's own code, read for what no screen shows. */
	static Field field(Object target, String name) {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		// Walks up the superclasses; a name found nowhere ends when getSuperclass returns null and
		// getDeclaredField is called on it.
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	static Object get(Object target, String name) {
		try {
			// A Class target means a static field, which is read with a null receiver.
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static void release(int key) throws Exception {
		Method m = Canvas.class.getDeclaredMethod("keyReleased", int.class);
		m.setAccessible(true);
		m.invoke(current(), key);
	}

	static int pixel(Canvas canvas, int x, int y) throws Exception {
		// Paints into a fresh image the size of the canvas; the alpha byte is masked off so
		// results compare as 0xRRGGBB.
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Method m = Canvas.class.getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class);
		m.setAccessible(true);
		m.invoke(canvas, image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** The index of the track that MusicPlayer last queued or started, or -1. */
	static int queuedTrack() {
		Object thread = get(MusicPlayer.class, "player");
		if (thread == null) {
			return -1;
		}
		// A queued player counts before the one playing, since it is the one that plays next.
		Object player = get(thread, "nextPlayer");
		if (player == null) {
			player = get(thread, "currentPlayer");
		}
		// Only players 0 to 3 are compared, by identity.
		for (int i = 0; i < 4; i++) {
			if (ResourceLoader.getPlayer(i) == player) {
				return i;
			}
		}
		return -1;
	}

	/* The game canvas */

	static Drawable game() {
		return (Drawable) current();
	}

	/** Starts a level as Load game does and dismisses its message, so play begins. */
	static Drawable play(int level) throws Exception {
		midlet.startLevel(level);
		waitFor(() -> Drawable.phase == 4 && game().controller.state == LevelFlow.LEVEL_STARTED);
		// KEY_NUM0 dismisses the level message.
		press(Canvas.KEY_NUM0);
		waitFor(() -> Drawable.phase == 1);
		return game();
	}

	static int face(int col, int row) {
		// Each tile keeps its face in the low five bits and its state in the three above; state 0
		// is covered and state 6 is what leaveOnePair sets.
		return LevelSession.tiles[row][col] & 0x1f;
	}

	static int state(int col, int row) {
		return (LevelSession.tiles[row][col] & 0xe0) >> 5;
	}

	/** Two covered cells {col, row, col, row} whose faces are equal, or differ. */
	static int[] findPair(boolean equal) {
		// The board is 6 columns by 7 rows, 42 cells; cell 13 is column 1, row 2. Returns null
		// when no such pair is covered.
		for (int a = 0; a < 42; a++) {
			for (int b = a + 1; b < 42; b++) {
				if (state(a % 6, a / 6) == 0 && state(b % 6, b / 6) == 0
						&& (face(a % 6, a / 6) == face(b % 6, b / 6)) == equal) {
					return new int[] {a % 6, a / 6, b % 6, b / 6};
				}
			}
		}
		return null;
	}

	static void tapTile(int col, int row) throws Exception {
		// The +10 lands inside the tile rather than on its top-left corner.
		tap(LevelSession.columnX(col) + 10, LevelSession.rowY(row) + 10);
	}

	/** Taps both tiles and waits until the flow takes input again or the game ends. */
	static void turn(int[] pair) throws Exception {
		tapTile(pair[0], pair[1]);
		// The first pick must be taken before the second tap, or the second tap could arrive too
		// early to count.
		waitFor(() -> Drawable.phase == 2);
		tapTile(pair[2], pair[3]);
		waitFor(() -> (game().controller.state == LevelFlow.PLAYING && Drawable.phase != 0) || Drawable.gameOver);
	}

	/** Takes every pair off the board but one, as if they had been cleared. */
	static int[] leaveOnePair(Drawable d) {
		int[] last = findPair(true);
		for (int i = 0; i < 42; i++) {
			if (!(i % 6 == last[0] && i / 6 == last[1]) && !(i % 6 == last[2] && i / 6 == last[3])) {
				// The OR assumes covered tiles, whose state bits are 0; a tile in any other state
				// would not end up in state 6.
				LevelSession.tiles[i / 6][i % 6] |= 0x6 << 5;
			}
		}
		// Kept in step with the board: only the remaining pair's two tiles are left.
		d.field.tilesLeft = 2;
		return last;
	}
}
