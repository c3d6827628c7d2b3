/*
 * Runs a tile-pairing board game on a full-screen canvas. Key and pointer handlers either turn
 * input into cursor directions in a small queue or pick tiles. run ticks every 50 ms on its own
 * thread, stepping the LevelFlow controller, feeding one queued direction to the Hero cursor and
 * asking for repaints. The static phase, gameOver and redraw flags are shared by the UI thread's
 * handlers, the loop thread and static callers that queue single cells through queueRedraw. paint
 * redraws those cells or the whole board, then the toolbar and any status text. start launches the
 * loop, and after requestStop, run releases every resource.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas driven by a 50 ms loop on its own thread. The static instance lets static helpers
 * such as queueRedraw reach the live canvas.
 */
public class Drawable extends FullCanvas implements Runnable {

  public static boolean gameOver = false;
  protected static boolean levelStored = false;
  /**
   * Holds up to 15 direction codes in arrival order; it is not a ring, since slots are reused only
   * after the queue drains and both indexes drop back to 0, and a 16th key while 15 are queued is
   * dropped.
   */
  private int[] keyQueue;
  private int queueHead;
  private int queueCount;
  private Stack pendingCells = null;
  protected Thread loopThread;
  
  public static boolean keyHeld;
  private static boolean stateChanged;
  private static boolean repaintRequested = false;
  private static boolean panelRedrawPending = false;
  
	public static int phase; // 0 while input is ignored, 1 and 2 while picking the first and second tile, 4 while a message screen is shown
	public static BitmapFont font = ResourceLoader.getFont(0);
	public static int screenWidth;
	public static int screenHeight;
	public static boolean resumeRequested;
	private static int keyDelay;
	public static boolean cursorHidden = true;
	public boolean fullRepaint;
	private String statusText = null;
	private static Drawable instance = null;
	/**
	 * Becomes true on the first loop pass that finds the canvas shown and stays true; until then
	 * queueRedraw records no cells.
	 */
	private boolean running;
	
	private Image backBuffer = null;
	
	protected GameMIDlet midlet = null;
	public Hero cursor = null;
	public LevelSession field = null;
	protected LevelFlow controller = null;
	public MovesPanel toolbar = null;

  	public Drawable(GameMIDlet midlet, int level) {
		phase = 0;
  		this.midlet = midlet;
  		// instance is set before Hero and LevelFlow are built, so any queueRedraw made during
  		// their construction finds a canvas; running is still false, so only the repaint flag is
  		// set.
  		instance = this;
  		gameOver = false;
  		stateChanged = true;
  		running = false;
		keyHeld = false;
		resumeRequested = false;
		fullRepaint = true;
		queueHead = 0;
		queueCount = 0;
		
  		screenWidth = getWidth();
		screenHeight = getHeight();
        GameMIDlet.log("screenWidth = " + screenWidth + "  screenHeight = " + screenHeight);
		
		keyQueue = new int[15];
		pendingCells = new Stack();
		toolbar = new MovesPanel();
		
		cursor = new Hero(this, 0, 0);
		controller = new LevelFlow(this, level);
		// Without platform double buffering, paint draws into this off-screen image and copies it
		// to the screen in one step.
		if (!isDoubleBuffered()) {
			backBuffer = Image.createImage(screenWidth, screenHeight);
		}
		MusicPlayer.stopPlayback();
  	}
	
	protected void showNotify () {
		// Coming back into view redraws everything, and clearing keyHeld stops auto-repeat from a
		// key released while hidden.
		fullRepaint = true;
		keyHeld = false;
	}

	public synchronized void start() {
		loopThread = new Thread(this);
		fullRepaint = true;
		loopThread.start();
	}
	
	/**
	 * Clearing loopThread makes run leave its loop on its next pass and then release everything.
	 */
	public synchronized void requestStop() {
		if (!gameOver || loopThread != null) {
            GameMIDlet.log("Application... stop()...");
	        loopThread = null;
		}
        gameOver = true;
		requestRepaint();
        instance = null;
    }
	
