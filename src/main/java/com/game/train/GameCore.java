/*
 * Keeps one instance of each screen state in an array indexed by EStates ordinal and forwards
 * every paint and tap to whichever state changeState last activated.
 */
package com.game.train;

import com.game.train.service.GoogleAd;

/**
 * Holds the states by EStates and the one that is active.
 */
public class GameCore {
    /**
     * Sized by the enum, so each EStates constant has exactly one slot.
     */
    private final GameState[] states = new GameState[EStates.values().length];
    GameState nowState;

    public GameCore() {
        states[EStates.EGameStateMainMenu.ordinal()] = new StateMainMenu(this);
        states[EStates.EGameStateGoogleAd.ordinal()] = new GoogleAd(this);
        states[EStates.EGameStateGame.ordinal()] = new StateGame(this);
        changeState(EStates.EGameStateMainMenu);
    }

    /**
     * Activation runs on every call, even for the state already active, so its flag and music work
     * repeats.
     */
    public void changeState(EStates state) {
        nowState = states[state.ordinal()];
        nowState.activateState();
    }

    public void doButtonPressSound() {
        MainActivity.instance.startAndPauseBtnMusic(Settings.m_sounds);
    }

    void paint(Painter g) {
        nowState.paint(g);
    }

    void touchUp(int x, int y) {
        nowState.touchUp(x, y);
    }
}
