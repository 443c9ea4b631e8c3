/*
 * Stores settings in a shared memory cache and, through StorageUtil, in persistent storage, with
 * every key prefixed by the environment. Writers put the value in the cache and then persist it as
 * text. Readers check the cache first and fall back to the stored text, which they parse or
 * convert without caching it.
 */
package com.lanbero.gamesdk.common;

import android.content.Context;

import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StorageUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class StorageHelper {

    // Shared by every helper, so that a key cleared through one is gone for all of them.
    private static final Map mTemp = Collections.synchronizedMap(new HashMap());

    /**
     * Used for every read and write except clearStorage, which takes its own Context.
     */
    private Context mContext;

    private GameSDKConfig config;

    public StorageHelper(GameSDKConfig config,Context context) {
        this.config = config;
        this.mContext = context;
    }
    
    private String getEnvString()
    {
        // Only env 1 gives Test; a null config, 0, 2 or any other value gives Prod, so development
        // and release share keys.
        if (config == null) {
            return "Prod";
        }
        switch (config.env) {
            case GameSDKConfig.App_Env_Type_Release:
                return "Prod";
            case GameSDKConfig.App_Env_Type_Test:
                return "Test";
            default:
                return "Prod";
        }
    }

    private String getEnvKey(String key)
    {
        // For example, key "token" under env 1 becomes "Test_token".
        return getEnvString() + "_" + key;
    }

    private boolean isExisted(String key)
    {
        String value = StorageUtil.getStorage(key,mContext);

        return value != null;
    }

    public void setStorage(String key,Map data) {
        key = this.getEnvKey(key);
        // The cache keeps the Map itself while storage gets its JSON text, which getStorage later
        // parses back with Jackson.
        mTemp.put(key,data);
        String jValue = (new JSONObject(data)).toString();
        StorageUtil.setStorage(key,jValue,this.mContext);
    }

    public void setStorage(String key,String data) {
        key = this.getEnvKey(key);
        mTemp.put(key,data);
        StorageUtil.setStorage(key,data,this.mContext);
    }

    public void setBool(String key,boolean data) {
        key = this.getEnvKey(key);
        mTemp.put(key,data);
        StorageUtil.setStorage(key,String.valueOf(data),this.mContext);
    }

    public void setString(String key,String data) {
        key = this.getEnvKey(key);
        mTemp.put(key,data);
        StorageUtil.setStorage(key,data,this.mContext);
    }


    public void clearStorage(String key, Context context) {
        key = this.getEnvKey(key);
        mTemp.remove(key);
        StorageUtil.clearStorage(key,context);
    }

    public Map getStorage(String key)
    {
        key = this.getEnvKey(key);
        Map results = SafeMap.transformTo(mTemp,key,null);
        if(results != null) {
            return results;
        }

        // Values read back from storage are not put into the cache, so each miss reads and parses
        // the text again.
        String value = StorageUtil.getStorage(key,mContext);

        if(value == null) {
            return null;
        }


        Map json = null;

        try {
            ObjectMapper mapper = new ObjectMapper();
            json = mapper.readValue(value,Map.class);

        }catch (Exception e) {
            e.printStackTrace();

            // Text that Jackson cannot read as a Map yields null, the same as a missing key.
            return null;
        }

        return json;
    }

    public boolean getBool(String key,boolean def) {
        key = this.getEnvKey(key);

        Boolean results = SafeMap.transformTo(mTemp,key,null);
        if (results != null) {
            return results.booleanValue();
        }

        String value = StorageUtil.getStorage(key,mContext);

        if(value == null) {
            return def;
        }

        try {
            // Boolean.valueOf gives true only for "true" in any letter case; any other stored text
            // gives false rather than def.
            results = Boolean.valueOf(value);
        }catch (Exception e) {
            e.printStackTrace();
            return def;
        }

        return results;
    }

    public String getString(String key,String def) {
        key = this.getEnvKey(key);

        String results = SafeMap.transformTo(mTemp,key,null);
        if(results != null) {
            return results;
        }

        String value = StorageUtil.getStorage(key,mContext);

        if(value == null) {
            return def;
        }

        // The raw stored text is returned, so on a cache miss a key written as a Map comes back as
        // its JSON string.
        return value;
    }



}
