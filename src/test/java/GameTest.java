/*
 * Plays the tile-matching game end to end through the headless host, starting each test at the
 * main menu with sound on and a best of 55 moves for levels 1 and 9. A test starts or deals a
 * level, taps or keys tiles, and then reads the 6 by 7 board in LevelSession.tiles, the moves
 * panel, screen pixels, queued music and the stores. Drawable.phase and the flow state change
 * asynchronously, so checks poll them. Phase 4 shows a message, phase 1 waits for a first tile,
 * and phase 2 has one tile up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class GameTest {
	/** The placeholder bitmap font's one colour. */
	private static final int FONT = 0x202020;
	private GameMIDlet midlet;

	@Before
	public void host() throws Exception {
		midlet = GameHost.start();
		SaveStore.setSoundOn(true);
		// A 1-move clear beats 55, so it counts as a new best unless a test lowers the stored
		// score first.
		HighScoreStore.setScore(1, 55);
		HighScoreStore.setScore(9, 55);
	}

	/**
	 * The toolbar keeps its text in a private field, read here because the panel only draws it.
	 */
	private static String panel(Drawable d) throws Exception {
		return (String) GameHost.get(d.toolbar, "text");
	}

	private static int[][] board() {
		// Rows are cloned because leaveOnePair and the game change LevelSession.tiles in place,
		// and a snapshot must not follow them.
		int[][] copy = new int[7][];
		for (int r = 0; r < 7; r++) {
			copy[r] = LevelSession.tiles[r].clone();
		}
		return copy;
	}

	/** Clears a level with its one last pair and presses a key to go on. */
	private static Drawable clearAndGoOn(int level) throws Exception {
		Drawable d = GameHost.play(level);
		// The last pair taken in one turn clears the level in 1 move, and key 5 dismisses the
		// message that follows.
		GameHost.turn(GameHost.leaveOnePair(d));
		GameHost.press(Canvas.KEY_NUM5);
		return d;
	}

	/** The colour at the top left of a bitmap-font text that the game centres above the panel, linesUp lines higher. */
	private static int textPixel(Drawable d, String text, int linesUp) throws Exception {
		// x centres the text across the screen, and y centres it in the area above the panel, then
		// raises it by linesUp text heights. With height 10 and linesUp 1, the point is 10 pixels
		// above the centred line.
		int height = Drawable.font.getTextHeight(text);
		return GameHost.pixel(d, MathUtil.center(Drawable.screenWidth, Drawable.font.getTextWidth(text)),
				MathUtil.center(Drawable.screenHeight - MovesPanel.panelHeight, height) - linesUp * height);
	}

	private static void waitCursor(Hero cursor) throws Exception {
		// The sleep lets a move begin before moving is polled; otherwise the wait could pass
		// before the cursor has started.
		Thread.sleep(100);
		GameHost.waitFor(() -> !cursor.moving);
	}

	@Test
	public void newGameDealsLevelOneUnderAMovesPanel() throws Exception {
		midlet.showMainMenu();
		GameHost.expect(MainMenu.class);
		GameHost.open("New game");
		Drawable d = GameHost.game();
		// New game comes to rest with the level message shown, before any key.
		GameHost.waitFor(() -> Drawable.phase == 4 && d.controller.state == LevelFlow.LEVEL_STARTED);
		assertEquals(1, LevelFlow.level);
		assertEquals(FONT, textPixel(d, "LEVEL 1", 0));
		assertEquals("MOVES: 0/55", panel(d));
		// A fresh deal leaves every one of the 42 cells covered.
		for (int i = 0; i < 42; i++) {
			assertEquals(0, GameHost.state(i % 6, i / 6));
		}
		// the panel is as high as its label, so the board stands inside the screen above it
		assertEquals(Drawable.font.getTextHeight("MOVES") + 2, MovesPanel.panelHeight);
		assertTrue(LevelSession.rowY(0) >= 0);
		// rowY(7) is the bottom edge of the last row (rows 0 to 6), which must stay above the
		// panel.
		assertTrue(LevelSession.rowY(7) + MovesPanel.panelHeight <= Drawable.screenHeight);
		int[][] first = board();
		GameHost.press(Canvas.KEY_NUM0);
		GameHost.waitFor(() -> Drawable.phase == 1 && d.controller.state == LevelFlow.PLAYING);
		// Starting level 1 again deals anew, so the board no longer equals the snapshot.
		GameHost.play(1);
		assertFalse(Arrays.deepEquals(first, board()));
	}

	@Test
	public void cursorMovesOneCellWrapsAtTheEdgesAndRepeatsWhileHeld() throws Exception {
		Hero cursor = GameHost.play(1).cursor;
		// The cursor starts at col 0, row 0. Key 4 wraps it to col 5, key 2 to row 6, Right back
		// to col 0, and key 8 back to row 0.
		GameHost.press(Canvas.KEY_NUM4);
		waitCursor(cursor);
		assertEquals(5, cursor.col);
		GameHost.press(Canvas.KEY_NUM2);
		waitCursor(cursor);
		assertEquals(6, cursor.row);
		GameHost.press(GameHost.game().getKeyCode(Canvas.RIGHT));
		waitCursor(cursor);
		assertEquals(0, cursor.col);
		GameHost.press(Canvas.KEY_NUM8);
		waitCursor(cursor);
		assertEquals(0, cursor.row);
		assertEquals(0, cursor.col);
		GameHost.press(Canvas.KEY_NUM6);
		// Holding key 6 for 900 ms repeats the move, so the cursor passes col 1 before the
		// release.
		Thread.sleep(900);
		GameHost.release(Canvas.KEY_NUM6);
		waitCursor(cursor);
		assertTrue(cursor.col >= 2);
		assertEquals(0, cursor.row);
		// a cursor made at another start cell is drawn on that cell
		Image image = Image.createImage(Drawable.screenWidth, Drawable.screenHeight);
		new Hero(GameHost.game(), 2, 3).draw(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, LevelSession.columnX(2) + 3, LevelSession.rowY(3) + 3, 1, 1);
		assertEquals(0xc03030, rgb[0] & 0xffffff);
	}

	@Test
	public void equalFacesGoAndDifferentFacesTurnBack() throws Exception {
		Drawable d = GameHost.play(1);
		int[] pair = GameHost.findPair(true);
		GameHost.tapTile(pair[0], pair[1]);
		// A tap also moves the cursor onto the tapped tile.
		assertEquals(pair[0], d.cursor.col);
		assertEquals(pair[1], d.cursor.row);
		GameHost.waitFor(() -> Drawable.phase == 2);
		// a tile already face up can't be picked again
		GameHost.tapTile(pair[0], pair[1]);
		assertEquals(2, Drawable.phase);
		GameHost.tapTile(pair[2], pair[3]);
		// A matching pair stops input to show the pair, and key 5 moves the flow on to state 5 at
		// once.
		GameHost.waitFor(() -> Drawable.phase == 4 && d.controller.state == LevelFlow.SHOW_PAIR);
		GameHost.press(Canvas.KEY_NUM5);
		assertEquals(5, d.controller.state);
		GameHost.waitFor(() -> Drawable.phase == 1);
		assertEquals(6, GameHost.state(pair[0], pair[1]));
		assertEquals(6, GameHost.state(pair[2], pair[3]));
		// 42 tiles less the matched two leaves 40.
		assertEquals(40, d.field.tilesLeft);
		GameHost.tapTile(pair[0], pair[1]);
		// A tap on a cleared tile is ignored, so phase stays 1.
		assertEquals(1, Drawable.phase);

		int[] miss = GameHost.findPair(false);
		GameHost.turn(miss);
		assertEquals(0, GameHost.state(miss[0], miss[1]));
		assertEquals(0, GameHost.state(miss[2], miss[3]));
		assertEquals(40, d.field.tilesLeft);
		// The match and the miss each count as one move, 2 of level 1's 55.
		assertEquals("MOVES: 2/55", panel(d));
	}

	@Test
	public void aClearedLevelWithANewBestAsksForTheNameThenDealsTheNext() throws Exception {
		Drawable d = GameHost.play(1);
		GameHost.turn(GameHost.leaveOnePair(d));
		// Clearing the last pair hides the cursor and shows a message.
		assertTrue(Drawable.cursorHidden);
		assertEquals(4, Drawable.phase);
		GameHost.leave(Canvas.KEY_NUM5, HighScoreForm.class);
		assertEquals(1, GameHost.queuedTrack());
		HighScoreForm form = (HighScoreForm) GameHost.current();
		assertTrue(((StringItem) form.get(0)).getText().endsWith("\n   1"));
		TextField name = (TextField) form.get(1);
		assertEquals("Master", name.getString());
		assertEquals(8, name.getMaxSize());
		name.setString("Ann");
		// The form is driven by calling commandAction directly with a Save command.
		form.commandAction(new Command("Save", Command.CANCEL, 1), form);
		GameHost.expect(Drawable.class);
		assertSame(d, GameHost.current());
		assertEquals(1, HighScoreStore.getScore(1));
		assertEquals("Ann", HighScoreStore.getName(1));
		GameHost.waitFor(() -> Drawable.phase == 4 && d.controller.state == LevelFlow.LEVEL_STARTED);
		assertEquals(2, LevelFlow.level);
		// The limit drops by 2 each level: 55 for level 1, 53 for level 2, and 55 - 2 * 8 = 39 for
		// level 9.
		assertEquals("MOVES: 0/53", panel(d));
		assertEquals(2, SaveStore.getLevelNumber());
		assertEquals(0, GameHost.state(0, 0));
		// The next level puts the cursor back at col 0, row 0.
		assertEquals(0, d.cursor.col + d.cursor.row);
		midlet.showHighScores();
		GameHost.expect(TextScreen.class);
		assertTrue(((String) ((TextScreen) GameHost.current()).items.elementAt(0)).startsWith("Level 1:\n   1 Ann"));
	}

	@Test
	public void aClearedLevelWithoutANewBestGoesStraightOn() throws Exception {
		HighScoreStore.setScore(1, 1);
		Drawable d = clearAndGoOn(1);
		GameHost.waitFor(() -> Drawable.phase == 4 && d.controller.state == LevelFlow.LEVEL_STARTED);
		assertSame(d, GameHost.current());
		assertEquals(2, LevelFlow.level);
	}

	@Test
	public void reachingTheLimitWithPairsLeftLosesAndTheMenuLosesContinue() throws Exception {
		Drawable d = GameHost.play(1);
		// With moves at 54, the miss becomes the 55th move and reaches the limit with pairs left,
		// so the game is lost (state 8).
		GameHost.field(d.controller, "moves").setInt(d.controller, 54);
		GameHost.turn(GameHost.findPair(false));
		assertTrue(Drawable.gameOver);
		assertEquals(8, d.controller.state);
		// The two lines are centred one above the other, with YOU LOSE one text height above GAME
		// OVER.
		assertEquals(FONT, textPixel(d, "YOU LOSE", 1));
		assertEquals(FONT, textPixel(d, "GAME OVER", 0));
		GameHost.waitFor(() -> GameHost.queuedTrack() == 2);
		GameHost.leave(Canvas.KEY_NUM5, MainMenu.class);
		MainMenu menu = (MainMenu) GameHost.current();
		assertFalse(menu.items.contains("Continue"));
		// After a lost game, the menu's corner pixel is 0x407040, unlike the 0x685040 seen behind
		// the paused menu.
		assertEquals(0x407040, GameHost.pixel(menu, 2, 2));
	}

	@Test
	public void theLastMoveWinsOnlyWhenItTakesTheLastPair() throws Exception {
		Drawable d = GameHost.play(9);
		assertEquals("MOVES: 0/39", panel(d));
		// Move 39 is level 9's last. A matching pair that is not the last still ends the game,
		// while the last pair wins.
		GameHost.field(d.controller, "moves").setInt(d.controller, 38);
		GameHost.turn(GameHost.findPair(true));
		assertTrue(Drawable.gameOver);

		d = GameHost.play(9);
		GameHost.field(d.controller, "moves").setInt(d.controller, 38);
		GameHost.turn(GameHost.leaveOnePair(d));
		assertFalse(Drawable.gameOver);
		assertTrue(Drawable.cursorHidden);
	}

	@Test
	public void pauseShowsTheBoardBehindTheMenuAndContinueResumesIt() throws Exception {
		Drawable d = GameHost.play(1);
		GameHost.turn(GameHost.findPair(false));
		// The expected column is one to the right, wrapped by 6.
		int col = (d.cursor.col + 1) % 6;
		GameHost.press(Canvas.KEY_NUM6);
		waitCursor(d.cursor);
		// -7 also takes the game to the menu, which offers Continue selected.
		GameHost.leave(-7, MainMenu.class);
		MainMenu menu = (MainMenu) GameHost.current();
		assertEquals("Continue", menu.getItem(menu.getSelectedIndex()));
		assertEquals(0x685040, GameHost.pixel(menu, 2, 2));
		GameHost.leave(Canvas.KEY_NUM5, Drawable.class);
		assertSame(d, GameHost.current());
		assertEquals(col, d.cursor.col);
		assertEquals("MOVES: 1/55", panel(d));
		assertEquals(1, Drawable.phase);
	}

	@Test
	public void clearingLevelNineEndsTheGame() throws Exception {
		// A 1-move clear against a best of 1 is not a new best, so no name is asked.
		HighScoreStore.setScore(9, 1);
		Drawable d = clearAndGoOn(9);
		GameHost.waitFor(() -> Drawable.gameOver);
		assertSame(d, GameHost.current());
		GameHost.leave(Canvas.KEY_NUM5, MainMenu.class);
		assertFalse(((MainMenu) GameHost.current()).items.contains("Continue"));
	}

	@Test
	public void tilesClickOnlyWhileSoundIsOn() throws Exception {
		Drawable d = GameHost.play(1);
		int[] miss = GameHost.findPair(false);
		GameHost.tapTile(miss[0], miss[1]);
		GameHost.waitFor(() -> Drawable.phase == 2);
		// Turning a tile with sound on queues track 3.
		assertEquals(3, GameHost.queuedTrack());
		// the losing tune, stopped, leaves nothing playing that a click would have to outrank
		MusicPlayer.playLoser();
		GameHost.waitFor(() -> ResourceLoader.getPlayer(2).getState() == Player.STARTED);
		MusicPlayer.stopPlayback();
		GameHost.waitFor(() -> ResourceLoader.getPlayer(2).getState() != Player.STARTED);
		SaveStore.setSoundOn(false);
		GameHost.tapTile(miss[2], miss[3]);
		GameHost.waitFor(() -> Drawable.phase == 4);
		// With sound off, the second tap queues nothing, so the stopped track 2 stays reported.
		assertEquals(2, GameHost.queuedTrack());
		SaveStore.setSoundOn(true);
		GameHost.waitFor(() -> Drawable.phase == 1);
		// With sound back on, track 3 is queued again by the time the missed tiles turn back.
		assertEquals(3, GameHost.queuedTrack());
	}

	@Test
	public void eachLevelGroupDealsPairsOfItsOwnFaces() throws Exception {
		int[] levels = {1, 4, 7};
		for (int n = 0; n < levels.length; n++) {
			GameHost.play(levels[n]);
			int[] count = new int[32];
			for (int i = 0; i < 42; i++) {
				assertEquals(0, GameHost.state(i % 6, i / 6));
				count[GameHost.face(i % 6, i / 6)]++;
			}
			// Group n uses faces 1 to 10 + 2n: level 1 uses faces 1 to 10, level 4 uses 1 to 12
			// and level 7 uses 1 to 14. Each used face appears an even number of times, and none
			// above the range appears.
			int faces = 11 + 2 * n;
			for (int f = 0; f < 32; f++) {
				assertEquals(0, count[f] % 2);
				assertEquals(f > 0 && f < faces, f > 0 && count[f] > 0);
			}
			assertEquals(0, count[faces]);
		}
	}
}
