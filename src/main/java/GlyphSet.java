import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of equal cells: the glyph for ch sits in cell ch - first, counted row by row.
 */
public class GlyphSet {
	/* Variables */
	private Image sheet;
	private int[] widths;
	private int first, last, columns;
	public int cellWidth, cellHeight;
	/* Constructs */
	public GlyphSet(Image sheet, int[] widths, int first, int last, int columns, int rows) {
		this.sheet = sheet;
		this.widths = widths;
		this.first = first;
		this.last = last;
		this.columns = columns;
		// Integer division: a 100-pixel-wide sheet in 16 columns gives 6-pixel cells, and the 4
		// pixels left over are never drawn.
		cellWidth = sheet.getWidth() / columns;
		cellHeight = sheet.getHeight() / rows;
	}
	/* Public methods */
	public boolean holds(char ch) {
		return ch >= first && ch <= last;
	}
	public int charWidth(char ch) {
		return widths[ch - first];
	}
	public void drawChar(Graphics g, char ch, int x, int y) {
		int index = ch - first;
		// Index 17 in 16 columns reads column 1, row 1. The drawn width is capped at the cell so a
		// larger widths entry can't reach the next cell.
		g.drawRegion(sheet, (index % columns) * cellWidth, (index / columns) * cellHeight, Math.min(charWidth(ch), cellWidth), cellHeight,
				javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
