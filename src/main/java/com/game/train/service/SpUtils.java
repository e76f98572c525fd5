/*
 * Persists game values in the private SharedPreferences file named GameDB. Each save method opens
 * an editor, writes one key (saveLevel writes up to two), commits synchronously and clears the
 * editor in finally. Each load method reads one key with a fallback and returns a preset value if
 * reading throws. The public static fields serve as fallbacks for the timer and health loads, so
 * changing them changes what later loads return for missing keys, and save and load for the same
 * key must agree on int or long.
 */
package com.game.train.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.game.train.Settings;

/**
 * desc:保存各种数据
 */
public class SpUtils {
    /**
     * Fallbacks returned by loadTimeNum, loadTimeSecBit, loadTimeSecTen and loadTimeMinBit when
     * their key is missing or reading fails; for example, a fresh install reads timeNum as 1799.
     */
    public static int timeNumInt = 1799;
    public static int secBitInt = 59;
    public static int secTenInt = 5;
    public static int minBitInt = 2;
    /**
     * Copied from Settings.healthFull once, when SpUtils is initialized; a later change to
     * Settings.healthFull does not reach this field.
     */
    public static int healthPointsInt = Settings.healthFull;


    private static String timeNum = "timeNum";
    private static String timeSecBit = "timeSecBit";
    private static String timeSecTen = "timeSecTen";
    private static String timeMinBit = "timeMinBit";
    private static String healthPoints = "healthPoints";
    /**
     * This key holds a long written with putLong, so it must be read with getLong;
     * SharedPreferences throws ClassCastException when a key is read as another type.
     */
    private static String adShowVideoTime = "adShowVideoTime";
    private static String adShowVideoNum = "adShowVideoNum";



    public static void saveTimeNum(int saveNum, Context mContext) {
        SharedPreferences.Editor write = null;
        try {
            write = DBEditor("GameDB", mContext);
            write.putInt(timeNum, saveNum);
            // commit returns only after the write finishes, so a load right after this sees the
            // new value.
            write.commit();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // clear() on this editor only marks removals for a later commit on the same editor,
            // and the editor is discarded here, so the stored value stays.
            write.clear();
        }
    }

    /**
     * 获取保存的数字
     *
     * @param mContext
     * @return
     */
    public static int loadTimeNum(Context mContext) {
        // Starts at the fallback so a failed read returns 1799 just as a missing key does.
        int value = timeNumInt;
        try {
            SharedPreferences read = shareRead("GameDB", mContext);
            value = read.getInt(timeNum, timeNumInt);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return value;
    }


    public static void saveTimeSecBit(int saveNum, Context mContext) {
        SharedPreferences.Editor write = null;
        try {
            write = DBEditor("GameDB", mContext);
            write.putInt(timeSecBit, saveNum);
            write.commit();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            write.clear();
        }
    }

    public static int loadTimeSecBit(Context mContext) {
        int value = secBitInt;
        try {
            SharedPreferences read = shareRead("GameDB", mContext);
            value = read.getInt(timeSecBit, secBitInt);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return value;
    }

    public static void saveTimeSecTen(int saveNum, Context mContext) {
        SharedPreferences.Editor write = null;
        try {
            write = DBEditor("GameDB", mContext);
            write.putInt(timeSecTen, saveNum);
            write.commit();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            write.clear();
        }
    }

    public static int loadTimeSecTen(Context mContext) {
        int value = secTenInt;
        try {
            SharedPreferences read = shareRead("GameDB", mContext);
            value = read.getInt(timeSecTen, secTenInt);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return value;
    }

    public static void saveTimeMinBit(int saveNum, Context mContext) {
        SharedPreferences.Editor write = null;
        try {
            write = DBEditor("GameDB", mContext);
            write.putInt(timeMinBit, saveNum);
            write.commit();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            write.clear();
        }
    }

    public static int loadTimeMinBit(Context mContext) {
        int value = minBitInt;
        try {
            SharedPreferences read = shareRead("GameDB", mContext);
            value = read.getInt(timeMinBit, minBitInt);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return value;
    }

    public static void saveHealthPoints(int saveNum, Context mContext) {
        SharedPreferences.Editor write = null;
        try {
            write = DBEditor("GameDB", mContext);
            write.putInt(healthPoints, saveNum);
            write.commit();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            write.clear();
        }
    }

    public static int loadHealthPoints(Context mContext) {
        // -1 is returned only when reading throws; a missing key yields healthPointsInt.
        int value = -1;
        try {
            SharedPreferences read = shareRead("GameDB", mContext);
            value = read.getInt(healthPoints, healthPointsInt);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return value;
    }

    public static void saveAdShowVideoTime(long saveNum, Context mContext) {
        SharedPreferences.Editor write = null;
        try {
            write = DBEditor("GameDB", mContext);
            write.putLong(adShowVideoTime, saveNum);
            write.commit();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            write.clear();
        }
    }

    public static long loadAdShowVideoTime(Context mContext) {
        // 0 is returned when reading throws; a missing key yields Settings.adShowVideoTime, which
        // IRewardedVideoAd compares with Settings.getTodayZero.
        long value = 0;
        try {
            SharedPreferences read = shareRead("GameDB", mContext);
            value = read.getLong(adShowVideoTime, Settings.adShowVideoTime);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return value;
    }

    public static void saveAdShowVideoNum(int saveNum, Context mContext) {
        SharedPreferences.Editor write = null;
        try {
            write = DBEditor("GameDB", mContext);
            write.putInt(adShowVideoNum, saveNum);
            write.commit();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            write.clear();
        }
    }

    public static int loadAdShowVideoNum(Context mContext) {
        // 0 on a failed read; a missing key yields Settings.adShowVideoNum, the count
        // IRewardedVideoAd increments within the same day.
        int value = 0;
        try {
            SharedPreferences read = shareRead("GameDB", mContext);
            value = read.getInt(adShowVideoNum, Settings.adShowVideoNum);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return value;
    }

    /**
     * 保存是否开启声音,通关地图
     * @param saveNum
     * @param issound
     * @param mContext
     */
    public static void saveLevel(int saveNum,boolean issound, Context mContext) {
        SharedPreferences.Editor write = null;
        try {
            write = DBEditor("GameDB", mContext);
            // -1 means keep the stored level and write only the sound flag; for example,
            // saveLevel(-1, true, ctx) leaves the level unchanged and sets sound to true.
            if(saveNum != -1){
                write.putInt("level", saveNum);
            }
            write.putBoolean("sound", issound);
            write.commit();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            write.clear();
        }
    }
    /**
     * 加载通关地图
     * @param mContext
     * @return
     */
    public static int loadLevel(Context mContext) {
        int value = -1;
        try {
            SharedPreferences read = shareRead("GameDB", mContext);
            read.getBoolean("sound", false);
            // -1 comes back both when no level was ever saved and when reading fails, so callers
            // cannot tell these apart.
            value = read.getInt("level", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }



    // 对SharedPreferences进行 写入操作实例化
    final static SharedPreferences.Editor DBEditor(String pDBname, Context mContext) {
        // Each call opens a new editor on the same GameDB file that shareRead reads, so one save
        // method's pending changes are never shared with another's.
        return mContext.getSharedPreferences(pDBname, Context.MODE_PRIVATE)
                .edit(); // 创建或引用一个本用户使用的share参数库

    }

    final static SharedPreferences shareRead(String pDBname, Context mContext) {
        return mContext.getSharedPreferences(pDBname, Context.MODE_PRIVATE); // 创建或引用一个本用户使用的share参数库
    }
}
