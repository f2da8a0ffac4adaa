/*
 * Keeps one shared set of session values: start time, hit counts, brightness, network type and
 * orientation. It turns app events into AppInfo rows through DBModuleInstance, using event types 2
 * (mobile network), 3 (wifi), 4 (brightness), 5 (app opened), 6 (app time) and 7 (orientation).
 * The update methods change an existing row by matching its stime and eventtype, so the matching
 * save method must run first with the same stime. sendAppInfo reads every stored row and builds
 * signed text lines. It deflates and AES-encrypts them, posts them, and deletes the rows once the
 * server replies.
 */
package com.nd.diandong.mainmodule;

import android.content.ContentValues;
import android.content.res.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

public class AppInfoInstance {
    public static AppInfoInstance appInstance = new AppInfoInstance();
    public final static int LANDSCAPE = 0; //横屏
    public final static int PORTRAIT = 1; //竖屏
    private long stime;//表示启动app的那一刻的时间
    private int hitcount;
    private int backgroundlight;//屏幕的亮度
    private int internetType;//网络类型 2 移动网络 3 wifi
    private long useInternetTime;//网络的开启时间
    private int internetHitCount;//访问网络的次数(初始值为0)
    /**
     * Starts at -1, which matches no orientation value, so the first updateScreeInfo call always
     * stores a row.
     */
    private int screenType = -1;

    public static AppInfoInstance getInstance() {
        return appInstance;
    }

    public int getBackgroundlight() {
        return backgroundlight;
    }

    public int getHitcount() {
        return hitcount;
    }

    public int getInternetHitCount() {
        return internetHitCount;
    }

    public int getInternetType() {
        return internetType;
    }

    public int getScreenType() {
        return screenType;
    }

    public long getStime() {
        return stime;
    }

    public long getUseInternetTime() {
        return useInternetTime;
    }

    /**
     * Inserts the event-6 row that updateAppLastTime later finds by stime and "6", so stime must
     * be set before this runs.
     */
    public void openAppTime() {
        try {
            AppInfo app = new AppInfo();
            app.setEventtype(6);
            app.setStime(appInstance.getStime());
            app.setCount(appInstance.getHitcount());
            DBModuleInstance.getInstance().saveAppInfo(app);
        } catch (Exception ex) {
            LogUtil.e("AppInfoInstance", "openAppTime Exception:", ex);
        }
    }

    /**
     * A reading of -1 means no brightness value is available, and nothing is stored. Otherwise the
     * value is cached so updateAppBackgroundLight can skip writes when the brightness is
     * unchanged.
     */
    public void saveBackgroundLight() {
        try {
            int bl = ObjectUtils.getBackgroundLight();
            if (bl == -1) {
                return;
            }
            AppInfoInstance appInfoInstance = AppInfoInstance.getInstance();
            appInfoInstance.setBackgroundlight(bl);
            AppInfo appInfo = new AppInfo();
            appInfo.setEventtype(4);
            appInfo.setStime(appInfoInstance.getStime());
            appInfo.setCount(bl);
            DBModuleInstance dbModule = DBModuleInstance.getInstance();
            dbModule.saveAppInfo(appInfo);
        } catch (Exception ex) {
            LogUtil.e("AppInfoInstance", "saveBackgroundLight:", ex);
        }
    }

    public void saveExitAppTime() {
        updateAppLastTime();
    }

    /**
     * Uses the same instant for useInternetTime and the row's stime, so the updates in
     * updateInternetTime can match this row by stime and type.
     */
    public void saveInternetTime() {
        try {
            MainModuleInstance mainModule = MainModuleInstance.getInstance();
            ConnManager connManager = ConnManager.getInstance();
            if (connManager.isConnecting(mainModule.getContext())) {
                AppInfo appInfo = new AppInfo();
                if (connManager.isWifiConnected(mainModule.getContext())) {
                    appInfo.setEventtype(3);
                    appInstance.setInternetType(3);
                } else if (connManager.isGprsConnected(mainModule.getContext())) {
                    appInfo.setEventtype(2);
                    appInstance.setInternetType(2);
                }
                appInstance.setUseInternetTime(System.currentTimeMillis());
                appInfo.setStime(appInstance.getUseInternetTime());
                appInfo.setLasttime(System.currentTimeMillis());
                appInfo.setCount(appInstance.getInternetHitCount());
                DBModuleInstance.getInstance().saveAppInfo(appInfo);
            }
        } catch (Exception ex) {
            LogUtil.e("AppInfoInstance", "saveInternetTime:", ex);
        }
    }

