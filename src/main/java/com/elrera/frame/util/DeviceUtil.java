/*
 * Device helpers that read the phone identifier and the Android release string, and hide the soft
 * keyboard for an edit field.
 */
package com.elrera.frame.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 描述：设备类
 *
 */
public class DeviceUtil {

    /**
     *
     * 获取设备的IMEI号
     */
    public static String getIMEI(Context ctx) {
        // A null context gives empty text without querying the telephony service.
        if (ctx == null) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     *
     * 获取设备版本号
     */
    public static String getSysVersion() {
        // Returns the user-visible OS release string.
        return Build.VERSION.RELEASE;
    }
    /**
     *
     * 隐藏键盘
     */

    public  void hideKeyboard(Context ctx,EditText et) {
        // hideKeyboard is an instance method, unlike the other two, and does nothing for a null
        // field. It closes the keyboard through the field's window token with no flags.
        if (et != null) {
            InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }
}
