package loon.ll;

/**
 * Flags shared by the game and its ad wrappers.
 */
public class ConstantUtil {
    /** True while an ad is open; MainActivity's onPause then keeps the music bound. */
    public static boolean isOpenAd;
    /** Set when the Home key is pressed or long pressed. */
    public static boolean isHomeClick;
    /** Reset to -1 when an ad closes. */
    public static int flag = -1;
}
