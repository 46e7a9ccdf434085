/*
 * Shows messages through one shared Toast instance, so a new message replaces the current text
 * instead of stacking toasts.
 */
package com.talrarex.keyguard.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;
    private static long preTime; //上次时间
    private static long curTime; //当前时间
    private static String oldMsg; //上次显示的文字

    public static void showToast(Context context, int resId, boolean showTime) {
        String msg = context.getResources().getString(resId);
        showToast(context, msg, showTime);
    }

    public static void showToast(Context context, String msg, boolean showTime) {
        // The first call fixes the duration of the shared toast; later calls keep it whatever
        // showTime says.
        if(toast==null){ //第一次显示的时候
            if (showTime) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            } else {
                toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            }
            toast.show();
            preTime=System.currentTimeMillis();
        }else{
            curTime=System.currentTimeMillis();
            // A repeated message is shown again only if the clock has advanced past preTime; a new
            // message is stored in oldMsg and swapped into the existing toast.
            if(msg.equals(oldMsg)){ //如果是同一条文字显示的时候
                if(curTime-preTime>0){
                    toast.show();
                }
            }else{
                oldMsg = msg;
                toast.setText(msg);
                toast.show();
            }
        }
        preTime=curTime;
    }

}
