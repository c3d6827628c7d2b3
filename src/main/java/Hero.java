/*
 * Tracks the player marker on a board of columns 0 to 5 and rows 0 to 6, animating each move in
 * 6-pixel steps from the cell (col,row) toward the target (nextCol,nextRow) and wrapping at the
 * edges. move is called once per tick with a direction or -1; it advances the target and offsets,
 * queues redraws of the cells around the hero and advances the animation frame every second call.
 * draw places the sprite at the cell position plus the offset, inside a field centred above the
 * moves panel.
 */
import javax.microedition.lcdui.Graphics;

public class Hero {
	public boolean moving;
	public int nextCol, nextRow;
	public int col, row;
	private int offsetX, offsetY;
	private int baseX, baseY;
	protected int direction;
	private int freeze; private int frame;
	private Sprite sprite = null;
	public Hero(Drawable game, int startCol, int startRow) {
		/* Settings */
		sprite = ResourceLoader.getSprite(1);
		frame = 0;
		/* Positioning */
		baseX=MathUtil.center(Drawable.screenWidth, LevelSession.field_width);
		// The field is centred in the height left above the moves panel; negative margins are
		// clamped to 0.
		baseY=MathUtil.center(Drawable.screenHeight-MovesPanel.panelHeight, LevelSession.field_height);
		if (baseX<0) {baseX=0;}
		if (baseY<0) {baseY=0;}
		nextCol=col=startCol;
		nextRow=row=startRow;
		offsetX=0;
		offsetY=0;
		direction=-1;
		moving=false;
		// Tick counter between animation frame advances.
		freeze=1;
	}
	/* Directions: 0 up, 1 right, 2 down, 3 left */
	public void move(int dir) {
		// -1 keeps the current motion going without changing direction or target.
		if (dir!=-1) {
			direction=dir;
			moving=true;
		}
		switch (dir) {
		case 0:
			// Stepping up from row r sets row to r and the target to r-1; at row 0 the target
			// wraps to row 6.
			if (nextRow>0) {row=nextRow--;}
			else {
				row=nextRow; nextRow=6;
			}
			break;
		case 1:
			if (nextCol<5) {col=nextCol++;}
			else {
				col=nextCol; nextCol=0;
			}
			break;
		case 2:
			if (nextRow<6) {row=nextRow++;}
			else {
				row=nextRow; nextRow=0;
			}
			break;
		case 3:
			if (nextCol>0) {col=nextCol--;}
			else {
				col=nextCol; nextCol=5;
			}
			break;
		}
		if (moving) {
			switch (direction) {
			case 0:
				// At the top edge the hero jumps to row 6 at once, with no animation, after
				// queuing its old cell for redraw.
				if (row>0) {offsetY-=6;} 
				else {
					Drawable.queueRedraw(col, 0);
					row=6; offsetX=0; offsetY=0; moving=false;
				}
				break;
			case 1:
				if (col<5) {offsetX+=6;} 
				else {
					Drawable.queueRedraw(5, row);
					col=0; offsetX=0; offsetY=0; moving=false;
				}
				break;
			case 2:
				if (row<6) {offsetY+=6;} 
				else {
					Drawable.queueRedraw(col, 6);
					row=0; offsetX=0; offsetY=0; moving=false;
				}
				break;
			case 3:
				if (col>0) {offsetX-=6;} 
				else {
					Drawable.queueRedraw(0, row);
					col=5; offsetX=0; offsetY=0; moving=false;
				}
				break;
			}
			// Five 6-pixel steps reach 30, past both limits, so each move finishes on its fifth
			// tick and snaps to the target cell.
			if (Math.abs(offsetX)>=28||Math.abs(offsetY)>=27) {
				offsetX=0; offsetY=0;
				row=nextRow; col=nextCol; moving=false;
			}
		} 
		// The 3x3 area around the hero is queued for redraw; on edge cells some of these indices fall
		// outside the board.
		for (int j=col-1;j<=col+1;j++) {
			for (int k=row-1;k<=row+1;k++) {
				Drawable.queueRedraw(j, k);
			}
		}
		// With freeze at 1, the first call only drops it to 0 and the second advances the frame
		// and resets it, so frames change every second tick.
		if (freeze--<=0) {frame++; freeze=1;}
	}
	public void draw(Graphics g) {
		// The frame cycles over columns-1 cells; with 5 columns frames 0 to 3 are used.
		sprite.setFrameIndex(frame%(sprite.columns-1));
		sprite.draw(g, col*LevelSession.tile_width+offsetX+baseX, row*LevelSession.tile_height+offsetY+baseY);
	}
}
