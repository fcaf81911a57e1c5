/*
 * Reads typed values out of JsonData with a fixed fallback for a null object or missing key, and
 * turns server error replies into toasts. The getters never throw for a missing key: strings fall
 * back to "", ints and doubles to -1, booleans to false, and nested JSON and lists to null.
 * Callers therefore cannot tell a stored -1 from an absent key.
 */
package com.bradatra.growup.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ContainUtil {
    /**
     * 获取JsonData数据中的json数据
     * @param info
     * @param key
     * @return
     */
    public static JsonData getContainedJsonValue(JsonData info,String key){
        JsonData jsonData = null ;
        if (info != null) {
            if (info.has(key)) {
                jsonData = info.optJson(key);
            }
        }
        return jsonData ;
    }

    /**
     * 获取JsonData数据中的String数据
     * @param info
     * @param key
     * @return
     */
    public static String getContainedStringValue(JsonData info,String key){
        String value = "" ;
        if (info != null) {
            if (info.has(key)) {
                value = info.optString(key);
            }
        }
        // Keeps the result non-null even if optString yields null.
        if (value == null) {
            value = "" ;
        }
        return value;
    }

    /**
     * 获取JsonData数据中的int数据
     * @param info
     * @param key
     * @return
     */
    public static int getContainedIntValue(JsonData info,String key){
        int value = -1 ;
        if (info != null) {
            if (info.has(key)) {
                value = info.optInt(key);
            }
        }
        return value;
    }

    /**
     * 获取JsonData数据中的boolean数据
     * @param info
     * @param key
     * @return
     */
    public static boolean getContainedBooleanValue(JsonData info,String key){
        boolean value = false ;
        if (info != null) {
            if (info.has(key)) {
                value = info.optBoolean(key);
            }
        }
        return value;
    }

    /**
     * 获取JsonData数据中的double数据
     * @param info
     * @param key
     * @return
     */
    public static double getContainedDoubleValue(JsonData info,String key){
        double value = -1;
        if (info != null) {
            if (info.has(key)) {
                value = info.optDouble(key);
            }
        }
        return value;
    }

    /**
     * Reads the key as a string and parses it as a JSON array. A missing key gives "", which fails
     * to parse, so the result is null; the same happens for a null info or any text that is not an
     * array.
     */
    public static ArrayList getContainedListValue(JsonData info,String key){
        ArrayList value = null ;
        if (info != null) {
            String data = getContainedStringValue(info,key) ;
            try {
                JSONArray jsonArray = new JSONArray(data) ;
                value = new ArrayList() ;
                for (int i = 0; i < jsonArray.length(); i++) {
                    value.add(jsonArray.get(i)) ;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Returns true only when the reply has an "error" key and a toast was shown. If desc is
     * present, desc is shown, or the error code when desc is empty. Without desc, code 1000 shows
     * a server error message and any other numeric code returns false with no toast. A non-numeric
     * code returns false for status 30002 and otherwise toasts the code. Without an "error" key
     * the result is false.
     */
    public static boolean containError(Context context , JsonData data){
        boolean isError = false ;
        if (data != null && data.has("error")) {
            String errorcode = data.optString("error") ;
            if (data.has("desc")) {
                String desc = data.optString("desc") ;
                if (TextUtils.isEmpty(desc)) {
                    Toast.makeText(context,errorcode,Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(context,desc,Toast.LENGTH_LONG).show();
                }
            }else{
                try {
                    int code = Integer.valueOf(errorcode) ;
                    if (code == 1000) {
                        Toast.makeText(context,"服务器内部错误",Toast.LENGTH_LONG).show();
                    }else{
                        return isError ;
                    }
                } catch (NumberFormatException e) {
                    if (data.has("status")) {
                        int status = getContainedIntValue(data,"status") ;
                        switch (status){
                            case 30002:
                                return isError ;
                            default:
                                break;
                        }
                    }

                    Toast.makeText(context,errorcode,Toast.LENGTH_LONG).show();
                    return true ;
                }
            }
            isError = true ;
        }
        return isError  ;
    }
}
