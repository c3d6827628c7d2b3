import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet implements Runnable {
	/* Settings */
	private static boolean debug			= false;
	/* Variables */
	public Drawable layout 					= null;
	protected Display disp 					= null;
	public static Strings lang 				= null;
	private MainMenu gamescr 				= null;
	private SettingsScreen setform 			= null;
	/* Construct */
	public GameMIDlet() {
		disp = Display.getDisplay(this);
		lang = new Strings(System.getProperty("microedition.locale"));
	}
	/* Overrides */
	protected void startApp() throws MIDletStateChangeException {
		// startApp runs again after every resume, so the loader thread starts only while nothing
		// is shown yet; a resumed MIDlet keeps its current screen.
		if (disp.getCurrent()==null) {
			new Thread(this).start();
		}
	}
	protected void pauseApp() {

	}
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// The display is dropped first so that nothing calls setCurrent on it while the drawable
		// and players are released.
		disp = null;
		if (layout!=null) {this.stopDrawable();}
		MusicPlayer.release();
		ResourceLoader.release();
		this.notifyDestroyed();
	}
	/* Init */
	public void run() {
		(new ResourceLoader()).loadAll();
		IntroScreen load = new IntroScreen(this);
		load.begin();
		disp.setCurrent(load);
		MusicPlayer.playTrack0();
		gamescr=new MainMenu(this, lang);
		load.requestFinish();
	}
	/* Logging */
	public static void log(String message) {
		if (debug) {System.out.println(message);}
	}
	/* Controls */
	private synchronized void stopDrawable() {
		// The worker thread is kept before requestStop so that join waits for the loop to finish
		// before the drawable is released.
		Thread thds = layout.loopThread;
		layout.requestStop();
		try{thds.join();}catch(InterruptedException e){}
		layout=null;
		System.gc();
	}
	public void startLevel(int level) {
		if (layout!=null) {this.stopDrawable();}
		try {
			// Errors such as OutOfMemoryError are printed and not rethrown, so layout may stay
			// null and the following setCurrent gets a null.
			layout = new Drawable(this, level);
			layout.start();
		}
		catch (Error e) {e.printStackTrace();}
		disp.setCurrent(layout);
		gamescr.addContinueItem();
	}
	public void resumeGame(boolean reset) {
		System.gc();
		if (reset) {
			gamescr.removeContinueItem();
			MusicPlayer.stopPlayback();
		}
		gamescr.prepareBackground(reset, layout);
		// The menu cursor always goes back to the first item when the game screen is shown again.
		gamescr.selectedIndex=0;
		disp.setCurrent(gamescr);
	}
	public void showGameScreen() {
		disp.setCurrent(gamescr);
	}
	public void showHighScoreForm(int moves, int level) {
		HighScoreForm form = new HighScoreForm(this, HighScoreStore.getName(level), moves);
		disp.setCurrent(form);
	}
	public void showDrawable() {
		disp.setCurrent(layout);
		MusicPlayer.stopPlayback();
		Drawable.requestRepaint();
		Drawable.requestPanelRedraw();
	}
	public void showHighScores() {
		StringBuffer scores=new StringBuffer();
		int i = 1;
		// Scores are listed for levels 1 to 9 only.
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
		if (setform==null) {setform = new SettingsScreen(this, lang);}
		disp.setCurrent(setform);
	}
	/* Callbacks */
	public void onSoundToggled(String item, boolean state) {
		if (item.equals(lang.get("sound"))) {
			SaveStore.setFlag(state);
			setform.updateSoundItem(state);
		}
	}
	public void onScoreSaved(String name, int moves) {
		// LevelFlow.level has already moved past the level just finished, so the score is stored
		// for the previous level.
		HighScoreStore.setName(LevelFlow.level-1, name);
		HighScoreStore.setScore(LevelFlow.level-1, moves);
		disp.setCurrent(layout);
	}
	public void showInstructions() {
		String aboutText = new String(lang.get("instr_text")+"\n\n"+lang.get("control")+" "+lang.get("controld"));
		disp.setCurrent(new TextScreen(this, lang.get("instructions"), aboutText, lang.get("back")));
	}
	public void showAbout() {
		TextScreen abtscr = new TextScreen(this, lang.get("about"), lang.get("about_text"), lang.get("back"));
		disp.setCurrent(abtscr);
	}
	/* Finally */
	public void quit() {
		try {
			this.destroyApp(true);
		}
		catch (MIDletStateChangeException e) {e.printStackTrace();}
	}
}