	public static synchronized void requestRepaint() {
		repaintRequested = true;
	}
	
	/**
	 * Cells are queued only after run has marked the canvas running. A redraw is requested either
	 * way.
	 */
	public static synchronized void queueRedraw(int c, int r) {
		if (instance.running) {
			TileTouch tile = new TileTouch(c, r);
			instance.pendingCells.push(tile);
		}
		repaintRequested = true;
	}
	
	public static synchronized void requestPanelRedraw() {
		panelRedrawPending = true;
	}
	
	private void enqueueKey(int key) {
		stateChanged = true;
		if (queueCount < 15) {
            keyQueue[queueCount++] = key;
        }
    }
    
    /**
     * Callers must check queueCount > 0 first. After three enqueues and three dequeues queueHead
     * reaches 3 == queueCount and both reset to 0.
     */
    private int dequeueKey() {
        int key = keyQueue[queueHead++];
        if (queueHead == queueCount) {
            queueHead = queueCount = 0;
        }
        return key;
    }
	
	/**
	 * Acts only in phases 1 and 2 and only on a cell with state bits zero; picking any other cell
	 * leaves the phase unchanged. A successful pick sets phase 0, so later input is ignored until
	 * phase changes.
	 */
	private void pickTile() {
	    keyHeld = false;
	    switch (phase) {
	    case 1: 
			if (field.isCellFree(cursor.col, cursor.row)) {
				field.selectFirst(cursor.col, cursor.row);
				controller.setState(LevelFlow.TURN_FIRST);
				phase = 0;
			}
	    	break;
	    case 2: 
			if (field.isCellFree(cursor.col, cursor.row)) {
				field.selectSecond(cursor.col, cursor.row);
				controller.setState(LevelFlow.TURN_SECOND);
				phase = 0;
			}
	    	break;
	    }
	}
	
	/**
	 * Moves the controller from a message state to the state that follows it; any other controller
	 * state leaves phase 4 and the message in place.
	 */
	private void dismissMessage() {
		if (phase == 4) {
			switch (controller.state) {
			case LevelFlow.PLAYING:
				controller.setState(LevelFlow.NEXT_LEVEL);
				phase = 0;
				cursorHidden = false;
				break;
			case LevelFlow.SHOW_MISMATCH:
				controller.setState(LevelFlow.TURN_BACK);
				phase = 0;
				break;
			case LevelFlow.SHOW_PAIR:
				controller.setState(LevelFlow.REMOVE_PAIR);
				phase = 0;
				break;
			case LevelFlow.LEVEL_STARTED:
				controller.setState(LevelFlow.PLAYING);
				phase = 1;
				fullRepaint = true;
				break;
			}
			return;
		}
	}
	
	public void renderWorld(Graphics g) {
		//draw field
		g.setColor(0xf3d991);
    	g.fillRect(0, 0, screenWidth, screenHeight);
    	if (field != null) { 
    		field.drawTiles(g);
    	}
    	//draw sprite
       	if (!cursorHidden && controller.state == LevelFlow.PLAYING) {
       		g.setClip(0, 0, screenWidth, screenHeight);
       		cursor.draw(g);
       	}
	}

	public void release() {
		backBuffer = null;
		keyQueue = null;
		pendingCells = null;
  		cursor = null;
  		controller = null;
		field.dispose();
		field = null;
		toolbar.release();
		toolbar = null;
	}

