// Stand-in for the loon engine's LTexture: only the texture filter switch the game sets.
package loon.core.graphics.opengl;

public class LTexture {
    public static boolean ALL_LINEAR;
}
