/*
 * Holds game-wide state as statics (sound switch, game and page flags, health and timer values,
 * screen height), plus a per-instance list of 45 level states built from the saved level count.
 * Save and the constructor go through SpUtils with MainActivity.instance, so they need that
 * activity to exist.
 */
package com.game.train;

import android.text.format.DateUtils;

import com.game.train.service.SpUtils;

import java.util.ArrayList;
import java.util.Date;

public class Settings {

    public static boolean m_sounds;//是否开启音乐（开关）

    public static boolean isGame = false;
    public static int pageState;
    public ArrayList<Integer> m_levels = new ArrayList<>();

    public static boolean isGamePageBtnMusic = false;

    private static int screenHeight ;

    public static long adShowVideoTime;

    public static boolean isShowAd;

    /**
     * The saved flag is true only when state is 0; setDefaultSettings passes -1, so it saves
     * false.
     */
    public final void Save(int level, int state){
        SpUtils.saveLevel(level,state == 0, MainActivity.instance);
    }

    /**
     * Indices below the saved level get 1 and the rest -1, e.g. a saved level of 3 gives 1,1,1,-1
     * and so on; both add calls append, since i equals the list size.
     */
    public Settings() {
        int level = SpUtils.loadLevel(MainActivity.instance);

        for (int i = 0; i < 45; i++) {

            if(i < level){//代表等级解锁了的
                m_levels.add(i, 1);
            }else{
                m_levels.add(-1);
            }

        }
    }


    public void setDefaultSettings(){
        m_sounds = true;

        for(int i=0;i<45;i++)
            m_levels.set(i, -1);

        Save(-1,-1);
    }

    public static int healthFull = 8;
    public static int healthPoints;
    public static int loopNum = 30;

    public static int adShowVideoNum;

    public static int timeFull = 3;
    public static int num;
    public static int secBit;
    public static int secTen;
    public static int minBit;

    public static long getTodayZero(){
        Date date = new Date();
        // At 18:00 UTC the shifted time is 02:00 the next day, the remainder is 2 h, and
        // subtracting it gives 16:00 UTC, which is 00:00 in GMT+8.
        long n = DateUtils.DAY_IN_MILLIS;
        // The remainder is taken of GMT+8 time, so the result is today's 00:00 in GMT+8.
        return date.getTime() - (date.getTime() + 8 * DateUtils.HOUR_IN_MILLIS) % n;//GMT+8
    }

    public static void setH(int screenHeight) {
        Settings.screenHeight = screenHeight;
    }

    public static int getH() {
        return screenHeight;
    }
}
