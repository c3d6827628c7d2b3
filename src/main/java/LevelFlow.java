/**
 * Per-frame state machine for one level. It counts hits toward hitTarget and tells Drawable what
 * to do next through its static fields.
 */
public class LevelFlow {

    // Flow states
    private static final int LINE_MOVE = 0;
    private static final int LINE_ENTRY = 1;
    private static final int BULB_ENTRY = 2;
    private static final int BULB_LOADED = 3;
    private static final int LINE_CREATE = 4;
    private static final int HURRY_HIT = 5;
    private static final int BEGIN_LEVEL = 6;
    private static final int GAME_OVER = 7;
    private static final int WIN_LEVEL = 8;
    private static final int WAIT_HIT = 9;
    private static final int LOSE_LIFE = 10;
    private static final int LEVEL_STARTED = 11;

    public boolean ready;
    public int state;

    public static int level = 1;

    private int hits;
    private int hitTarget;
    private static int waitFrames = 5;
    private Drawable game = null;

    public LevelFlow(Drawable g, int inLevel) {
        ready = false;
        this.game = g;
        level = inLevel;
        state = BEGIN_LEVEL;
        // Also sets the static level, so every LevelFlow shares one current level.
        setLevel(inLevel);
    }

    public void step() {

        switch (state) {

            case LINE_ENTRY:
                if (game.field.animationsFinished()) {
                    MusicPlayer.playTrack3();
                    setState(LINE_MOVE);
                    Drawable.phase = 2;
                }
                break;
            case BULB_ENTRY:
                if (game.field.animationsFinished()) {
                    MusicPlayer.playTrack3();
                    hits++;
                    game.toolbar.setMoves(hits);
                    setState(BULB_LOADED);
                }
                break;
            case BULB_LOADED:
                // Resets the delay shared by LOSE_LIFE and WAIT_HIT, which each count it down once
                // per step.
                waitFrames = 5;
                if (game.field.resolveSelection()) {
                    setState(LOSE_LIFE);
                    Drawable.phase = 4;
                } else {
                    setState(WAIT_HIT);
                    Drawable.phase = 4;
                }
                break;
            case LINE_CREATE:
                if (game.field.animationsFinished()) {
                    MusicPlayer.playTrack3();
                    game.field.clearSelection();
                    // Winning needs hits to equal hitTarget exactly; hits goes up only in
                    // BULB_ENTRY, one per load.
                    if (hits == hitTarget) {
                        setState(WIN_LEVEL);
                        Drawable.phase = 0;
                    } else {
                        Drawable.phase = 1;
                        setState(LINE_MOVE);
                    }
                }
                break;
            case BEGIN_LEVEL:
                hits = 0;
                game.field = new LevelSession(level);
                game.field.game = this;
                Drawable.phase = 4;
                setState(LEVEL_STARTED);
                Drawable.cursorHidden = false;
                game.toolbar.setBackground(game.field.background);
                setLevel(level);
                game.toolbar.setMaxMoves(level);
                game.toolbar.setMoves(0);
                this.ready = true;
                break;
            case GAME_OVER: {
                Hero h = game.cursor;
                h.col = 0;
                h.row = 0;
                h.nextCol = 0;
                h.nextRow = 0;
                // After the ninth level, play returns to the menu instead of starting the next
                // level.
                if (++level > 9) {
                    int score = getHits();
                    // A lower hit count counts as a better score here: it is stored only when
                    // below the saved one.
                    if (score < HighScoreStore.getScore(level - 1)) {
                        MusicPlayer.playTrack1();
                        game.midlet.showHighScoreForm(score, level - 1);
                    }
                    Drawable.gameOver = true;
                    Drawable.cursorHidden = true;
                    setState(LINE_MOVE);
                } else {
                    int score = getHits();
                    if (score < HighScoreStore.getScore(level - 1)) {
                        MusicPlayer.playTrack1();
                        game.midlet.showHighScoreForm(score, level - 1);
                    }
                    SaveStore.storeLevelNumber(level);
                    setState(BEGIN_LEVEL);
                }
                break;
            }
            case LOSE_LIFE:
                if (waitFrames-- <= 0) {
                    setState(HURRY_HIT);
                    Drawable.phase = 0;
                }
                break;
            case WIN_LEVEL:
                MusicPlayer.playTrack2();
                Drawable.gameOver = true;
                Drawable.cursorHidden = true;
                break;
            case WAIT_HIT:
                if (waitFrames-- <= 0) {
                    setState(LINE_CREATE);
                    Drawable.phase = 0;
                }
                break;
            case HURRY_HIT:
                if (game.field.animationsFinished()) {
                    game.field.clearSelection();
                    // A win here also needs lives left; with none, the hint shows and the run
                    // ends.
                    if (hits == hitTarget && game.field.moveCount > 0) {
                        setState(WIN_LEVEL);
                        Drawable.phase = 0;
                    } else {
                        setState(LINE_MOVE);
                        if (game.field.moveCount > 0) {
                            Drawable.phase = 1;
                        } else {
                            Drawable.cursorHidden = true;
                            Drawable.phase = 4;
                            game.fullRepaint = true;
                        }
                    }
                }
                break;
        }
    }

    public void setLevel(int inLevel) {
        // Fewer hits are needed at higher levels. Example: level 1 needs 55 and level 9 needs 39.
        hitTarget = 55 - (2 * (inLevel - 1));
    }

    public synchronized void setState(int inState) {
        state = inState;
    }

    public int getHits() {
        return hits;
    }

}
