package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: only what this game uses.
 * A Canvas that puts itself in full-screen mode, so the soft keys reach keyPressed (-6 and -7).
 */
public abstract class FullCanvas extends Canvas {
	/**
	 * Unlike Nokia's FullCanvas, this stub lets addCommand succeed instead of throwing.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
