import javax.microedition.media.Player;

/**
 * Thread which constantly waits, so doesn't create new thread every player creation
 */
public class AudioPlayerThread implements Runnable {
    /** Thread stop request (player is no longer in use) */
    private boolean stopRequested;
    /** Player that is currently running */
    private Player currentPlayer;
    /** Player that should be running after next iteration */
    private Player nextPlayer;
    /** Player interaction queue synchronization object */
    private Object queueMonitor;
    /** Player thread instance */
    private Thread audioPlayerThread;

    /**
     * The thread starts right away and plays firstPlayer on its first pass through the loop.
     */
    public AudioPlayerThread(Player firstPlayer) {
        stopRequested = false;
        currentPlayer = null;
        nextPlayer = null;
        queueMonitor = new Object();
        audioPlayerThread = null;

        nextPlayer = firstPlayer;

        try {
            audioPlayerThread = new Thread(this);
            audioPlayerThread.start();
        } catch (Exception ex) {
            System.out.println("Can't start audio player thread: " + ex.getMessage());
        }
    }

    /**
     * Schedules next audio player object to be started
     * @param newPlayer Player to play next
     */
    public void queue(Player newPlayer) {
        // Only the newest queued player is kept; one queued before it and not yet started is
        // replaced.
        synchronized (queueMonitor) {
            nextPlayer = newPlayer;
            queueMonitor.notify();
        }
    }

    /**
     * Force stops current audio player
     */
    public synchronized void stopCurrent() {
        // The 50 ms wait gives the player time to stop before another one starts.
        if (isPlaying()) {
            try {
                currentPlayer.stop();
                wait(50);
            } catch (Exception e) {
                System.out.println("Player stopping exception: " + e.getMessage());
            }
        }
    }

    /**
     * Requests the thread cycle to finish
     */
    public void shutdown() {
        // Queuing null wakes the loop so it can see the stop flag without starting anything. Not
        // synchronized: the loop holds the queue monitor while stopCurrent waits for this one.
        stopRequested = true;
        queue(null);
    }

    /**
     * Checks if player is running
     * @return True if current player is playing
     */
    public boolean isPlaying() {
        boolean isPlaying = false;

        if (currentPlayer != null)
            isPlaying = currentPlayer.getState() == Player.STARTED;

        return isPlaying;
    }

    /**
     * Gets the player thread
     * @return player thread instance
     */
    public Thread getThread() {
        return audioPlayerThread;
    }

    public void run() {
        while (!stopRequested) {
            // The monitor is held while switching players, so queue calls wait until the switch is
            // done.
            synchronized (queueMonitor) {
                // Start the queued player, if any
                if (nextPlayer != null) {
                    stopCurrent();
                    currentPlayer = nextPlayer;
                    nextPlayer = null;

                    try {
                        currentPlayer.setMediaTime(0);
                        currentPlayer.start();
                    } catch (Exception e) {
                        System.out.println("Player starting exception: " + e.getMessage());
                    }
                }

                try {
                    // Sleeps until queue notifies. A notify sent before this wait is reached is
                    // lost, but nextPlayer keeps the player and the stop flag is checked here.
                    if (!stopRequested)
                        queueMonitor.wait();
                } catch (InterruptedException ex) {
                }
            }
        }
        // Stop request was performed (player is no longer needed)

        stopCurrent();
        // Release references
        currentPlayer = null;
        nextPlayer = null;
    }
}
