/*
 * Draws the moves counter strip below the board: an off-screen buffer filled with a solid colour,
 * and optionally a centred background image, supplies the strip's backdrop, and the text "moves:
 * n/max" is drawn over it with the bitmap font. setMoves rebuilds the text and requests a panel
 * redraw; paint clips to the strip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MovesPanel {
	/* Settings and vars */
	public static int panelHeight, panelWidth;
	private int labelHeight, panelX, panelY, textX, textY;
	private String text, maxMoves;
	private Image buffer = null;
	/**
	 * Static, so a newly built panel replaces the buffer graphics and font for all instances.
	 */
	private static Graphics bufferGraphics = null;
	private static BitmapFont font = null;
	/* Constructs */
	public MovesPanel() {
		font = ResourceLoader.getFont(0);
		labelHeight = font.getTextHeight(GameMIDlet.lang.get("moves"));
		panelWidth = Drawable.screenWidth;
		// The panel height is the label's text height plus 2 pixels.
		panelHeight = labelHeight+2;
		panelX = 0;
		panelY = LevelSession.rowY(7);
		textX = LevelSession.columnX(0);
		// Text is vertically centred in a box 2 pixels taller than the panel.
		textY = panelY + MathUtil.center(panelHeight+2, labelHeight);
		buffer = Image.createImage(Drawable.screenWidth, Drawable.screenHeight);
		bufferGraphics = buffer.getGraphics();
		bufferGraphics.setColor(0xF3D991);
		bufferGraphics.fillRect(0, 0, Drawable.screenWidth, Drawable.screenHeight);
		setMoves(0);
	}
	/* Public methods */
	public void setBackground(Image image) {
		int iw=image.getWidth(); int ih=image.getHeight();
		int ix=MathUtil.center(Drawable.screenWidth, iw);
		int iy=MathUtil.center(Drawable.screenHeight, ih);
		// Clipping to the image's rectangle limits the change to that area of the buffer.
		bufferGraphics.setClip(ix, iy, iw, ih);
		bufferGraphics.drawImage(image, ix, iy, Graphics.LEFT|Graphics.TOP);
		Drawable.requestPanelRedraw();
	}
	public void setMoves(int moves) {
		text=new StringBuffer().append(GameMIDlet.lang.get("moves")).append(": ").append(moves).append("/").append(maxMoves).toString();
		Drawable.requestPanelRedraw();
	}
	public void setMaxMoves(int lvl) {
		// The limit starts at 55 for level 1 and drops by 2 per level, e.g. level 5 gives 47; the
		// shown text only picks it up on the next setMoves.
		maxMoves = new StringBuffer().append(55-2*(lvl-1)).toString();
	}
	public void release() {
		buffer=null; bufferGraphics=null; font=null;
	}
	/* Painting */
	public void paint(Graphics g) {
		// The whole buffer is drawn from the origin, so the clip leaves only the part behind the
		// strip; the clip is then reset to the full screen.
		g.setClip(panelX, panelY, panelWidth, panelHeight);
		g.drawImage(buffer, 0, 0, Graphics.LEFT|Graphics.TOP);
		font.drawText(g, textX, textY, text);
		g.setClip(0, 0, Drawable.screenWidth, Drawable.screenHeight);
	}
}
