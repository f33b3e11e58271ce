/*
 * Stores small settings as JSON on external storage, with one file per key. Every put reads that
 * key's file through readConfig, sets the member and writes the whole object back with
 * writeConfig. Every get reads the file and returns the caller's default when the member is
 * absent, null or cannot be read as the asked type. Both file methods hold fileLock's write lock
 * only for their own run. A failure of I/O or parsing gives an empty object on read and false on
 * write.
 */
package com.ixvofen.naswall;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigStore {

    /**
     * readConfig and writeConfig both take the write lock, so every file access in this process
     * runs one at a time, across all keys. The read lock is never used here.
     */
    public static ReentrantReadWriteLock fileLock = new ReentrantReadWriteLock();

    /**
     * Appended to the external storage root on every call, so the root is looked up again each
     * time rather than cached.
     */
    public static final String CONFIG_DIR_PATH = "/.NASWall/config";

    /**
     * Also serves as a file name prefix: the file for a key is this name, the key, then ".dat".
     * For "bat.use" that gives "config.datbat.use.dat".
     */
    public static final String CONFIG_FILE_NAME = "config.dat";

    // 배터리 사용
    public static final String KEY_BATTERY_USE = "bat.use";
    // 대기 앱 리스트
    public static final String KEY_BATTERY_APP_LIST = "bat.app.list";
    /**
     * Each key is both the JSON member name and part of its file's name. Renaming a key therefore
     * leaves values stored under the old name unread.
     */
    public static final String KEY_BATTERY_APP_LAST_RUN = "bat.app.last.run";
    public static final String KEY_BATTERY_APP_LAST_RUN_TICK = "bat.app.last.run.tick";
    // 배터리 충전 시 액티비티 실행
    public static final String KEY_BATTERY_ACTIVITY_ACTIVATED = "bat.activity.activated";
    // 배터리 용량
    public static final String KEY_BATTERY_CAPACITY = "bat.capacity";
    // 배터리 충전 시작 시 현재 tick
    public static final String KEY_BATTERY_PLUS_CHARGE_TICK = "bat.plus.charge.tick";
    // 1% 충전 소요 시간(초, AC)
    public static final String KEY_BATTERY_CHARGE_ONE_LEVEL_SEC_AC = "bat.charge.one.level.sec.ac";
    // 1% 충전 소요 시간(초, USB)
    public static final String KEY_BATTERY_CHARGE_ONE_LEVEL_SEC_USB = "bat.charge.one.level.sec.usb";
    // 1% 충전 소요 시간(초, WIRELESS)
    public static final String KEY_BATTERY_CHARGE_ONE_LEVEL_SEC_WIRELESS = "bat.charge.one.level.sec.wireless";
    public static final String KEY_BATTERY_BG = "bat.bg";
    // 마지막 별 색상
    public static final String KEY_BATTERY_BG_STAR = "bat.bg.star";
    // 대기창 시각
    public static final String KEY_BATTERY_TIMER_TICK = "bat.timer.tick";
    // 테스트 모드
    public static final String KEY_TEST_MODE = "test.mode";
    // 타겟 연령층
    public static final String KEY_TARGET_AGE = "target.age";
    // 타겟 성별
    public static final String KEY_TARGET_SEX = "target.sex";

    /**
     * The read and the write take the lock separately, not as one step. A JSONException from put
     * returns false and leaves the file untouched. A null value removes the member in org.json, so
     * later gets return their default.
     */
    public static boolean putString(String key, String value) {
        JSONObject config = readConfig(key);
        try {
            config.put(key, value);
            return writeConfig(key, config);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * isNull is true both for a missing member and for JSON null, and either case keeps defValue.
     * A member of another type throws inside the try and also yields defValue.
     */
    public static String getString(String key, String defValue) {
        JSONObject config = readConfig(key);
        String value = defValue;
        try {
            if (!config.isNull(key)) {
                value = config.getString(key);
            }
        } catch (Exception e) { }
        return value;
    }

    public static boolean putBoolean(String key, boolean value) {
        JSONObject config = readConfig(key);
        try {
            config.put(key, value);
            return writeConfig(key, config);
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        JSONObject config = readConfig(key);
        boolean value = defValue;
        try {
            if (!config.isNull(key)) {
                value = config.getBoolean(key);
            }
        } catch (Exception e) { }
        return value;
    }

    public static boolean putInt(String key, int value) {
        JSONObject config = readConfig(key);
        try {
            config.put(key, value);
            return writeConfig(key, config);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * A value that cannot be read as an int, such as a nested object, ends in the catch and
     * returns defValue instead of throwing.
     */
    public static int getInt(String key, int defValue) {
        JSONObject config = readConfig(key);
        int value = defValue;
        try {
            if (!config.isNull(key)) {
                value = config.getInt(key);
            }
        } catch (Exception e) { }
        return value;
    }

    public static boolean putLong(String key, long value) {
        JSONObject config = readConfig(key);
        try {
            config.put(key, value);
            return writeConfig(key, config);
        } catch (JSONException e) {
            return false;
        }
    }

    public static long getLong(String key, long defValue) {
        JSONObject config = readConfig(key);
        long value = defValue;
        try {
            if (!config.isNull(key)) {
                value = config.getLong(key);
            }
        } catch (Exception e) { }
        return value;
    }

    public static boolean putJSONObject(String key, JSONObject value) {
        JSONObject config = readConfig(key);
        try {
            config.put(key, value);
            return writeConfig(key, config);
        } catch (JSONException e) {
            return false;
        }
    }

    public static JSONObject getJSONObject(String key, JSONObject defValue) {
        JSONObject config = readConfig(key);
        JSONObject value = defValue;
        try {
            if (!config.isNull(key)) {
                value = config.getJSONObject(key);
            }
        } catch (Exception e) { }
        return value;
    }

    public static boolean putJSONArray(String key, JSONArray value) {
        JSONObject config = readConfig(key);
        try {
            config.put(key, value);
            return writeConfig(key, config);
        } catch (JSONException e) {
            return false;
        }
    }

    public static JSONArray getJSONArray(String key, JSONArray defValue) {
        JSONObject config = readConfig(key);
        JSONArray value = defValue;
        try {
            if (!config.isNull(key)) {
                value = config.getJSONArray(key);
            }
        } catch (Exception e) { }
        return value;
    }

    /**
     * Creates the directory and an empty file on first use and returns an empty object at once. A
     * file that exists but is empty or not valid JSON makes the JSONObject constructor throw,
     * which falls through to the empty object at the end.
     */
    public static JSONObject readConfig(String key) {

        // The write lock rather than the read lock, because this method may create the directory
        // and the file.
        fileLock.writeLock().lock();
        try {
            File configDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + CONFIG_DIR_PATH);
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            File configFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + CONFIG_DIR_PATH, CONFIG_FILE_NAME + key + ".dat");
            if (!configFile.exists()) {
                // 최초 실행시 초기화
                configFile.createNewFile();
                return new JSONObject();
            }

            FileInputStream fis = new FileInputStream(configFile);
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(fis));

                String strLine;
                StringBuilder configString = new StringBuilder();

                // readLine drops the line breaks. org.json escapes newlines inside strings when
                // writing, so the joined text still parses.
                while ((strLine = in.readLine()) != null) {
                    configString.append(strLine);
                }
                in.close();
                fis.close();

                return new JSONObject(configString.toString());
            } catch (Exception e) {
                fis.close();
            }
        } catch (Exception e) { }
        finally {
            // Runs after a return value inside the try has been computed, so the lock is released
            // on every path, including early returns.
            if (fileLock.writeLock().isHeldByCurrentThread()) {
                fileLock.writeLock().unlock();
            }
        }

        return new JSONObject();

    }

    /**
     * Returns true only when both the write and the close succeeded. Every failure path reaches
     * the final false.
     */
    public static boolean writeConfig(String key, JSONObject config) {

        fileLock.writeLock().lock();
        try {
            File configDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + CONFIG_DIR_PATH);
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            File configFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + CONFIG_DIR_PATH, CONFIG_FILE_NAME + key + ".dat");
            if (!configFile.exists()) {
                configFile.createNewFile();
            }

            // Opening without append truncates the file, so the new object fully replaces the old
            // contents.
            FileOutputStream fos = new FileOutputStream(configFile, false); // Set to true for append mode.
            try {
                // getBytes uses the platform default charset, the same one the InputStreamReader
                // in readConfig decodes with.
                fos.write(config.toString().getBytes());
                fos.close();
                return true;
            } catch (Exception e) {
                fos.close();
            }
        } catch (Exception e) { }
        finally {
            if (fileLock.writeLock().isHeldByCurrentThread()) {
                fileLock.writeLock().unlock();
            }
        }

        return false;

    }

}
