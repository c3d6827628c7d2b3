/*
 * Keeps a 6 by 7 board of paired tiles, each packed into one int of the shared tiles grid, and
 * draws it over a level background. The constructor shuffles 21 pairs and loads the images.
 * selectFirst and selectSecond flip cells and record them, and resolveSelection compares the pair
 * and starts their closing slide. Each call to animationsFinished advances both cells one step and
 * queues them with Drawable.queueRedraw. drawCell paints one cell from its state and slide offset,
 * clipped to the cell.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelSession {

	public static final int field_cols = 6;
	public static final int field_rows = 7;
	public static final int tile_width = 29;
	public static final int tile_height = 28;
	/**
	 * 174 = 6 columns of 29 and 196 = 7 rows of 28.
	 */
	public static final int field_width = 174;
	public static final int field_height = 196;

	public static int [][] tiles;
	/**
	 * A copy of the cell value with column and row packed above; 0 means none, and a set selection
	 * is never 0 because selecting sets state 1.
	 */
	private int firstSelection = 0;
	private int secondSelection = 0;
	
	public int tilesLeft;
	private int originX;
	private int originY;
	
	protected LevelFlow flow = null;
	public Image background = null;
	/**
	 * Loaded once and shared across sessions until dispose clears them.
	 */
	private static Sprite tileSprite = null;
	private static Sprite iconSprite = null;
	
	public LevelSession(int level) {
		shuffleTiles(level);
		
		loadBackground(level);
		originX = MathUtil.center(Drawable.screenWidth, background.getWidth());
		originY = MathUtil.center(Drawable.screenHeight, background.getHeight());
		
		if (tileSprite == null) {
			tileSprite = ResourceLoader.getSprite(1);
			tileSprite.setStateIndex(0);
			tileSprite.setFrameIndex(4);
		}
		if (iconSprite == null) {
			iconSprite = ResourceLoader.getSprite(0);
		}
	}
	
	/**
	 * True only when each active selection reports its animation done; an empty slot counts as
	 * done.
	 */
	public boolean animationsFinished() {
		boolean b1 = true, b2 = true;
		if (firstSelection != 0) b1 = stepAnimation(firstSelection);
		if (secondSelection != 0) b2 = stepAnimation(secondSelection);
		if (b1 && b2) return true;
		return false; 
	}
	
	// cell bits: 0-4 icon, 5-7 state, 8-15 slide offset; a selection also keeps its column in bits 16-19 and its row in bits 20-23
	private boolean stepAnimation(int cell) {
		boolean finished = false;
		int col = (cell >>> 16) & 0x000f;
		int row = (cell >>> 20) & 0x000f;
		int offset = (tiles[row][col] & 0x0000ff00) >>> 8;
	  	// State 1 slides the cover right by 6 per tick up to 29, then state 2 slides the icon back
	  	// and rests at 5. State 3 slides the icon out, then goes to 4 and back to covered 0 if
	  	// flow.state is TURN_BACK, else ends at 6. Offsets 0, 6 ... 24, 30 clamped to 29 give five ticks
	  	// each way.
	  	switch (tiles[row][col] & 0x000000e0) {
	  	case 0x0:
	  	case 0x5 << 5:
	  		return true;
	  	case 0x1 << 5: 
	  		offset += 6;
	  		if (offset >= 29) {
	  			offset = 29; 
				tiles[row][col] &= 0xffffff1f; 
				tiles[row][col] |= 0x2 << 5;
	  		}
	  		break;
	  	case 0x2 << 5: 
	  		offset -= 6;
	  		if (offset <= 0) {
	  			offset = 0; 
				tiles[row][col] &= 0xffffff1f; 
				tiles[row][col] |= 0x5 << 5;
				finished = true;
	  		}
	  		break;
	  	case 0x3 << 5: 
	  		offset += 6;
	  		if (offset >= 29) {
	  			offset = 29; 
				tiles[row][col] &= 0xffffff1f; 
				if (flow.state == LevelFlow.TURN_BACK) {
					tiles[row][col] |= 0x4 << 5;
				} else {
					tiles[row][col] |= 0x6 << 5;
					finished = true;
				}
	  		}
	  		break;
	  	case 0x4 << 5: 
	  		offset -= 6;
	  		if (offset <= 0) {
	  			offset = 0; 
				tiles[row][col] &= 0xffffff1f; 
				tiles[row][col] |= 0x0;
				finished = true;
	  		}
	  		break;
	  	}
		tiles[row][col] &= 0xffff00ff; 
		tiles[row][col] |= (offset << 8);
		Drawable.queueRedraw(col, row);
		return finished;
	}
	
	public boolean resolveSelection() {
		// Compares only the icon bits, and a match takes two from tilesLeft. Both cells enter
		// state 3 either way; flow.state when the slide ends decides their end state.
		if ((firstSelection & 0x1f) == (secondSelection & 0x1f)) {
			tilesLeft -= 2;
			int col = (firstSelection >>> 16) & 0x000f;
			int row = (firstSelection >>> 20) & 0x000f;
			tiles[row][col] &= 0xffffff1f; 
			tiles[row][col] |= 0x3 << 5;
			col = (secondSelection >>> 16) & 0x000f;
			row = (secondSelection >>> 20) & 0x000f;
			tiles[row][col] &= 0xffffff1f; 
			tiles[row][col] |= 0x3 << 5;
			return true;
		} else {
			int col = (firstSelection >>> 16) & 0x000f;
			int row = (firstSelection >>> 20) & 0x000f;
			int offset = 0;
			tiles[row][col] &= 0xffffff1f; 
			tiles[row][col] |= 0x3 << 5;
			tiles[row][col] &= 0xffff00ff; 
			tiles[row][col] |= (offset << 8);
			col = (secondSelection >>> 16) & 0x000f;
			row = (secondSelection >>> 20) & 0x000f;
			tiles[row][col] &= 0xffffff1f; 
			tiles[row][col] |= 0x3 << 5;
			tiles[row][col] &= 0xffff00ff; 
			tiles[row][col] |= (offset << 8);
			return false;
		}
	}
	
	public void clearSelection() {
		firstSelection = secondSelection = 0;
	}
	
	private void shuffleTiles(int level) {
		tiles = new int[field_rows][field_cols];
		tilesLeft = field_rows * field_cols;
		// Levels 1 to 3 give 11 icons, 4 to 6 give 13 and 7 to 9 give 15. Icons cycle, so with 11
		// the pairs use icons 0 to 10 and then 0 to 9 again.
		int colors = 11 + ((level - 1) / 3) * 2;
		int c = 0;
		for (int i = 0; i < 21; i++) {
			for (int j = 0; j < 2; j++) {
				int index = MathUtil.random(0, field_cols * field_rows);
				int r = index / field_cols;
				int cl = index % field_cols;
				// Probes forward from the random cell, wrapping past the last, until it reaches a
				// cell whose state and icon bits are both zero.
				while ((tiles[r][cl] & 0xe0) != 0 || (tiles[r][cl] & 0x01f) != 0) {
					index = (index + 1) % (field_cols * field_rows);
					r = index / field_cols;
					cl = index % field_cols;
				}
				tiles[r][cl] &= 0xffffffe0;
				tiles[r][cl] |= c & 0x01f;
			}
			c = (c + 1) % colors;
		}
	}

	private void loadBackground(int level) {
        try {
			// Level 3 reads the image named b3.
			background = ResourceLoader.readImage("b" + level);
        } catch (IOException e) {
			e.printStackTrace();
        }
	}
	
	public static int columnX(int col) {
		return MathUtil.center(Drawable.screenWidth, field_width) + col * tile_width;
	}
	
	public static int rowY(int row) {
		return MathUtil.center(Drawable.screenHeight - MovesPanel.panelHeight, field_height) + row * tile_height;
	}
	
	/**
	 * Inverse of columnX, clamped to the grid: an offset of 60 gives 60 / 29 = 2, and -40 gives
	 * -1, clamped to 0.
	 */
	public static int columnAt(int x) {
		x -= MathUtil.center(Drawable.screenWidth, field_width);
		int c = x / tile_width;
		c = c < 0 ? 0 : c;
		c = c >= field_cols ? field_cols - 1 : c;
		return c;
	}
	
	public static int rowAt(int y) {
		y -= MathUtil.center(Drawable.screenHeight - MovesPanel.panelHeight, field_height);
		int r = y / tile_height;
		r = r < 0 ? 0 : r;
		r = r >= field_rows ? field_rows - 1 : r;
		return r;
	}
	
	public boolean isCellFree(int col, int row) {
		// Free means state 0, the covered tile; every other state is refused.
		if ((tiles[row][col] & 0xe0) == 0) return true;
		return false;
	}
	
	public void selectFirst(int col, int row) {
		// Keeps the icon and sets state 1, so stepAnimation starts sliding the cover. Column and
		// row get four bits each, enough for 6 and 7.
		tiles[row][col] &= 0xffffff1f; 
		tiles[row][col] |= 0x1 << 5;
		firstSelection = tiles[row][col];
		firstSelection |= (col & 0xf) << 16;
		firstSelection |= (row & 0xf) << 20;
	}

	public void selectSecond(int col, int row) {
		tiles[row][col] &= 0xffffff1f; 
		tiles[row][col] |= 0x1 << 5;
		secondSelection = tiles[row][col];
		secondSelection |= (col & 0xf) << 16;
		secondSelection |= (row & 0xf) << 20;
	}
	
	public void dispose() {
		tiles = null;
		background = null;
		// Clearing the static sprites makes the next session reload them.
		tileSprite = null;
		iconSprite = null;
	}
	
	public void drawCell(Graphics g, int col, int row) {
	  	int state = tiles[row][col] & 0xe0;
		int offset = (tiles[row][col] & 0x0000ff00) >>> 8;
		// The clip lets the whole background be drawn while only this cell's part is repainted,
		// erasing what was there.
		g.setClip(columnX(col), rowY(row), tile_width, tile_height);
		g.drawImage(background, originX, originY, Graphics.TOP | Graphics.LEFT);
		switch (state) {
		// States 0, 1 and 4 draw the cover, shifted right by the offset in 1 and 4. States 2 and 3
		// draw the icon shifted, and 5 draws it at rest. Other states, such as 6, leave only
		// background.
		case 0x0:
	      	tileSprite.draw(g, columnX(col), rowY(row));
	      	break;
	  	case 0x1 << 5:
	  	case 0x4 << 5:
	      	tileSprite.draw(g, columnX(col) + offset, rowY(row));
	      	break;
	  	case 0x2 << 5:
	  	case 0x3 << 5:
	  		int iconIndex = tiles[row][col] & 0x1f;
	  		// The icon index picks a sprite row and frame: with 5 columns, icon 12 is row 2, frame
	  		// 2.
	  		iconSprite.setStateIndex(iconIndex / iconSprite.columns);
	  		iconSprite.setFrameIndex(iconIndex % iconSprite.columns);
	  		iconSprite.draw(g, columnX(col) + offset, rowY(row));
	  		break;
	  	case 0x5 << 5:
	  		iconIndex = tiles[row][col] & 0x1f;
	  		iconSprite.setStateIndex(iconIndex / iconSprite.columns);
	  		iconSprite.setFrameIndex(iconIndex % iconSprite.columns);
	  		iconSprite.draw(g, columnX(col), rowY(row));
	  		break;
	    }
		// Restores a full-screen clip so later drawing is not confined to this cell.
		g.setClip(0, 0, Drawable.screenWidth, Drawable.screenHeight);
    }
	
	public void drawTiles(Graphics g) {
        GameMIDlet.log("field.draw()...");
		g.drawImage(background, originX, originY, Graphics.TOP | Graphics.LEFT);
		for (int row = 0; row < field_rows; row++) {
			for (int col = 0; col < field_cols; col++) {
				drawCell(g, col, row);
			}
		}
	}
	
}
