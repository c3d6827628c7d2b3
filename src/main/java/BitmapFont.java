/*
 * Measures and draws text by giving each character to the first added glyph set that holds it, so
 * a set added earlier wins where ranges overlap. Width sums per-character widths, and drawText
 * advances x by the same amounts, so drawn text spans exactly getTextWidth.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text drawn from one or more glyph sets. A character that no set holds advances without drawing.
 */
public class BitmapFont {
	/* Settings */
	private static final int SPACE_WIDTH = 4;
	/* Variables */
	private Vector sets = new Vector();
	/* Public methods */
	public void add(GlyphSet set) {
		sets.addElement(set);
	}
	private GlyphSet setFor(char ch) {
		for (int i = 0; i < sets.size(); i++) {
			GlyphSet set = (GlyphSet) sets.elementAt(i);
			if (set.holds(ch)) {return set;}
		}
		return null;
	}
	public int getTextWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			GlyphSet set = setFor(text.charAt(i));
			// A character no set holds counts SPACE_WIDTH, matching the advance in drawText.
			width += set == null ? SPACE_WIDTH : set.charWidth(text.charAt(i));
		}
		return width;
	}
	public int getTextHeight(String text) {
		int height = 0;
		for (int i = 0; i < text.length(); i++) {
			GlyphSet set = setFor(text.charAt(i));
			// Characters without a set add no height, so text made only of them measures 0.
			if (set != null && set.cellHeight > height) {height = set.cellHeight;}
		}
		return height;
	}
	public void drawText(Graphics g, int x, int y, String text) {
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			GlyphSet set = setFor(ch);
			if (set == null) {
				x += SPACE_WIDTH;
			} else {
				set.drawChar(g, ch, x, y);
				x += set.charWidth(ch);
			}
		}
	}
}
