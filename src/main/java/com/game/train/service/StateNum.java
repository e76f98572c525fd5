package com.game.train.service;

/**
 * MainActivity marks each pause here with state 1.
 */
public class StateNum {
    private int state;

    public void setState(int state) {
        this.state = state;
    }
}
