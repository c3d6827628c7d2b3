/*
 * Shows two intro images in turn, each for a timed interval or until a key skips it. Once the
 * images are done and a finish has been requested, it opens the main menu. Timer callbacks go
 * through callSerially. frameIndex counts frames shown, so paint draws scenes[frameIndex - 1].
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroScreen extends FullCanvas {

	private final GameMIDlet midlet;
	private Image [] scenes = new Image[2];
	protected static Image lastImage = null;
	private boolean framesDone = false;
	private boolean dismissRequested = false;
	private Timer timer = null;
	private int frameIndex = 0;

	public IntroScreen(GameMIDlet midlet) {
		this.midlet = midlet;
		for (int i = 0; i < scenes.length;) {
			// The index is taken before the name is built, so scenes[0] loads intro_1 and
			// scenes[1] loads intro_2.
			scenes[i++] = ResourceLoader.loadImage("intro_" + i);
		}
	}

	public void advanceFrame() {
		if (timer != null) {
			timer.cancel();
		}
		if (frameIndex < scenes.length) {
			frameIndex++;
			timer = new Timer();
			// The timer thread hands the step to the UI thread, so it never runs beside a key press.
			TimerTask task = new TimerTask() {
				public void run() {
					Display.getDisplay(midlet).callSerially(new Runnable() {
						public void run() {
							advanceFrame();
						}
					});
				}
			};
			// The first image stays 5000 ms, the second 10000 ms; a call after the last frame
			// marks frames done instead.
			timer.schedule(task, frameIndex == 1 ? 5000 : 10000);
			repaint();
			serviceRepaints();
		} else {
			framesDone = true;
			if (dismissRequested) {
				finishIntro();
			}
		}
	}

	public void begin() {
		if (frameIndex == 0) {
			advanceFrame();
		}
	}

	private void finishIntro() {
		// A later key press finds the intro already finished (timer null) and does nothing.
		if (timer == null) {
			return;
		}
		timer.cancel();
		timer = null;
		midlet.showMainMenu();
		for (int i = 0; i < scenes.length;) {
			scenes[i++] = null;
		}
	}
	
	public void requestFinish() {
		dismissRequested = true;
		if (framesDone) {
			finishIntro();
		}
	}

	public synchronized void paint(Graphics g) {
		// clear the screen
		Image img = scenes[frameIndex - 1];
		int width = img.getWidth(), height = img.getHeight();
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(img, MathUtil.center(screenWidth, width), MathUtil.center(screenHeight, height), Graphics.TOP | Graphics.LEFT);
	}
	
    public void keyPressed(int key) {
    	// Before the end a key skips to the next frame; afterwards it finishes only if
    	// requestFinish was called.
    	if (!framesDone) {
    		advanceFrame();
    	} else if (dismissRequested) {
    		finishIntro();
    	}
    }

}
