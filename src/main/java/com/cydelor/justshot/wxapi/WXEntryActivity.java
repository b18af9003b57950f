/*
 * Receives WeChat SDK callbacks. onCreate and every new intent hand the intent to an IWXAPI
 * instance, which dispatches it to onReq or onResp. Both of those close the activity, and onResp
 * first logs a local result code.
 */
package com.cydelor.justshot.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		getIntent().getExtras();

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.handleIntent(getIntent(), this);

	}

	protected void onNewIntent(Intent paramIntent) {
		super.onNewIntent(paramIntent);
		// Replaces the stored intent so later getIntent calls return this one rather than the
		// launching intent.
		setIntent(paramIntent);
		wxApi.handleIntent(paramIntent, this);
	}

	public void onReq(BaseReq paramBaseReq) {
		finish();
	}

	public void onResp(BaseResp paramBaseResp) {
		int result = 0;
		// OK maps to 5, user cancel to -1, auth denied to -2, anything else to -3; the result is
		// only logged.
		switch (paramBaseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = 5;
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = -1;
			break;

		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = -2;
			break;

		default:
			result = -3;
			break;
		}

		Log.d("onResp", "result=" + result + " "+paramBaseResp.errStr + " "+ paramBaseResp.transaction.substring(0,2));
		finish();
	}

}
