/*
 * Shows a settings menu with one sound on/off item. Selecting it flips the sound state through the
 * midlet, relabels the item and stops or starts the intro music; any other command returns to the
 * main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Class for showing different settings options
 */
public class SettingsScreen extends MenuScreen implements CommandListener {
    /** Parent midlet which called this screen */
    private GameMIDlet midlet;

    /** Defined strings for UI */
    private Strings strings;

    /** Text label for sound setting */
    private String soundLabel;

    public SettingsScreen(GameMIDlet midlet, Strings strings) {
        super(strings.get("settings"), 3);

        this.midlet = midlet;
        this.strings = strings;

        String onLabel = getToggleText(SaveStore.isSoundOn());
        soundLabel = strings.get("sound");

        addItem(soundLabel + "  " + onLabel, null);

        // Center each item separately
        setTextAlign(TEXT_ALIGN_PER_ITEM);

        setOrigin(7, 70);

        addButton(new Command(strings.get("back"), Command.BACK, 1));
        addButton(new Command(strings.get("select"), Command.SCREEN, 2));

        setListener(this);
    }

    /**
     * Returns the localized on or off word, both when the item is first built and after each
     * toggle.
     */
    String getToggleText(boolean on) {
        if (on)
            return strings.get("on");
        return strings.get("off");
    }

    void updateSoundItem(boolean sound) {
        String onLabel = getToggleText(sound);
        // Index 0 is the only item, so the label is rebuilt in the same two-space form the
        // constructor uses.
        setItem(0, soundLabel + "  " + onLabel, null);
    }

    public void commandAction(Command command, Displayable display) {
        // select() and a tap on the selected item send SELECT_COMMAND; a tap on the right soft key
        // sends rightCommand.
        if (command == List.SELECT_COMMAND || command == rightCommand) {
            switch(getSelectedIndex()) {
                case 0:
                    // Sound
                    boolean soundState = SaveStore.isSoundOn();
                    midlet.onSoundToggled(soundLabel, !soundState);
                    updateSoundItem(!soundState);

                    // soundState was read before the toggle, so true means sound is being switched
                    // off and playback stops.
                    if (soundState)
                        MusicPlayer.stopPlayback();
                    else
                        MusicPlayer.playIntro();
                    break;

                default:
                    break;
            }

            repaint();
        } else {
            midlet.showMainMenu();
        }
    }

}
