/*
 * Builds analytics payloads for the start and end of a share and publishes them through the
 * EventBus singleton under EVENT_SHARE_START and EVENT_SHARE_END. Each null string argument is
 * replaced with an empty string, so every key is always present.
 */
package com.lanbero.gamesdk.common.wechat;

import com.lanbero.gamesdk.common.foundation.EventBus;

import java.util.HashMap;
import java.util.Map;

public class WechatLogUtils {
    public static void sdkShareStart(String shareFrom){
        Map params = new HashMap();
        params.put("event_step","begin");
        if (null == shareFrom){
            params.put("share_from","");
        }else{
            params.put("share_from",shareFrom);
        }

        EventBus.getInstance().notify("EVENT_SHARE_START",params);
    }

    public static void sdkShareEnd(String title, String img, String shareFrom, String type, int state, String errormes){
        Map params = new HashMap();
        if (null == title){
            params.put("share_content_title","");
        }else{
            params.put("share_content_title",title);
        }


        if (null == img){
            params.put("share_content_img","");
        }else{
            params.put("share_content_img",img);
        }

        if (null == type){
            params.put("share_content_type","");
        }else{
            params.put("share_content_type",type);
        }

        // share_use_time is always sent as 0. The end event puts errormes under event_step, while
        // the start event sends the fixed step begin.
        params.put("share_use_time",0);
        params.put("event_state",state);
        params.put("event_step",errormes);
        if (null == shareFrom){
            params.put("share_from","");
        }else{
            params.put("share_from",shareFrom);
        }
        EventBus.getInstance().notify("EVENT_SHARE_END",params);
    }
}
