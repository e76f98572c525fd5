/*
 * Starts the game on the LGame framework at 800x480 landscape and 30 fps, and ties Android
 * lifecycle events to music, saved progress and ads. onMain registers GameMain, starts the menu
 * music service, loads health and timer values from SpUtils, and sets up the ads and a Home-key
 * watcher. Pause and resume unbind and rebind either the menu or the in-game music service, chosen
 * by Settings.isGame, with flagBG and flagPage remembering that an unbind happened. Pause and
 * destroy write the health and timer values back. Other classes reach this object through the
 * static instance field and register Home-key callbacks on it.
 */
package com.game.train;

import android.content.Intent;
import android.os.Bundle;

import com.buzzstudio.game.FTC.R;
import com.game.train.service.ClickHomeListenerNew;
import com.game.train.service.ClickMediaPlayer;
import com.game.train.service.HomeListener;
import com.game.train.service.LogUtil;
import com.game.train.service.SpUtils;
import com.game.train.service.StateNum;
import com.game.train.service.TrainServiceBg;
import com.game.train.service.TrainServicePage;
import com.elrilio.util.DefaultFactory;
import com.elrilio.util.IInterstitialAd;
import com.elrilio.util.IRewardedVideoAd;

import loon.LGame;
import loon.LSetting;
import loon.core.graphics.opengl.LTexture;
import loon.ll.ConstantUtil;

public class MainActivity extends LGame {

    /**
     * Set in onMain; the helpers below call through instance rather than this, so they rely on
     * onMain having run first.
     */
    public static MainActivity instance = null;
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * flagPage and flagBG become true after a pause unbinds the matching music service, which
     * tells the next resume to bind it again; that resume sets them back to false.
     */
    private boolean flagPage;
    private boolean flagBG;
    public Intent intentServicePage;
    public Intent intentServiceBg;
    /**
     * Used only by startAndPauseBtnMusic to detect taps less than 400 ms apart.
     */
    int btnSoundCount;
    long lastBtnSoundTime;

    ClickMediaPlayer player;// 按键音乐
    ClickMediaPlayer playerPage;


    public IInterstitialAd ad;
    public IRewardedVideoAd videoAd;

    @Override
    public void onMain() {


        // m_sounds is forced on at every start, so the music service below is always started here.
        Settings.m_sounds = true;
        instance = this;

        LTexture.ALL_LINEAR = true;
        LSetting setting = new LSetting();
        setting.width = 800;
        setting.height = 480;
        setting.showFPS = false; // 隐藏FPS显示
        setting.landscape = true; // 横竖版切换
        setting.fps = 30; // fps30

        register(setting, GameMain.class);

        // Settings.getH later returns this height, 480.
        Settings.setH(setting.height);


        intentServiceBg = new Intent(instance, TrainServiceBg.class);
        intentServicePage = new Intent(instance, TrainServicePage.class);
        // Starts the menu music service and binds it through StateMainMenu.serviceConnection when
        // that is set; flagBG is then cleared, so the first onResume does not bind a second time.
        if(Settings.m_sounds) {
            instance.startService(intentServiceBg);
            onResumeBGMusic(true);
        }

        flagBG = false;


        initHealthPoints();
        initAd();
        registerHomeListener();

        // Both players come from ClickMediaPlayer.getInstance with the same context; startBtnMusic
        // picks one by Settings.isGamePageBtnMusic.
        if (player == null) {
            player = ClickMediaPlayer.getInstance(instance);
        }
        if (playerPage == null) {
            playerPage = ClickMediaPlayer.getInstance(instance);
        }


    }



    /**
     * Loads the saved health and timer values into Settings statics. A stored health above
     * healthFull is cut down and written back, e.g. a saved 10 with healthFull 8 becomes 8.
     */
    private void initHealthPoints(){
        Settings.healthPoints = SpUtils.loadHealthPoints(instance);
        if(Settings.healthPoints > Settings.healthFull){
            Settings.healthPoints = Settings.healthFull;
            SpUtils.saveHealthPoints(Settings.healthPoints, instance);
        }
        Settings.num = SpUtils.loadTimeNum(instance);
        Settings.secBit = SpUtils.loadTimeSecBit(instance);
        Settings.secTen = SpUtils.loadTimeSecTen(instance);
        Settings.minBit = SpUtils.loadTimeMinBit(instance);
    }

