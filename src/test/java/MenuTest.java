/*
 * Drives the menu screens from the main menu. It covers key and tap selection with wrap-around and
 * scrolling, and the high score, settings, instructions, about and load game screens. It also
 * checks the Continue item shown after leaving a game. On the main menu, -7 runs Select; on the
 * other screens, -6 goes back to it. Rows are hit by tapping at a y worked out from the menu's
 * geometry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	private GameMIDlet midlet;

	@Before
	public void atTheMainMenu() throws Exception {
		midlet = GameHost.start();
		GameHost.expect(MainMenu.class);
	}

	private static String selected(MenuScreen menu) {
		return menu.getItem(menu.getSelectedIndex());
	}

	private static int rowY(MenuScreen menu, int row) {
		// The extra 2 pixels put the tap just inside the row's top edge. With itemHeight 20, row 3
		// is hit 62 pixels below listY + itemsTop.
		return menu.listY + menu.itemsTop + row * menu.itemHeight + 2;
	}

	@Test
	public void keysWrapAndOpenAndTapsSelectThenOpen() throws Exception {
		MainMenu menu = (MainMenu) GameHost.current();
		// From the first item, key 2 wraps up to the last item, About, and Down wraps back to
		// index 0.
		menu.selectedIndex = 0;
		GameHost.press(Canvas.KEY_NUM2);
		assertEquals("About", selected(menu));
		GameHost.press(menu.getKeyCode(Canvas.DOWN));
		assertEquals(0, menu.getSelectedIndex());
		GameHost.press(Canvas.KEY_NUM2);
		GameHost.leave(Canvas.KEY_NUM5, TextScreen.class);
		GameHost.leave(-6, MainMenu.class);

		int settings = menu.items.indexOf("Settings");
		// A first tap on an unselected row only selects it; a second tap on it opens it.
		GameHost.tap(60, rowY(menu, settings));
		assertEquals("Settings", selected(menu));
		assertEquals(menu, GameHost.current());
		GameHost.tap(60, rowY(menu, settings));
		GameHost.expect(SettingsScreen.class);
		GameHost.leave(-6, MainMenu.class);
		// a tap on the right soft-key corner runs Select
		GameHost.tap(BaseCanvas.screenWidth - 2, BaseCanvas.screenHeight - 2);
		GameHost.expect(SettingsScreen.class);
		GameHost.leave(-6, MainMenu.class);
		GameHost.leave(-7, SettingsScreen.class);
		GameHost.leave(-6, MainMenu.class);
		// the bottom edge of the last row is below the list
		int selectedBefore = menu.getSelectedIndex();
		// This y is the bottom edge of the last row, the first pixel past the list, so the
		// selection must not change.
		GameHost.tap(60, menu.listY + menu.itemsTop + menu.items.size() * menu.itemHeight);
		assertEquals(selectedBefore, menu.getSelectedIndex());
	}

	@Test
	public void highScoresListEachLevelsBest() throws Exception {
		HighScoreStore.setScore(4, 30);
		HighScoreStore.setName(4, "Ann");
		GameHost.open("High scores");
		TextScreen view = (TextScreen) GameHost.current();
		String text = (String) view.items.elementAt(0);
		// Each level is written as "Level n:", an indented score and name, and a blank line;
		// unchanged levels show the default 55 Master.
		assertTrue(text.startsWith("Level 1:\n   55 Master\n\n"));
		assertTrue(text.contains("Level 4:\n   30 Ann\n\n"));
		assertTrue(text.endsWith("Level 9:\n   55 Master\n\n"));
		GameHost.leave(-6, MainMenu.class);
	}

	@Test
	public void settingsFlipSoundAndStoreIt() throws Exception {
		GameHost.open("Settings");
		SettingsScreen settings = (SettingsScreen) GameHost.current();
		assertEquals("Sound  on", settings.getItem(0));
		// On this screen -7 flips sound. Off leaves player 0 prefetched, and key 5 flips it back
		// on and starts that player.
		GameHost.press(-7);
		assertEquals("Sound  off", settings.getItem(0));
		assertFalse(SaveStore.isSoundOn());
		assertEquals(Player.PREFETCHED, ResourceLoader.getPlayer(0).getState());
		// a screen made anew, as after a restart, shows the stored choice
		assertEquals("Sound  off", new SettingsScreen(midlet, GameMIDlet.lang).getItem(0));
		GameHost.press(Canvas.KEY_NUM5);
		assertEquals("Sound  on", settings.getItem(0));
		assertTrue(SaveStore.isSoundOn());
		GameHost.waitFor(() -> ResourceLoader.getPlayer(0).getState() == Player.STARTED);
		GameHost.leave(-6, MainMenu.class);
	}

	@Test(timeout = 20000)
	public void instructionsWrapAndScrollWithABar() throws Exception {
		GameHost.open("Instructions");
		TextScreen view = (TextScreen) GameHost.current();
		assertTrue(((String) view.items.elementAt(0)).startsWith(GameMIDlet.lang.get("instr_text") + "\n\n"));
		java.util.Vector lines = (java.util.Vector) GameHost.get(view, "lines");
		// More lines than fit means the text scrolls and the bar is drawn.
		assertTrue(lines.size() > view.visibleCount);
		for (int i = 0; i < lines.size(); i++) {
			String line = ((LineItem) lines.elementAt(i)).text.trim();
			assertTrue(line, view.itemFont.stringWidth(line) <= BaseCanvas.screenWidth - 11);
		}
		// At the top of the text, the bar's top pixel is blue. Once scrolled to the end it turns
		// yellow.
		int barX = BaseCanvas.screenWidth - 2, top = 24 + 2;
		assertEquals(0x0000ff, GameHost.pixel(view, barX, top));
		// Pressing more times than there are lines shows that scrolling stops at the last full
		// page instead of wrapping.
		for (int i = 0; i < lines.size() + 3; i++) {
			GameHost.press(Canvas.KEY_NUM8);
		}
		assertEquals(lines.size() - view.visibleCount, view.scrollOffset);
		assertEquals(0xffff00, GameHost.pixel(view, barX, top));
		for (int i = 0; i < lines.size() + 3; i++) {
			GameHost.press(Canvas.KEY_NUM2);
		}
		assertEquals(0, view.scrollOffset);
		GameHost.leave(-6, MainMenu.class);

		// a word wider than a line, first, after a space and after a line break, is cut where the line is full
		String word = "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String[] texts = {word + " end", "Some " + word + " end", "Line\n" + word};
		for (int t = 0; t < texts.length; t++) {
			TextScreen wide = new TextScreen(midlet, "Wide", texts[t], "Back");
			java.util.Vector wrapped = (java.util.Vector) GameHost.get(wide, "lines");
			StringBuffer joined = new StringBuffer();
			for (int i = 0; i < wrapped.size(); i++) {
				String line = ((LineItem) wrapped.elementAt(i)).text;
				assertTrue(line, line.length() > 0 && wide.itemFont.stringWidth(line.trim()) <= BaseCanvas.screenWidth - 10);
				joined.append(line);
			}
			// Joining the cut lines gives back the text without its line breaks, so wrapping drops
			// no characters and leaves each space on its line.
			assertEquals(texts[t].replace("\n", ""), joined.toString());
		}
	}

	@Test
	public void aboutShowsItsText() throws Exception {
		GameHost.open("About");
		TextScreen view = (TextScreen) GameHost.current();
		assertEquals("About", view.title);
		assertEquals(GameMIDlet.lang.get("about_text"), view.items.elementAt(0));
		GameHost.leave(-6, MainMenu.class);
	}

	@Test
	public void loadGameListsTheLevelsReachedAndStartsOne() throws Exception {
		SaveStore.storeLevelNumber(3);
		GameHost.open("Load game");
		// A stored level 3 lists levels 1 to 3.
		assertEquals(Arrays.asList("Level 1", "Level 2", "Level 3"), ((LevelSelectScreen) GameHost.current()).items);
		GameHost.leave(-6, MainMenu.class);
		GameHost.open("Load game");
		// Key 8 selects Level 2, and -7 starts it.
		GameHost.press(Canvas.KEY_NUM8);
		GameHost.leave(-7, Drawable.class);
		GameHost.waitFor(() -> Drawable.phase == 4);
		assertEquals(2, LevelFlow.level);
		GameHost.leave(-6, MainMenu.class);
	}

	@Test
	public void menuFromAGameShowsContinueSelected() throws Exception {
		GameHost.open("About");
		GameHost.leave(-6, MainMenu.class);
		midlet.startLevel(1);
		GameHost.expect(Drawable.class);
		GameHost.waitFor(() -> Drawable.phase == 4);
		// Leaving a game puts Continue at index 0 and selects it.
		GameHost.leave(-6, MainMenu.class);
		MainMenu menu = (MainMenu) GameHost.current();
		assertEquals("Continue", selected(menu));
		assertEquals(0, menu.getSelectedIndex());
	}

	@Test
	public void menuWrapScrollsAListLongerThanTheScreen() throws Exception {
		// Twenty extra items make the list longer than the visible rows.
		MainMenu menu = new MainMenu(midlet, GameMIDlet.lang);
		for (int i = 0; i < 20; i++) {
			menu.addItem("Item " + i, null);
		}
		int size = menu.items.size();
		assertTrue(menu.visibleCount < size);
		// Up from index 0 wraps to the last item and scrolls so it is the bottom visible row. Down
		// then wraps to 0 with offset 0. With visibleCount 5, five Downs select index 5 and scroll
		// by 1.
		menu.moveSelection(Canvas.UP);
		assertEquals(size - 1, menu.getSelectedIndex());
		assertEquals(size - menu.visibleCount, menu.scrollOffset);
		menu.moveSelection(Canvas.DOWN);
		assertEquals(0, menu.scrollOffset);
		for (int i = 0; i < menu.visibleCount; i++) {
			menu.moveSelection(Canvas.DOWN);
		}
		assertEquals(menu.visibleCount, menu.getSelectedIndex());
		assertEquals(1, menu.scrollOffset);
	}
}