    protected synchronized void keyPressed(int key) {
		// After a resume request a key only forces a full repaint and is then handled normally;
		// otherwise, once the game is over, any key stops the music and leaves.
		if (isShown() && resumeRequested) {
			fullRepaint = true;
			resumeRequested = false;
		} else if (gameOver) {
	        MusicPlayer.stopPlayback();
			midlet.leaveGame(gameOver);
			return;
		}
		if (phase == 0) {
			return;
		}
        // Runs before dispatch, so the key that dismisses a message is also handled as a move or
        // pick in the phase it leaves.
        dismissMessage();
		keyDelay = 2;
		stateChanged = true;
		// directions: 0 up, 1 right, 2 down, 3 left
		switch (key) {
        case -7:
        case -6:
            midlet.leaveGame(gameOver);
            break;
        case KEY_NUM2:
            enqueueKey(0);
            keyHeld = true;
            break;
        case KEY_NUM4:
            enqueueKey(3);
            keyHeld = true;
            break;
        case KEY_NUM5:
            pickTile();
            break;
        case KEY_NUM6:
            enqueueKey(1);
            keyHeld = true;
            break;
        case KEY_NUM8:
            enqueueKey(2);
            keyHeld = true;
            break;
        // getGameAction throws IllegalArgumentException for a code that is not a valid key, and
        // such a key is ignored.
        default:
			int action;
			try {
				action = getGameAction(key);
			} catch (IllegalArgumentException e) { 
				return; 
			}
            switch (action) {
            case RIGHT:
                enqueueKey(1);
                keyHeld = true;
                break;
            case LEFT:
                enqueueKey(3);
                keyHeld = true;
                break;
            case UP:
                enqueueKey(0);
                keyHeld = true;
                break;
            case DOWN:
                enqueueKey(2);
                keyHeld = true;
                break;
            case FIRE:
                pickTile();
                break;
            }
        }
    }

    protected void keyReleased(int key) {
        switch(key) {
		default:
            keyHeld = false;
			break;
        }
    }

    protected void pointerPressed(int x, int y) {
		if (phase == 0) {
			return;
		}
		dismissMessage();
		int scrleft = MathUtil.center(screenWidth, LevelSession.field_width);
		int scrtop = MathUtil.center(screenHeight - MovesPanel.panelHeight, LevelSession.field_height);
		// The board origin matches columnX and rowY, and the bounds are inclusive: a tap on the
		// right edge gives x - scrleft = 174, and 174 / 29 = 6, which columnAt clamps to column 5.
		if ((x >= scrleft) && (x <= scrleft + LevelSession.field_width)
				&& (y >= scrtop) && (y <= scrtop + LevelSession.field_height)) {
			// The old cell is queued first so the cursor is erased there; nextCol and nextRow
			// equal to the new cell leave no move pending before the pick.
			queueRedraw(cursor.col, cursor.row);
			cursor.col = LevelSession.columnAt(x);
			cursor.row = LevelSession.rowAt(y);
			cursor.nextCol = cursor.col;
			cursor.nextRow = cursor.row;
			stateChanged = true;
			pickTile();
			return;
		}
    }

	protected void pointerReleased(int x, int y) {
	}

