/*
 * Static helpers for null-or-empty checks on lists and strings, and for checking a runtime
 * permission and requesting it when missing.
 */
package com.mimefen.baseframework.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * 通用工具类
 */

public class CommonUtils {


    /**
     * 集合是否为空
     */
    public static boolean isListEmpty(List list){
        return list == null || list.isEmpty();
    }

    /**
     * 字符串是否为空
     */
    public static boolean isStringEmpty(String s){
        // Whitespace counts as empty, so "  " returns true.
        return s == null || s.trim().length() <= 0;
    }

    /**
     * 检测权限
     * @param context 上下文
     * @param permission 权限变量值
     * @param requestCode 权限请求码
     * @return 是否有权限
     */
    public static boolean checkPermission(Activity context, String permission, int requestCode){
        //获取权限的方式,返回结果为0,说明有权,返回-1说明没有权限
        boolean hasPrivilege = context.getApplication().getPackageManager().
                checkPermission(permission,context.getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // Below Android M the granted state is returned without a request. From M on, a missing
        // permission is requested and false returned, and the answer arrives in the activity's
        // onRequestPermissionsResult under requestCode.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPrivilege){
            ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
            return false;
        }else {
            return hasPrivilege;
        }
    }
}
