import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class TextScreen extends PagedTextScreen implements CommandListener {
	/* Settings */
	private GameMIDlet midlet=null;
	/* Constructs */
	public TextScreen(GameMIDlet midletv, String name, String text, String left) {
		// The page text is a single String item, drawn with 5, 24, 6 margins.
		super(name);
		midlet=midletv;
		addItem(text);
		setMargins(5, 24, 6);
		addButton(new Command(left, Command.BACK, 1));
		setListener(this);
	}
	/* Callback */
	public void commandAction(Command command, Displayable displayable) {
		// Any command, Back included, goes back to the main menu.
		midlet.showMainMenu();
	}
}
