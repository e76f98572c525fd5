package com.game.train;

/**
 * The game's states, in the order GameCore holds them.
 */
public enum EStates {
    EGameStateMainMenu,
    EGameStateGoogleAd,
    EGameStateGame
}
