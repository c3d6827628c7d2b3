/*
 * Builds the main menu list with six entries, exit and select commands and an optional Continue
 * entry kept at the top. commandAction routes a selection to the matching GameMIDlet screen by
 * comparing the chosen label with each localized string.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends MenuScreen implements CommandListener {
	
	private GameMIDlet midlet;
	private Strings texts;
	
	/**
	 * Static, so it tracks the Continue entry across menu instances; the guards stop it being
	 * inserted or removed twice.
	 */
	protected static boolean continueShown = false;
	
	public MainMenu(GameMIDlet midlet, Strings texts) {
		super(null, 3);
		this.loadImage("intro_2");
		this.midlet = midlet;
		this.texts = texts;
		addItem(texts.get("new_game"), null);
		addItem(texts.get("load_game"), null);
		addItem(texts.get("high_scores"), null);
		addItem(texts.get("settings"), null);
		addItem(texts.get("instructions"), null);
		addItem(texts.get("about"), null);
		setTextAlign(TEXT_ALIGN_PER_ITEM);
		setOrigin(8, 40);
		addButton(new Command(texts.get("exit"), Command.EXIT, 1));
		addButton(new Command(texts.get("select"), Command.SCREEN, 2));
		setListener(this);
	}
	
	public void addContinueItem() {
		if (!continueShown) {
			insertItem(0, texts.get("continue"), null);
			continueShown = true;
		}
	}
	
	public void removeContinueItem() {
		if (continueShown) {
			removeItem(0);
			continueShown = false;
		}
	}
			
	public void commandAction(Command cmd, Displayable d) {
		// Matching on label text rather than index means the Continue entry shifting others down
		// does not matter. Any other command, such as exit, quits.
		if (cmd == List.SELECT_COMMAND || cmd == rightCommand) {
			String newItem = this.getItem(this.getSelectedIndex());
			if (newItem.equals(texts.get("new_game"))) {
				midlet.startLevel(1);
			} else if (newItem.equals(texts.get("continue"))) {
				midlet.showDrawable();
			} else if (newItem.equals(texts.get("load_game"))) {
				midlet.showLevelSelect();
			} else if (newItem.equals(texts.get("high_scores"))) {
				midlet.showHighScores();
		    } else if (newItem.equals(texts.get("settings"))) {
		    	midlet.showSettings();
			} else if (newItem.equals(texts.get("instructions"))) {
				midlet.showInstructions();
			} else if (newItem.equals(texts.get("about"))) {
				midlet.showAbout();
			}
		} else {
			midlet.quit();
		}
	}

}
