/**
 * A board cell queued for redraw.
 */
public class TileTouch {
	/**
	 * Fields are public and not final, so they can change after the touch is queued.
	 */
	public int col, row;
	public TileTouch(int col, int row) {
		this.col = col;
		this.row = row;
	}
}
