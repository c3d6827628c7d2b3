/**
 * Per-frame state machine for one level. It counts moves toward maxMoves and tells Drawable what
 * to do next through its static fields.
 */
public class LevelFlow {

    // Flow states
    static final int PLAYING = 0;
    static final int TURN_FIRST = 1;
    static final int TURN_SECOND = 2;
    static final int COMPARE = 3;
    static final int TURN_BACK = 4;
    static final int REMOVE_PAIR = 5;
    static final int BEGIN_LEVEL = 6;
    static final int NEXT_LEVEL = 7;
    static final int OUT_OF_MOVES = 8;
    static final int SHOW_MISMATCH = 9;
    static final int SHOW_PAIR = 10;
    static final int LEVEL_STARTED = 11;

    public boolean ready;
    public int state;

    public static int level = 1;

    private int moves;
    private int maxMoves;
    private static int pauseFrames = 5;
    private Drawable game = null;

    public LevelFlow(Drawable g, int inLevel) {
        ready = false;
        this.game = g;
        level = inLevel;
        state = BEGIN_LEVEL;
        // level is static, so every LevelFlow shares one current level.
        setMaxMoves(inLevel);
    }

    public void step() {

        switch (state) {

            case TURN_FIRST:
                if (game.field.animationsFinished()) {
                    MusicPlayer.playClick();
                    setState(PLAYING);
                    Drawable.phase = 2;
                }
                break;
            case TURN_SECOND:
                if (game.field.animationsFinished()) {
                    MusicPlayer.playClick();
                    moves++;
                    game.toolbar.setMoves(moves);
                    setState(COMPARE);
                }
                break;
            case COMPARE:
                // Resets the delay shared by SHOW_PAIR and SHOW_MISMATCH, which each count it down once
                // per step.
                pauseFrames = 5;
                if (game.field.resolveSelection()) {
                    setState(SHOW_PAIR);
                    Drawable.phase = 4;
                } else {
                    setState(SHOW_MISMATCH);
                    Drawable.phase = 4;
                }
                break;
            case TURN_BACK:
                if (game.field.animationsFinished()) {
                    MusicPlayer.playClick();
                    game.field.clearSelection();
                    // Running out needs moves to equal maxMoves exactly; moves goes up only in
                    // TURN_SECOND, one per turned pair.
                    if (moves == maxMoves) {
                        setState(OUT_OF_MOVES);
                        Drawable.phase = 0;
                    } else {
                        Drawable.phase = 1;
                        setState(PLAYING);
                    }
                }
                break;
            case BEGIN_LEVEL:
                moves = 0;
                game.field = new LevelSession(level);
                game.field.flow = this;
                Drawable.phase = 4;
                setState(LEVEL_STARTED);
                Drawable.cursorHidden = false;
                game.toolbar.setBackground(game.field.background);
                setMaxMoves(level);
                game.toolbar.setMaxMoves(level);
                game.toolbar.setMoves(0);
                this.ready = true;
                break;
            case NEXT_LEVEL: {
                Hero h = game.cursor;
                h.col = 0;
                h.row = 0;
                h.nextCol = 0;
                h.nextRow = 0;
                // After the ninth level, play returns to the menu instead of starting the next
                // level.
                if (++level > 9) {
                    int score = getMoves();
                    // A lower move count counts as a better score here: it is stored only when
                    // below the saved one.
                    if (score < HighScoreStore.getScore(level - 1)) {
                        MusicPlayer.playWinner();
                        game.midlet.showHighScoreForm(score, level - 1);
                    }
                    Drawable.gameOver = true;
                    Drawable.cursorHidden = true;
                    setState(PLAYING);
                } else {
                    int score = getMoves();
                    if (score < HighScoreStore.getScore(level - 1)) {
                        MusicPlayer.playWinner();
                        game.midlet.showHighScoreForm(score, level - 1);
                    }
                    SaveStore.storeLevelNumber(level);
                    setState(BEGIN_LEVEL);
                }
                break;
            }
            case SHOW_PAIR:
                if (pauseFrames-- <= 0) {
                    setState(REMOVE_PAIR);
                    Drawable.phase = 0;
                }
                break;
            case OUT_OF_MOVES:
                MusicPlayer.playLoser();
                Drawable.gameOver = true;
                Drawable.cursorHidden = true;
                break;
            case SHOW_MISMATCH:
                if (pauseFrames-- <= 0) {
                    setState(TURN_BACK);
                    Drawable.phase = 0;
                }
                break;
            case REMOVE_PAIR:
                if (game.field.animationsFinished()) {
                    game.field.clearSelection();
                    // Running out here also needs tiles left; with none, the board is clear and
                    // the message shows; a key then goes to the next level.
                    if (moves == maxMoves && game.field.tilesLeft > 0) {
                        setState(OUT_OF_MOVES);
                        Drawable.phase = 0;
                    } else {
                        setState(PLAYING);
                        if (game.field.tilesLeft > 0) {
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

    public void setMaxMoves(int inLevel) {
        // Fewer moves are allowed at higher levels. Example: level 1 allows 55 and level 9 allows 39.
        maxMoves = 55 - (2 * (inLevel - 1));
    }

    public synchronized void setState(int inState) {
        state = inState;
    }

    public int getMoves() {
        return moves;
    }

}
