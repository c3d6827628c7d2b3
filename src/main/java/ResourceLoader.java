/*
 * Loads shared sprites, the bitmap font and sound players into static arrays through loadAll,
 * hands them out by index and frees them in release. Images come from /spr, font sheets from /font
 * and sounds from /sound on the class path. Loading errors are printed rather than thrown, so some
 * array entries can stay null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class ResourceLoader {
	/* Settings and vars */
	private static Sprite[] sprites = new Sprite[4];
	private static BitmapFont[] fonts = new BitmapFont[1];
	private static Player[] players = new Player[4];
	/* Resource loading */
	public void loadAll() {
		try {
			loadImages();
			loadSounds();
		}
		catch (Exception e) {
			System.out.println("loadAllResources failure..."+e.getMessage());
		}
	}
	public static String langPath(String lang) {
		return new StringBuffer("/lang/").append(lang).toString();
	}
	public static Image readImage(String path) throws IOException {
		return Image.createImage(new StringBuffer("/spr/").append(path).append(".png").toString());
	}
	public static Image readFontImage(String fng) throws IOException {
		return Image.createImage(new StringBuffer("/font/").append(fng).append(".png").toString());
	}
	public static Sprite createSprite(String fileName, int cols, int rows) {
		return new Sprite(fileName, cols, rows);
	}
	public static Image loadImage(String fileName) {
		// The image is kept in IntroScreen.lastImage; when reading fails the image loaded before is
		// returned.
		try {IntroScreen.lastImage=readImage(fileName);}
		catch (IOException io) {io.printStackTrace();}
		return IntroScreen.lastImage;
	}
	private void loadImages() {
		sprites[0]=createSprite("tiles", 5, 3);
		sprites[1]=createSprite("mark", 5, 1);
		fonts[0]=createFont("big");
	}
	private void loadSounds() {
		// A loop count of -1 repeats the intro music without end; the other sounds play once.
		players[0]=createPlayer("intro.mid", "audio/midi", -1);
		players[1]=createPlayer("winner.mid", "audio/midi", 1);
		players[2]=createPlayer("looser.mid", "audio/midi", 1);
		players[3]=createPlayer("click.mid", "audio/midi", 1);
	}
	public Player createPlayer(String fileName, String type, int loops) {
		Player player = null;
		try {
			// Realizing and prefetching at load time shortens the delay when a sound is started
			// later; volume is set to the maximum 100.
			player = Manager.createPlayer(getClass().getResourceAsStream("/sound/"+fileName), type);
			player.realize();
			player.prefetch();
			player.setLoopCount(loops);
			VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
			control.setLevel(100);
		}
		catch (Exception e) {e.printStackTrace();}
		return player;
	}
	private static BitmapFont createFont(String filename) {
		BitmapFont fontObject = new BitmapFont();
		// The name is compared by reference, so the branches are taken only for the same string
		// objects as these literals; otherwise an empty font is returned.
		if (filename=="big") {
			int[] widths = {3,5,1,1,1,1,1,1,1,1,5,4,5,3,5,6,4,6,6,6,6,6,6,6,6,3,3,1,5,1,6,1,7,7,6,6,6,6,7,6,3,6,7,6,8,7,7,6,8,6,6,7,6,7,7,7,7,6};
			int[] rusWidths = {7,7,7,6,7,6,7,6,7,7,7,6,8,6,7,6,6,6,7,7,7,7,7,6,7,8,7,7,6,6,8,6};
			try {
				// One width per character in the code range given, for a Latin sheet and a
				// Cyrillic capital sheet.
				fontObject.add(new GlyphSet(readFontImage("en/font_big"), widths, 33, 90, 6, 10));
				fontObject.add(new GlyphSet(readFontImage("ru/font_big"), rusWidths, '\u0410', '\u042F', 4, 8));
			}
			catch (IOException io) {io.printStackTrace();}
		}
		else if (filename=="small") {
			int[] widths = {2,4,4,4,4,4,2,3,3,4,4,2,3,2,4,4,4,4,4,4,4,4,4,4,4,3,3,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4};
			int[] rusWidths = {4,4,4,4,6,4,6,4,5,5,4,5,6,4,4,4,4,4,4,4,6,4,5,4,6,6,5,5,4,4,6,4};
			try {
				fontObject.add(new GlyphSet(readFontImage("en/font_small"), widths, 33, 90, 2, 29));
				fontObject.add(new GlyphSet(readFontImage("ru/font_small"), rusWidths, '\u0410', '\u042F', 2, 16));
			}
			catch (IOException io) {io.printStackTrace();}
		}
		return fontObject;
	}
	/* Getters */
	public static Sprite getSprite(int id) {
		// Each call returns a new Sprite sharing the loaded image, so frame and state indices stay
		// per caller.
		return sprites[id].copy();
	}
	public static BitmapFont getFont(int id) {
		return fonts[id];
	}
	public static Player getPlayer(int id) {
		return players[id];
	}
	/* Finally */
	public static void release() {
		int i;
		for (i=0;i<4;i++) {sprites[i]=null;}
		fonts[0]=null;
		// Every player slot is closed and cleared; exceptions, including those from null entries,
		// are ignored.
		for (i=0;i<4;i++) {try {players[i].close();} catch (Exception e) {} players[i]=null;}
	}
}
