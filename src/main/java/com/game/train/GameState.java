package com.game.train;

/**
 * One screen of the game. GameCore draws the active state and hands it the taps.
 */
public abstract class GameState {
    protected GameCore game;

    public void initState(GameCore parent) {
        game = parent;
    }

    public abstract void paint(Painter g);

    /** Called each time GameCore switches to this state. */
    public abstract void activateState();

    /** A tap that ends at (x, y) on the 800x480 screen. */
    public void touchUp(int x, int y) {
    }
}