    /**
     * When online and registered, the open event is sent at once through sendOpenNum and not
     * stored. Otherwise it is saved as an event-5 row with count 1, and sendAppInfo sends it
     * later.
     */
    public void saveOpenApp() {
        try {
            MainModuleInstance mainModule = MainModuleInstance.getInstance();
            if (ConnManager.getInstance().isConnecting(
                    mainModule.getContext())
                    && mainModule.isRegisterFlag()) {
                sendOpenNum();
            } else {
                AppInfo appInfo = new AppInfo();
                appInfo.setEventtype(5);
                appInfo.setCount(1);
                appInfo.setStime(appInstance.getStime());
                DBModuleInstance.getInstance().saveAppInfo(appInfo);
            }
        } catch (Exception ex) {
            LogUtil.e("AppInfoInstance", "saveOpenApp Exception:", ex);
        }
    }

    //读取数据库中的记录 组成数据发送到服务器
    // 发送成功后将这些记录在表中删除
    public void sendAppInfo() {
        try {
            MainModuleInstance mainModule = MainModuleInstance.getInstance();
            // Returns before reading the database when offline or unregistered, so the stored rows
            // wait for a later call.
            if (!ConnManager.getInstance().isConnecting(mainModule.getContext())
                    || !mainModule.isRegisterFlag()) {
                return;
            }
            DBModuleInstance dbModule = DBModuleInstance.getInstance();
            List<AppInfo> appInfoList = dbModule.getAllAppInfo();
            StringBuilder sbAll = new StringBuilder();
            for (AppInfo appInfo : appInfoList) {
                StringBuilder sb = new StringBuilder();
                // Fields are joined with the two characters backslash and f. For example, appsec
                // A, event 6, stime 5000 ms, count 2 and lasttime 9000 ms give A\f6\f5\f2\f9,
                // because times are sent in whole seconds. The SHA of that text and a newline are
                // then appended.
                if (appInfo.getEventtype() == 6
                        || appInfo.getEventtype() == 3
                        || appInfo.getEventtype() == 2) {
                    sb.append(mainModule.getAppsec()).append("\\f")
                            .append(appInfo.getEventtype()).append("\\f")
                            .append(appInfo.getStime() / 1000).append("\\f")
                            .append(appInfo.getCount()).append("\\f")
                            .append(appInfo.getLasttime() / 1000);
                    String sign = FileUtilsSD.Encode("SHA", sb.toString());
                    sbAll.append(sb.toString()).append("\\f").append(sign)
                            .append("\n");
                } else if (appInfo.getEventtype() == 5) {
                    sb.append(mainModule.getAppsec()).append("\\f")
                            .append(appInfo.getEventtype()).append("\\f")
                            .append(appInfo.getStime() / 1000);
                    String sign = FileUtilsSD.Encode("SHA", sb.toString());
                    sbAll.append(sb.toString()).append("\\f").append(sign)
                            .append("\n");
                } else if (appInfo.getEventtype() == 4) {
                    sb.append(mainModule.getAppsec()).append("\\f")
                            .append(appInfo.getEventtype()).append("\\f")
                            .append(appInfo.getStime() / 1000).append("\\f")
                            .append(appInfo.getCount());
                    String sign = FileUtilsSD.Encode("SHA", sb.toString());
                    sbAll.append(sb.toString()).append("\\f").append(sign)
                            .append("\n");
                } else if (appInfo.getEventtype() == 7) {//横竖屏切换
                    sb.append(mainModule.getAppsec()).append("\\f")
                            .append(appInfo.getEventtype()).append("\\f")
                            .append(appInfo.getStime() / 1000).append("\\f")
                            .append(appInfo.getCount());//1,竖屏，0，横屏
                    String sign = FileUtilsSD.Encode("SHA", sb.toString());
                    sbAll.append(sb.toString()).append("\\f").append(sign)
                            .append("\n");
                }
            }
            // An empty result means none of the rows produced a line, so nothing is sent and
            // nothing is deleted.
            if ("".equals(sbAll.toString())) {
                return;
            }
            LogUtil.e("AppInfoInstance", "汇报基础数据的xml=：" + sbAll.toString());
            // The bytes of the registration secret string are used directly as the AES key.
            SecretKeySpec sk = new SecretKeySpec(mainModule.getRegister()
                    .getSec().getBytes(), "AES");
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DeflaterOutputStream zos = new DeflaterOutputStream(os);
            // Closing the writer finishes the deflate stream, and this must happen before
            // os.toByteArray() reads the compressed bytes, or the data would be cut short.
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(zos));
            pw.print(sbAll.toString());
            pw.close();
            zos.close();

            byte[] encoded = os.toByteArray();
            byte[] encrypted = AESUtils.encodeAsByteArray(encoded, sk);
            // The md5 and len parameters describe the encrypted body, not the plain text.
            String md5 = AESUtils.toMd5(encrypted);

            StringBuilder sbUrl = new StringBuilder();
            // The t and sv values are fixed numbers, the same in sendOpenNum.
            sbUrl.append(ModuleConfig.APPINFO_URL).append("?md5=").append(md5)
                    .append("&len=").append(encrypted.length)
                    .append("&t=").append(6)
                    .append("&did=").append(mainModule.getRegister().getDrivesId())
                    .append("&appsec=")
                    .append(mainModule.getAppsec()).append("&sv=")
                    .append(91);
            String url = sbUrl.toString();
            LogUtil.e("AppInfoInstance", "汇报基础数据的url=：" + url);
            ConnectionModuleInstance coi = ConnectionModuleInstance.getInstance();
            HttpEntity he = coi.sendDataToServer(url, encrypted);
            // Rows are deleted only when the server returns an entity. On a failure or null
            // response they stay for the next call, and the response stream is then closed.
            if (he != null) {
                dbModule.deleteAppInfo(appInfoList);
                InputStream is = he.getContent();
                is.close();
            }
        } catch (Exception ex) {
            LogUtil.e("AppInfoInstance", "sendAppInfo===", ex);
        }
    }

    /**
     * Sends a single open-event line through the same sign, deflate, encrypt and post steps as
     * sendAppInfo. It never touches the database, and the server response is not checked.
     */
    public void sendOpenNum() {

        try {
            StringBuilder sb = new StringBuilder();
            MainModuleInstance mainModule = MainModuleInstance.getInstance();
            StringBuilder sbAll = new StringBuilder();
            AppInfoInstance appInfoInstance = AppInfoInstance.getInstance();
            sb.append(mainModule.getAppsec()).append("\\f").append(5)
                    .append("\\f").append(appInfoInstance.getStime() / 1000);
            String sign = FileUtilsSD.Encode("SHA", sb.toString());
            sbAll.append(sb.toString()).append("\\f").append(sign).append("\n");

            SecretKeySpec sk = new SecretKeySpec(mainModule.getRegister()
                    .getSec().getBytes(), "AES");
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DeflaterOutputStream zos = new DeflaterOutputStream(os);
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(zos));
            pw.print(sbAll.toString());
            pw.close();
            zos.close();

            byte[] encoded = os.toByteArray();
            byte[] encrypted = AESUtils.encodeAsByteArray(encoded, sk);
            String md5 = AESUtils.toMd5(encrypted);
            StringBuilder sbUrl = new StringBuilder();
            sbUrl.append(ModuleConfig.APPINFO_URL).append("?md5=").append(md5)
                    .append("&len=").append(encrypted.length)
                    .append("&t=").append(6)
                    .append("&did=").append(mainModule.getRegister().getDrivesId())
                    .append("&appsec=")
                    .append(mainModule.getAppsec()).append("&sv=")
                    .append(91);
            String url = sbUrl.toString();
            ConnectionModuleInstance coi = ConnectionModuleInstance.getInstance();
            coi.sendDataToServer(url, encrypted);
        } catch (Exception ex) {
            LogUtil.e("AppInfoInstance", "sendOpenNum Exception:", ex);
        }
    }

    public void setBackgroundlight(int backgroundlight) {
        this.backgroundlight = backgroundlight;
    }

    public void setHitcount(int hitcount) {
        this.hitcount = hitcount;
    }

    public void setInternetHitCount(int internetHitCount) {
        this.internetHitCount = internetHitCount;
    }

    public void setInternetType(int internetType) {
        this.internetType = internetType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public void setStime(long stime) {
        this.stime = stime;
    }

    public void setUseInternetTime(long useInternetTime) {
        this.useInternetTime = useInternetTime;
    }

    /**
     * Writes only when a reading exists and differs from the cached value. It updates the event-4
     * row that saveBackgroundLight inserted for the current stime.
     */
    public void updateAppBackgroundLight() {
        try {
            AppInfoInstance appInfoInstance = AppInfoInstance.getInstance();
            int bl = ObjectUtils.getBackgroundLight();
            if (bl == -1 || bl == appInfoInstance.getBackgroundlight()) {
                return;
            }
            DBModuleInstance dbModule = DBModuleInstance.getInstance();
            appInfoInstance.setBackgroundlight(bl);
            ContentValues cv = new ContentValues();
            cv.put("count", bl);
            AppInfo appInfo = new AppInfo();
            appInfo.setValues(cv);
            appInfo.setWheres("stime=? and eventtype=?");
            appInfo.setWhereValues(new String[]{appInfoInstance.getStime()
                    + "", "4"});
            dbModule.updateAppInfo(appInfo);
        } catch (Exception ex) {
            LogUtil.e("AppInfoInstance", "updateAppBackground Exception:", ex);
        }
    }

    /**
     * Increments hitcount on every call and writes it, together with the current time, into the
     * event-6 row. For example, hitcount 0 becomes 1 and the row gets count 1.
     */
    public void updateAppLastTime() {
        try {
            DBModuleInstance dbModule = DBModuleInstance.getInstance();
            appInstance.setHitcount(appInstance.getHitcount() + 1);
            ContentValues cv = new ContentValues();
            cv.put("lasttime", System.currentTimeMillis());
            cv.put("count", appInstance.getHitcount());

            AppInfo appInfo = new AppInfo();
            appInfo.setValues(cv);
            appInfo.setWheres("stime=? and eventtype=?");
            appInfo.setWhereValues(new String[]{appInstance.getStime() + "",
                    "6"});
            dbModule.updateAppInfo(appInfo);
        } catch (Exception ex) {
            LogUtil.e("AppInfoInstance", "updateAppLastTime:", ex);
        }
    }

    /**
     * Tracks one network session at a time. A change to wifi (type 3) or mobile (type 2) starts a
     * new session: time set to now, in-memory hit count 1, and a new row with count 0. The same
     * network again adds 1 to the hit count and updates that row. So wifi, then wifi again, writes
     * count 0 and then count 2.
     */
    public void updateInternetTime() {
        try {
            MainModuleInstance mainModule = MainModuleInstance.getInstance();
            ConnManager connManager = ConnManager.getInstance();
            if (connManager.isConnecting(mainModule.getContext())) {
                boolean newRow = false;
                if (connManager.isWifiConnected(mainModule.getContext())) {
                    if (3 != appInstance.getInternetType()) {
                        appInstance.setInternetType(3);
                        appInstance.setUseInternetTime(System.currentTimeMillis()); //第一次使用一个网络 记录时间
                        appInstance.setInternetHitCount(1); //第一次使用一个网络 次数为1
                        newRow = true;
                    }
                } else if (connManager.isGprsConnected(mainModule.getContext())) {
                    if (2 != appInstance.getInternetType()) {
                        appInstance.setInternetType(2);
                        appInstance.setUseInternetTime(System.currentTimeMillis()); //第一次使用一个网络 记录开启时间
                        appInstance.setInternetHitCount(1); //第一次使用一个网络 次数为1
                        newRow = true;
                    }
                } else {
                    newRow = true;
                }
                if (newRow) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setEventtype(appInstance.getInternetType());
                    appInfo.setStime(appInstance.getUseInternetTime());
                    appInfo.setLasttime(System.currentTimeMillis());
                    appInfo.setCount(0);
                    DBModuleInstance.getInstance().saveAppInfo(appInfo);
                } else { //表示已经使用过的网络 在现有的记录中 更新最后的使用时间
                    DBModuleInstance dbModule = DBModuleInstance.getInstance();
                    appInstance.setInternetHitCount(appInstance.getInternetHitCount() + 1);
                    ContentValues cv = new ContentValues();
                    cv.put("lasttime", System.currentTimeMillis());
                    cv.put("count", appInstance.getInternetHitCount());
                    // Matches the row inserted when this session began, by its start time and
                    // network type.
                    dbModule.updateTable("appinfo", cv, "stime=? and eventtype=?", new String[]{appInstance.getUseInternetTime() + "", appInstance.getInternetType() + ""});
                }
            } else if (appInstance.getInternetType() != 0) {
                appInstance.setInternetType(0);
                appInstance.setInternetHitCount(0);
                appInstance.setUseInternetTime(0);
            }
        } catch (Exception ex) {
            LogUtil.e("AppInfoInstance", "updateInternetTime:", ex);
        }
    }

    /**
     * Stores an event-7 row only when the orientation changes. Its count is 1 for portrait and 0
     * for landscape; any other orientation value leaves count unset.
     */
    public void updateScreeInfo() {
        try {
            int ot = MainModuleInstance.getInstance().getContext()
                    .getResources().getConfiguration().orientation;
            if (ot == appInstance.getScreenType()) {
                return;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setEventtype(7);
            appInfo.setStime(System.currentTimeMillis());
            appInfo.setLasttime(0);
            appInstance.setScreenType(ot);
            if (ot == Configuration.ORIENTATION_PORTRAIT) {
                appInfo.setCount(PORTRAIT);
            } else if (ot == Configuration.ORIENTATION_LANDSCAPE) {
                appInfo.setCount(LANDSCAPE);
            }
            DBModuleInstance dbModule = DBModuleInstance.getInstance();
            dbModule.saveAppInfo(appInfo);
        } catch (Exception ex) {
            LogUtil.e("AppInfoInstance", "saveScreeInfo Exception:", ex);
        }
    }
}