    /**
     * Writes the same five values initHealthPoints reads; keep both lists in step.
     */
    private void saveHealthPoints(){
        SpUtils.saveHealthPoints(Settings.healthPoints, instance);
        SpUtils.saveTimeNum(Settings.num, instance);
        SpUtils.saveTimeSecBit(Settings.secBit, instance);
        SpUtils.saveTimeSecTen(Settings.secTen, instance);
        SpUtils.saveTimeMinBit(Settings.minBit, instance);
    }

    // 设置按钮音效
    public void startAndPauseBtnMusic(boolean result) {
        // btnSoundCount counts calls. From the second call on, a tap within 400 ms of the previous
        // one pauses the clip before starting it again, so rapid taps restart the sound.
        // lastBtnSoundTime is refreshed on both paths.
        btnSoundCount++;
        if (btnSoundCount > 1 && System.currentTimeMillis() - lastBtnSoundTime < 400) {
            instance.pauseBtnMusic();
            instance.startBtnMusic(result);
            lastBtnSoundTime = System.currentTimeMillis();

        } else {
            instance.startBtnMusic(result);
            lastBtnSoundTime = System.currentTimeMillis();

        }
    }

    /**
     * In-game pages play R.raw.box2 through playerPage, other screens R.raw.box through player;
     * isOpen is passed to startMusic unchanged, and a null player is skipped.
     */
    private void startBtnMusic(boolean isOpen) {
        if (Settings.isGamePageBtnMusic) {
            if (instance.playerPage != null) {
                instance.playerPage.startMusic(isOpen, R.raw.box2);
            }
        } else {
            if (instance.player != null) {
                instance.player.startMusic(isOpen, R.raw.box);
            }
        }
    }

    /**
     * Uses the same choice of player as startBtnMusic, so the pause reaches the clip that was last
     * started.
     */
    private void pauseBtnMusic() {
        if (Settings.isGamePageBtnMusic) {
            if (instance.playerPage != null) {
                instance.playerPage.pauseMusic();
            }
        } else {
            if (instance.player != null) {
                instance.player.pauseMusic();
            }
        }
    }

