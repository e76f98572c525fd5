/*
 * Declares a single callback method that is handed a GameState.
 */
package com.game.train.service;

import com.game.train.GameState;

public interface ClickHomeListenerNew {
    public void onClickHomeListener(final GameState nowState);
}
