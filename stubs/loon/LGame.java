// Stand-in for the loon engine's LGame: an Activity that shows the registered Screen in one View, no renderer.
package loon;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

public abstract class LGame extends Activity {

    private Screen screen;

    public abstract void onMain();

    public abstract void onGamePaused();

    public abstract void onGameResumed();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onMain();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onGamePaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onGameResumed();
    }

    /**
     * Makes the screen and shows it in one View that draws it every 1000 / fps ms, scaled from
     * the setting's size to the View's, and hands it the taps in the setting's coordinates.
     */
    public void register(LSetting setting, Class<? extends Screen> screenClass) {
        setRequestedOrientation(setting.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            screen = screenClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        setContentView(new GameView(this, setting, screen));
    }

    public Screen getScreen() {
        return screen;
    }

    private static class GameView extends View {
        private final LSetting setting;
        private final Screen screen;

        GameView(Context context, LSetting setting, Screen screen) {
            super(context);
            this.setting = setting;
            this.screen = screen;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.scale(getWidth() / (float) setting.width, getHeight() / (float) setting.height);
            screen.draw(canvas);
            canvas.restore();
            postInvalidateDelayed(1000 / setting.fps);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                screen.touchUp((int) (event.getX() * setting.width / getWidth()),
                        (int) (event.getY() * setting.height / getHeight()));
            }
            return true;
        }
    }
}
