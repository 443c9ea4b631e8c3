/*
 * Receives WeChat's callback intent, forwards sign-in results to MainActivity, and finishes in
 * onCreate without any screen of its own.
 */
package com.syromex.game.ParkingLot.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syromex.game.ParkingLot.Constants;
import com.syromex.game.ParkingLot.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers its answers to <package>.wxapi.WXEntryActivity. A sign-in answer goes on to
 * MainActivity in the extras that NativeUtils.onNewIntent reads: respType 1, code and errCode.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        // handleIntent calls onReq or onResp on this handler for the intent WeChat sent.
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only sign-in answers are forwarded; shares and other response types end here.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("respType", ConstantsAPI.COMMAND_SENDAUTH);
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            // errCode travels with the code, so MainActivity can tell a cancelled or refused
            // sign-in from a granted one.
            intent.putExtra("errCode", resp.errCode);
            startActivity(intent);
        }
    }
}