    /**
     * Both ads come from one DefaultFactory and are initialised with the activity; ad and videoAd
     * are public so other classes can show them.
     */
    private void initAd() {
        LogUtil.e(TAG, "initAd>>>初始化广告>>>");
        DefaultFactory factory = new DefaultFactory();
        ad = factory.createInterstitialAd();
        ad.init(instance);
        videoAd = factory.createRewardedVideoAd();
        videoAd.init(instance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new DefaultFactory().createInterstitialAd().onResume();
        //根据游戏状态判断启动哪个Service
        try {
            // Only one service is rebound: the menu one outside a game, the page one in a game,
            // each only if its flag shows an earlier pause unbound it. Exceptions are printed and
            // swallowed so resume carries on.
            if (Settings.m_sounds && !Settings.isGame) {
                LogUtil.e("M", "声音被打开了>>>>onResume");
                flagBG = onResumeBGMusic(flagBG);
            }
            if (Settings.m_sounds && Settings.isGame) {
                flagPage = onResumePageMusic(flagPage);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    private StateNum stateNum;

    @Override
    protected void onPause() {
        super.onPause();
        if(stateNum == null){
            stateNum = new StateNum();
        }
        stateNum.setState(1);
        //根据游戏状态判断关闭哪个Service
        try {
            // Unbinding is skipped while ConstantUtil.isOpenAd is set, so the music stays bound
            // during an ad, and the flag keeps its value, so the next resume does not bind again.
            if (Settings.m_sounds && !Settings.isGame && !ConstantUtil.isOpenAd) {
                flagBG = onPauseBGMusic();//不是Game，则解绑音乐Service
            }
            if (Settings.m_sounds && Settings.isGame && !ConstantUtil.isOpenAd) {
                flagPage = onPausePageMusic();//是Game，则解绑音乐Service
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Progress is saved on every pause, whatever the sound state.
        saveHealthPoints();
    }

    /**
     * Returns the new flag value: false after a bind attempt, or the input unchanged when rebind
     * is false. If StateMainMenu has no connection yet, the bind is skipped but the flag is still
     * cleared.
     */
    public boolean onResumeBGMusic(boolean rebind) {
        if (rebind) {
            if (StateMainMenu.serviceConnection != null) {
                instance.bindService(intentServiceBg, StateMainMenu.serviceConnection, BIND_AUTO_CREATE);
            }
            rebind = false;
        }
        return rebind;
    }


    /**
     * Always returns true, so the caller marks the service for rebinding on the next resume.
     */
    public boolean onPauseBGMusic() {
        if (StateMainMenu.serviceConnection != null) {
            instance.unbindService(StateMainMenu.serviceConnection);
        }
        return true;
    }

    /**
     * Same contract as onResumeBGMusic for the in-game service: it binds only when rebind is true
     * and then returns false.
     */
    private boolean onResumePageMusic(boolean rebind) {
        if (rebind) {
            LogUtil.e("MA", "&&&&&&&&&&&&&&&&服务即将开启>>>Page");

            instance.bindService(intentServicePage, StateGame.serviceConnectionPage, BIND_AUTO_CREATE);
            rebind = false;
        }
        return rebind;
    }

    /**
     * Returns true even when there was no connection to unbind.
     */
    private boolean onPausePageMusic() {
        LogUtil.e("MA", "&&&&&&&&&&&&&&&&服务即将关闭");
        if (StateGame.serviceConnectionPage != null) {
            instance.unbindService(StateGame.serviceConnectionPage);
        }
        return true;
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops Home-key watching and both music services, then saves progress a last time.
        mHomeWatcher.stopWatch();
        if(intentServiceBg != null) {
            instance.stopService(intentServiceBg);
        }
        if(intentServicePage != null){
            instance.stopService(intentServicePage);
        }
        saveHealthPoints();
    }

    @Override
    public void onGamePaused() {
    }

    @Override
    public void onGameResumed() {
    }


    private HomeListener mHomeWatcher;


    /**
     * The watcher is started here and stopped in onDestroy.
     */
    private void registerHomeListener(){
        mHomeWatcher = new HomeListener(this);
        // A short and a long Home press do the same thing: set isHomeClick and notify the current
        // listeners, listenerNew with the active game state.
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                LogUtil.e(TAG, "0000000000000onHomePressed>>>> ConstantUtil.isHomeClick = true;>>>");

                ConstantUtil.isHomeClick = true;
                if(MainActivity.this.listener != null){
                    listener.onClickHomeListener();
                }
                if(MainActivity.this.listenerNew != null){
                    // Treats the current screen as a GameMain and passes its core.nowState to the
                    // listener.
                    listenerNew.onClickHomeListener(((GameMain) getScreen()).core.nowState);
                }
                //home键被按下时触发
            }
            @Override
            public void onHomeLongPressed() {
                LogUtil.e(TAG, "0000000000000onHomePressed>>>> ConstantUtil.isHomeClick = true;>>>");

                ConstantUtil.isHomeClick = true;
                if(MainActivity.this.listener != null){
                    listener.onClickHomeListener();
                }
                if(MainActivity.this.listenerNew != null){
                    listenerNew.onClickHomeListener(((GameMain) getScreen()).core.nowState);
                }
                //home键长按时触发
            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * A single slot: each setClickHomeListener call replaces the previous listener, and null turns
     * the callback off.
     */
    ClickHomeListener listener;

    public void setClickHomeListener(ClickHomeListener listener){
        this.listener = listener;
    }

    public interface ClickHomeListener{
        void onClickHomeListener();
    }

    /**
     * Also a single slot, replaced by each setClickHomeListenerNew call.
     */
    ClickHomeListenerNew listenerNew;
    public void setClickHomeListenerNew(ClickHomeListenerNew listener){
        this.listenerNew = listener;
    }

}