	protected synchronized void paint(Graphics g) {
		Graphics screen = null;
		if (backBuffer != null) {
			screen = g;
			g = backBuffer.getGraphics();
		}
		//clear whole field
		if (fullRepaint) {
			// A full clear forces the field and toolbar to redraw and drops queued cells, since
			// every cell is repainted in that pass.
			g.setColor(0xf3d991);
	    	g.fillRect(0, 0, screenWidth, screenHeight);
			fullRepaint = false;
			repaintRequested = true;
			panelRedrawPending = true;
			pendingCells.removeAllElements();
		}
		//only when level loads
		if (controller.ready) {
		    GameMIDlet.log("draw field when it is loading...");
			field.drawTiles(g);
			controller.ready = false;
		}
		//redraw touched cells
		if (!gameOver && !pendingCells.empty()) {
			while (!pendingCells.empty()) {
				TileTouch tile = ((TileTouch) pendingCells.pop());
				tile.col = tile.col < 0 ? 0 : tile.col; 
				tile.row = tile.row < 0 ? 0 : tile.row; 
				tile.col = tile.col >= LevelSession.field_cols ? LevelSession.field_cols - 1 : tile.col;
				tile.row = tile.row >= LevelSession.field_rows ? LevelSession.field_rows - 1 : tile.row;
				if (field != null) {
					field.drawCell(g, tile.col, tile.row);
				}
				tile = null;
			}
		} else {
			if (field != null) {
				field.drawTiles(g);
			}
		}
		//draw sprite
       	if (!cursorHidden && controller.state == LevelFlow.PLAYING) {
       		g.setClip(0, 0, screenWidth, screenHeight);
       		cursor.draw(g);
       	}
       	//draw toolbar
		if (panelRedrawPending && !gameOver && phase != 4 && controller.state != LevelFlow.BEGIN_LEVEL) {
    		toolbar.paint(g);
    	}
		//draw screens
		switch (controller.state) {
		case LevelFlow.OUT_OF_MOVES:
			statusText = GameMIDlet.lang.get("game_loose");
			if (font != null) {
				// The shift applies after the subtraction: with 180 px above the toolbar and text
				// 20 high, the centred y is (180 - 20) >> 1 = 80, and this line sits one text
				// height higher at 60.
				int y = (screenHeight - MovesPanel.panelHeight - font.getTextHeight(statusText) >> 1) - font.getTextHeight(statusText);
				font.drawText(g, MathUtil.center(screenWidth, font.getTextWidth(statusText)), y, statusText);
			}
			break;
		case LevelFlow.LEVEL_STARTED:
			statusText = new StringBuffer().append(GameMIDlet.lang.get("lev")).append(" ").append(LevelFlow.level).toString();
			if (font != null) {
				int y = (screenHeight - MovesPanel.panelHeight - font.getTextHeight(statusText) >> 1);
				font.drawText(g, MathUtil.center(screenWidth, font.getTextWidth(statusText)), y, statusText);
			}
			break;
		}
		if (gameOver) {
			statusText = GameMIDlet.lang.get("game_over");
			if (font != null) {
				int y = screenHeight - MovesPanel.panelHeight - font.getTextHeight(statusText) >> 1;
				font.drawText(g, MathUtil.center(screenWidth, font.getTextWidth(statusText)), y, statusText);
			}
		}
		//draw buffer to screen
		if (screen != null) {
			screen.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		
		repaintRequested = false;
		panelRedrawPending = false;
	}

	public void run() {
        Thread thisThread = Thread.currentThread();
        try {
	        while (true) {
	        	if (loopThread != thisThread) {
	        		break;
	        	}
	        	long start = System.currentTimeMillis();
	        	synchronized(this) {
	        		if (isShown()) {
	        			running = true;
		            	if (!gameOver) {
		            		controller.step();
		            		if (stateChanged) {
								// A queued direction is taken only once the cursor has stopped,
								// one per tick; otherwise move gets -1 in place of a direction.
								if (queueCount > 0 && !cursor.moving) {
									cursor.move(dequeueKey());
								} else {
									cursor.move(-1);
								}
		            		}
		            		// Auto-repeat: keyPressed sets keyDelay to 2. On idle ticks the test
		            		// sees 2, then 1, decrementing each time. On the third tick it sees 0,
		            		// queues the cursor's current direction and resets from -1 to 0, so
		            		// each later idle tick repeats the move.
		            		if (keyHeld && !cursor.moving && keyDelay-- == 0) {
		            			enqueueKey(cursor.direction);
		            			keyDelay = 0;
		            		}
		            	}
	        		}
	        	}
	            // Kept outside the synchronized block, since serviceRepaints waits for paint,
	            // which needs the same monitor.
	            if (isShown() && (repaintRequested || panelRedrawPending || fullRepaint)) {
	                repaint();
	                serviceRepaints();
	            }
	            // Sleeps for the rest of the 50 ms tick: a 12 ms pass waits 38 ms, and a pass of
	            // 50 ms or more only yields. wait releases the monitor so handlers and paint can
	            // run.
	            long cycle = 50 - (System.currentTimeMillis() - start);
	            if (cycle > 0) {
	            	synchronized(this) {
		            	wait(cycle);
	            	}
	            } else {
	                Thread.yield();
	            }
	        }
        } catch (InterruptedException e) { 
        }
		release();
    }

}
