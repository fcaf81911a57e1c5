package com.bradatra.growup.utils;

import in.srain.cube.cache.CacheManager;
import in.srain.cube.request.RequestCacheManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtil {
    /**
     * 获取缓存数据
     * @param cacheKey
     */
    public static String getChacheData(String cacheKey){
        // Reads the disk-cache entry stored under cacheKey and returns its "data" field. Returns
        // "" when the entry is not valid JSON.
        CacheManager cacheManager = RequestCacheManager.getInstance() ;
        String data = cacheManager.getDiskCacheProvider().read(cacheKey);
        String dataField = "";
        try {
            JSONObject json = new JSONObject(data) ;
            dataField = json.optString("data") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataField ;
    }
}
