/*
 * Builds a menu of levels from 1 up to the saved level number and starts the chosen level through
 * the midlet; any command other than the two select ones returns to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStoreException;

public class LevelSelectScreen extends MenuScreen implements CommandListener {

    private GameMIDlet midlet = null;
    private int savedLevels;
    private Command selectCommand = new Command(GameMIDlet.lang.get("select"), Command.SCREEN, 2);

    public LevelSelectScreen(GameMIDlet midlet, Strings strings) {
        super(strings.get("select_level"), List.IMPLICIT);
        
        this.midlet = midlet;

        // List all saved levels
        try {
            this.savedLevels = SaveStore.getLevelNumber();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            System.err.println("Can't load saved level :(...");
            // On a read failure only level 1 is offered.
            savedLevels = 1;
        }

        for (int i = 0; i < savedLevels; i++) {
            addItem(strings.get("level") + " " + (i + 1), null);
        }

        setTextAlign(TEXT_ALIGN_PER_ITEM);
        setOrigin(23, 40);

        addButton(new Command(strings.get("back"), Command.BACK, 1));
        addButton(selectCommand);

        setListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == List.SELECT_COMMAND || c == selectCommand) {
            // List indexes start at 0 and levels at 1, so index 2 starts level 3.
            int selectedLevel = getSelectedIndex() + 1;
            this.midlet.startLevel(selectedLevel);
        } else {
            // Covers the back button and any other command.
            this.midlet.showMainMenu();
        }
    }
}
