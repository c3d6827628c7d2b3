import javax.microedition.media.Player;

/**
 * Music store class for playing game audio.
 * Can store only one active instance of Player and that must be static (shared across all screens)
 */
public class MusicPlayer {
    /** Current audio playback priority. */
    private static int priority;
    /** Currently active audio player. */
    private static AudioPlayerThread player = null;

    /** Non-instantiable class */
    private MusicPlayer() {

    }

    /**
     * Stops current player.
     */
    public static void stopPlayback() {
        if (player != null)
            player.stopCurrent();
    }

    /**
     * Stops current player and frees resources.
     */
    public static synchronized void release() {
        // Waits for the player thread to end, so when this returns no player is still running.
        if (player != null) {
            player.shutdown();

            try {
                player.getThread().join();
            } catch (InterruptedException ex) {
            }

            player = null;
        }
    }

    /**
     * Decides should play new audio or not.
     * @param newPlayer audio player which is to be queued
     * @param newPlayerPriority priority of player to queue
     */
    private static void play(Player newPlayer, int newPlayerPriority) {
        // If sound is disabled, don't play anything
        if (!SaveStore.isSoundOn())
            return;

        // If no player started yet
        if (player == null) {
            // The first played track sets the priority without any comparison.
            priority = newPlayerPriority;
            player = new AudioPlayerThread(newPlayer);
        } else {
            // If current player finished or newPlayerPriority >= priority, interrupt current and queue new
            if (!player.isPlaying() || newPlayerPriority >= priority) {
                priority = newPlayerPriority;
                player.queue(newPlayer);
            }
        }
    }

    /**
     * Plays first loaded track with priority 1 (lowest).
     */
    public static void playIntro() {
        play(ResourceLoader.getPlayer(0), 1);
    }

    /**
     * Plays second loaded track with priority 3 (highest).
     */
    public static void playWinner() {
        play(ResourceLoader.getPlayer(1), 3);
    }

    /**
     * Plays third loaded track with priority 3 (highest).
     */
    public static void playLoser() {
        play(ResourceLoader.getPlayer(2), 3);
    }

    /**
     * Plays fourth loaded track with priority 2 (medium).
     */
    public static void playClick() {
        play(ResourceLoader.getPlayer(3), 2);
    }

}
