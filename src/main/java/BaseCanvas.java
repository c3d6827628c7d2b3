/*
 * Provides a full-screen canvas base that keeps a heading, a list of image and string items and up
 * to two softkey commands, leaving geometry, selection movement, selection and command handling to
 * subclasses. Key presses are mapped to softkeys, numeric direction keys or game actions and
 * dispatched to the abstract moveSelection, select and commandAction methods. Each mutator of
 * fonts, heading, commands or items calls layout afterwards so the subclass can recompute its
 * geometry. screenWidth and screenHeight are static, so the most recently constructed canvas sets
 * them for every reader.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends FullCanvas {
	/* Variables */
	protected String title;
	protected int itemHeight, itemsTop, visibleCount, titleX, commandWidth, bottomBarHeight;
	/**
	 * Static, so shared by all canvases and read by other classes as the screen size.
	 */
	public static int screenWidth, screenHeight;
	protected int cursor, scrollOffset;
	/**
	 * Only allocated when the platform does not double buffer for this canvas.
	 */
	protected Image backBuffer = null;
	/**
	 * Holds only Image and String objects, as enforced by addItem(Object); itemType tells them
	 * apart.
	 */
	protected Vector items;
	protected Font titleFont, itemFont, softKeyFont;
	protected Command leftCommand, rightCommand;
	/* Constructs & overrides */
	public BaseCanvas(String name) {
		super();
		screenWidth=getWidth();
		screenHeight=getHeight();
		leftCommand=null; rightCommand=null;
		items = new Vector();
		cursor=0;
		softKeyFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_LARGE);
		itemFont=softKeyFont;
		titleFont=softKeyFont;
		if (!isDoubleBuffered()) {backBuffer=Image.createImage(screenWidth, screenHeight);}
		// setHeading calls the abstract layout, so the subclass layout runs here, before the
		// subclass constructor body.
		setHeading(name);
	}
	protected synchronized void keyPressed(final int keyCode) {
		// The two negative codes go straight to the left and right commands; other codes fall to
		// name matching below.
		switch (keyCode) {
			case -6:
				commandAction(leftCommand, this);
				break;
			case -7:
				commandAction(rightCommand, this);
				break;
			case Canvas.KEY_NUM4:
				// Passed as game actions; the subclasses' moveSelection acts on UP and DOWN only.
				moveSelection(Canvas.LEFT);
				break;
			case Canvas.KEY_NUM6:
				moveSelection(Canvas.RIGHT);
				break;
			case Canvas.KEY_NUM2:
				moveSelection(Canvas.UP);
				break;
			case Canvas.KEY_NUM8:
				moveSelection(Canvas.DOWN);
				break;
			case Canvas.KEY_NUM5:
				select();
				break;
			default:
				// Key names are matched by substring and later matches win; 0 means the left
				// command and 1 the right, so for example "*" picks left and "#" picks right.
				String kname = getKeyName(keyCode);
				int a = -1;
				if (kname.indexOf("Softkey 1") >= 0) {a=0;}
				if (kname.indexOf("Softkey 4") >= 0) {a=1;}
				if (kname.indexOf("Left softkey") >= 0) {a=0;}
				if (kname.indexOf("Right softkey") >= 0) {a=1;}
				if (kname.indexOf("Send") >= 0) {a=1;}
				if (kname.indexOf("*") >= 0) {a=0;}
				if (kname.indexOf("#") >= 0) {a=1;}
				if (kname.indexOf("Left Soft Key") >= 0) {a=0;}
				if (kname.indexOf("Right Soft Key") >= 0) {a=1;}
				if (kname.indexOf("SOFT1") >= 0) {a=0;}
				if (kname.indexOf("SOFT2") >= 0) {a=1;}
				switch (a) {
					case 0:
						if (leftCommand!=null) {commandAction(leftCommand,this);}
						break;
					case 1:
						if (rightCommand!=null) {commandAction(rightCommand,this);}
						break;
					default:
						try {
							// getGameAction throws IllegalArgumentException for codes it does not
							// accept; that is caught and the key ignored, and only UP, DOWN and
							// FIRE are acted on.
							final int gameAction = getGameAction(keyCode);
							switch (gameAction) {
								case Canvas.UP:
									moveSelection(Canvas.UP);
									break;
								case Canvas.DOWN:
									moveSelection(Canvas.DOWN);
									break;
								case Canvas.FIRE:
									select();
									break;
							}
						}
						catch (IllegalArgumentException e) {break;}
						break;
				}
				break;
		}
	}
	protected void keyRepeated(int keyCode) {
		// Held keys repeat the same action as a press, so holding a direction keeps moving the
		// selection.
		keyPressed(keyCode);
	}
	/* Event handling */
	abstract void moveSelection(int direction);
	abstract void select();
	abstract void layout();
	abstract void commandAction(Command command, Displayable displayable);
	/* Manipulations */
	public void setListener(CommandListener listener) {
	}
	/**
	 * An EXIT command always takes the left slot, replacing any command there; others fill left,
	 * then right, and a third is dropped with a message.
	 */
	public void addButton(Command cmd) {
		if (cmd.getCommandType()==Command.EXIT) {
			leftCommand=cmd;
			layout();
			return;
		}
		if (leftCommand==null) {leftCommand=cmd;}
		else if (rightCommand==null) {rightCommand=cmd;}
		else {System.out.println("All softkey slots are busy!");}
		layout();
	}
	/**
	 * Classifies by class-name substring: 1 for images, 0 for strings, -1 for anything else.
	 */
	protected int itemType(int aItem) {
		String itemClass = items.elementAt(aItem).getClass().getName();
		if (itemClass.indexOf("Image")>=0) return 1;
		if (itemClass.indexOf("String")>=0) return 0;
		return -1;
	}
	/**
	 * Pixel width: image width, or string width in the item font; -1 for an unknown type.
	 */
	protected int itemWidth(int aIndex) {
			switch (itemType(aIndex)) {
				case 1:
					return ((Image)items.elementAt(aIndex)).getWidth();
				case 0:
					return itemFont.stringWidth((String)items.elementAt(aIndex));
				default:
					return -1;
			}
	}
	public void setTitleFont(int face, int style, int size) {
		titleFont=Font.getFont(face, style, size);
		layout();
	}
	public void setItemFont(int face, int style, int size) {
		itemFont=Font.getFont(face, style, size);
		layout();
	}
    public void setSoftKeyFont(int face, int style, int size) {
    	softKeyFont=Font.getFont(face, style, size);
    	layout();
    }
	public void setHeading(String text) {
		title=text;
		layout();
	}
	public void addItem(Object aItem) {
		String itemClass = aItem.getClass().getName();
		if (itemClass.indexOf("Image")>=0||itemClass.indexOf("String")>=0) {
			items.addElement(aItem);
			layout();
		}
		else {System.err.println("You should isert image or string only!");}
	}
	/**
	 * The icon is added before the label, so the pair becomes two consecutive items, icon first,
	 * with layout run after each.
	 */
	public void addItem(String label, Image icon) {
		if (icon!=null) {items.addElement(icon); layout();}
		if (label!=null) {items.addElement(label); layout();}
	}
	public void removeItem(int aIndex) {
		if (0<=aIndex && aIndex<items.size()) {
			items.removeElementAt(aIndex);
			layout();
		}
		else {System.err.println("Invalid item number: "+aIndex);}
	}
	/**
	 * aIndex may equal size to append. The label is inserted first and the icon at the same index
	 * then pushes it to aIndex+1, so the icon ends up before the label, as in addItem.
	 */
	public void insertItem(int aIndex, String label, Image icon) {
		if (0<=aIndex && aIndex<=items.size()) {
			if (label!=null) {items.insertElementAt(label, aIndex); layout();}
			if (icon!=null)  {items.insertElementAt(icon, aIndex);  layout();}
		}
		else {System.err.println("Invalid item number: "+aIndex);}
	}
	/**
	 * Both values replace the same element; with both given the icon overwrites the label, leaving
	 * only the icon at aIndex.
	 */
	public void setItem(int aIndex, String label, Image icon) {
		if (0<=aIndex && aIndex<items.size()) {
			if (label!=null) {items.setElementAt(label, aIndex); layout();}
			if (icon!=null)  {items.setElementAt(icon, aIndex);  layout();}
		}
		else {System.err.println("Invalid item number: "+aIndex);}
	}
}
