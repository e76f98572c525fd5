// Stand-in for the loon engine's screen type: what LGame draws each frame and hands the taps.
package loon;

import android.graphics.Canvas;

public abstract class Screen {

    /** Draws one frame on a canvas of the registered setting's width and height. */
    public abstract void draw(Canvas canvas);

    /** A tap that ends at (x, y), in the registered setting's coordinates. */
    public abstract void touchUp(int x, int y);
}
