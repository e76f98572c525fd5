// Stand-in for the loon engine's LSetting: the screen settings a game registers with LGame.
package loon;

public class LSetting {
    public int width;
    public int height;
    public boolean showFPS;
    public boolean landscape;
    public int fps;
}
