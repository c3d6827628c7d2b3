/*
 * Drives the application: the constructor gets the display and loads strings for the device
 * locale, the first startApp loads resources and shows the intro on a background thread, and the
 * show methods switch the display between menu, game, text screens, settings and score entry. The
 * single Drawable game is replaced through stopDrawable, which stops its loop and joins the loop
 * thread before dropping it. Callbacks from screens write settings and scores to the stores and
 * return to the game or the menu.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet implements Runnable {
	/* Settings */
	private static boolean debug			= false;
	/* Variables */
	public Drawable game 					= null;
	protected Display disp 					= null;
	public static Strings lang 				= null;
	private MainMenu menu 					= null;
	private SettingsScreen setform 			= null;
	/* Construct */
	public GameMIDlet() {
		disp = Display.getDisplay(this);
		lang = new Strings(System.getProperty("microedition.locale"));
	}
	/* Overrides */
	protected void startApp() throws MIDletStateChangeException {
		// Only starts loading when nothing is shown yet, so resuming after a pause keeps the
		// current screen.
		if (disp.getCurrent()==null) {
			new Thread(this).start();
		}
	}
	protected void pauseApp() {

	}
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Shutdown order: stop the game loop, release music and resources, then tell the platform
		// the MIDlet is destroyed.
		disp = null;
		if (game!=null) {this.stopDrawable();}
		MusicPlayer.release();
		ResourceLoader.release();
		this.notifyDestroyed();
	}
	/* Init */
	public void run() {
		(new ResourceLoader()).loadAll();
		// Resources are loaded before the intro is built; the menu is created while the intro
		// plays, and the intro is only asked to finish once the menu exists.
		IntroScreen intro = new IntroScreen(this);
		intro.begin();
		disp.setCurrent(intro);
		MusicPlayer.playIntro();
		menu=new MainMenu(this, lang);
		intro.requestFinish();
	}
	/* Logging */
	public static void log(String message) {
		if (debug) {System.out.println(message);}
	}
	/* Controls */
	private synchronized void stopDrawable() {
		// The thread reference is taken before the stop request, and join waits for the loop to
		// exit, so game is only cleared once the loop no longer runs.
		Thread loop = game.loopThread;
		game.requestStop();
		try{loop.join();}catch(InterruptedException e){}
		game=null;
		System.gc();
	}
	public void startLevel(int level) {
		if (game!=null) {this.stopDrawable();}
		try {
			// Errors such as OutOfMemoryError are printed and not rethrown, so game may stay
			// null and the following setCurrent gets a null.
			game = new Drawable(this, level);
			game.start();
		}
		catch (Error e) {e.printStackTrace();}
		disp.setCurrent(game);
		// A continue entry is added to the menu once a level has been started.
		menu.addContinueItem();
	}
	public void leaveGame(boolean reset) {
		System.gc();
		if (reset) {
			menu.removeContinueItem();
			MusicPlayer.stopPlayback();
		}
		// The current game is passed even on reset, before the menu is shown again.
		menu.prepareBackground(reset, game);
		// The menu cursor always goes back to the first item when the main menu is shown again.
		menu.selectedIndex=0;
		disp.setCurrent(menu);
	}
	public void showMainMenu() {
		disp.setCurrent(menu);
	}
	public void showHighScoreForm(int moves, int level) {
		HighScoreForm form = new HighScoreForm(this, HighScoreStore.getName(level), moves);
		disp.setCurrent(form);
	}
	public void showDrawable() {
		disp.setCurrent(game);
		MusicPlayer.stopPlayback();
		Drawable.requestRepaint();
		Drawable.requestPanelRedraw();
	}
	public void showHighScores() {
		// Builds one block per level 1 to 9: "level N:", then an indented line with score and
		// name, then a blank line.
		StringBuffer scores=new StringBuffer();
		int i = 1;
		while (i<=9) {
			scores.append(lang.get("level")+" "+i+":\n   ");
			scores.append(HighScoreStore.getScore(i));
			scores.append(' ');
			scores.append(HighScoreStore.getName(i));
			scores.append("\n\n");
			++i;
		}
		TextScreen view = new TextScreen(this, lang.get("high_scores"), scores.toString(), lang.get("back"));
		disp.setCurrent(view);
	}
	public void showLevelSelect() {
		disp.setCurrent(new LevelSelectScreen(this, lang));
	}
	public void showSettings() {
		// Created once and reused, so onSoundToggled can update the same form later.
		if (setform==null) {setform = new SettingsScreen(this, lang);}
		disp.setCurrent(setform);
	}
	/* Callbacks */
	public void onSoundToggled(String item, boolean state) {
		// Only the item whose label equals the localized "sound" text is handled.
		if (item.equals(lang.get("sound"))) {
			SaveStore.setSoundOn(state);
			setform.updateSoundItem(state);
		}
	}
	public void onScoreSaved(String name, int moves) {
		// Stored under LevelFlow.level minus one; with LevelFlow.level at 4 the name and moves go
		// to key 3.
		HighScoreStore.setName(LevelFlow.level-1, name);
		HighScoreStore.setScore(LevelFlow.level-1, moves);
		disp.setCurrent(game);
	}
	public void showInstructions() {
		String text = lang.get("instr_text")+"\n\n"+lang.get("control")+" "+lang.get("controld");
		disp.setCurrent(new TextScreen(this, lang.get("instructions"), text, lang.get("back")));
	}
	public void showAbout() {
		TextScreen abtscr = new TextScreen(this, lang.get("about"), lang.get("about_text"), lang.get("back"));
		disp.setCurrent(abtscr);
	}
	/* Finally */
	public void quit() {
		// destroyApp is called directly with unconditional true; its checked exception is only
		// printed.
		try {
			this.destroyApp(true);
		}
		catch (MIDletStateChangeException e) {e.printStackTrace();}
	}
}
