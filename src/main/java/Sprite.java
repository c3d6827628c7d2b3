/*
 * Treats an image as a grid of equal frames, with columns selecting the frame and rows the state,
 * and draws one cell by clipping to a frame-sized rectangle and shifting the whole image. copy
 * shares the image but keeps separate indices.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	/* Public content */
	public final int startIndex = 0, stepSize=1, modeCount=2;
	/* Variables */
	private int playMode;
	private boolean initialized;
	private boolean mirrored;
	public int frameWidth;
	public int frameHeight;
	public int columns, rows;
	public int frameIndex, stateIndex;
	private Image image = null;

	/* Constructs */
	public Sprite(Image img, int imgColumns, int imgRows) {
		image=img;
		setup(imgColumns, imgRows);
	}
	public Sprite(String fileName, int imgColumns, int imgRows) {
		try {image = ResourceLoader.readImage(fileName);}
		catch (IOException io) {io.printStackTrace();}
		setup(imgColumns, imgRows);
	}
	private void setup(int imgColumns, int imgRows) {
		mirrored = false; initialized = false;
		columns = imgColumns; rows=imgRows;
		// Integer division; a 100-pixel-wide image with 5 columns gives 20-pixel frames.
		frameWidth = image.getWidth()/imgColumns;
		frameHeight = image.getHeight()/imgRows;
		resetFrame(); setStateIndex(0);
		setMode(0);
	}
	/* Public methods */
	public Sprite copy() {return new Sprite(this.getImage(), this.columns, this.rows);}
	public Image getImage() {return image;}
	public void resetFrame() {frameIndex=0;}
	/**
	 * Valid indices are 0 to columns-1; others throw NumberFormatException.
	 */
	public void setFrameIndex(int index) throws NumberFormatException {
		if (index < 0 || index > columns-1) {throw new NumberFormatException(
				"Image number out of range: "+index);}
		frameIndex=index;
	}
	public void setStateIndex(int index) throws NumberFormatException {
		if (index < 0 || index > rows-1) {throw new NumberFormatException(
				"State number out of range: "+index);}
		stateIndex=index;
	}
	public void draw(Graphics g, int offsetX, int offsetY) {
		// The image is shifted so the chosen cell lands at the offset, e.g. frame 2 of width 20
		// draws the image 40 pixels to the left; the clip is then reset to the full screen.
		g.clipRect(offsetX, offsetY, frameWidth, frameHeight);
		g.drawImage(image,
				offsetX-frameWidth*frameIndex,
				offsetY-frameHeight*stateIndex,
				Graphics.LEFT|Graphics.TOP);
		g.setClip(0, 0, Drawable.screenWidth, Drawable.screenHeight);
	}
	/**
	 * Unknown modes fall back to mode 0.
	 */
	public void setMode(int mode) {
		switch (mode) {
		case 0:
			playMode=0;
			break;
		case 1:
			playMode=1;
			break;
		case 2:
			playMode=2;
			break;
		default:
			playMode=0;
			break;
		}
	}
}
