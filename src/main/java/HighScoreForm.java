import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form screen for entering name of top players.
 */
public class HighScoreForm extends Form implements CommandListener {
    /** Midlet class which is parent for the highscores */
    private GameMIDlet midlet;
    /** Text field for holding player name */
    private TextField nameField;
    /** Score of player */
    private int score;

    /**
     * name fills the text field in advance; the field accepts at most 8 characters.
     */
    public HighScoreForm(GameMIDlet midlet, String name, int score) {
        super(GameMIDlet.lang.get("congrat"));

        this.midlet = midlet;
        this.score = score;

        // Set string item with highscore
        append(GameMIDlet.lang.get("hs_title") + "\n   " + score);
    
        // Set text field for highscore name
        nameField = new TextField(GameMIDlet.lang.get("hs_name"), name, 8, TextField.ANY);
        append(nameField);

        // Add save data command
        addCommand(new Command(GameMIDlet.lang.get("save"), Command.CANCEL, 1));

        setCommandListener(this);
    }

    /**
     * Any command saves what is in the field.
     */
    public void commandAction(Command command, Displayable display) {
        midlet.onScoreSaved(nameField.getString(), score);
    }
}
