package com.game.train;

import android.graphics.Canvas;

import loon.Screen;

/**
 * The screen MainActivity registers: it makes the GameCore and hands it drawing and taps.
 */
public class GameMain extends Screen {
    final GameCore core = new GameCore();
    private final Painter painter = new Painter();

    @Override
    public void draw(Canvas canvas) {
        painter.setCanvas(canvas);
        core.paint(painter);
    }

    @Override
    public void touchUp(int x, int y) {
        core.touchUp(x, y);
    }
}
