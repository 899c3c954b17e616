/*
 * Verifies a channel login off the main thread. It posts the access token, the open id and the
 * extra query pairs to the verify action, then passes success and the IX token to the callback on
 * the main thread. A network or parse failure gives the callback null; cancellation calls onCancel
 * instead.
 */
package com.ixbevan.pay.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ixbevan.pay.util.VerifyResult;
import com.tencent.msdk.tools.Logger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asks the IX server to verify a channel login. Params: access token, open id, and the app ids
 * and platform as "qqappid=..&wxappid=..&platform=..".
 */
public class VerifyUserTask extends AsyncTask<String, Void, VerifyResult> {

	public interface VerifyCallback {
		void onVerifyResult(VerifyResult result);

		void onCancel();
	}

	private final Context context;
	private final VerifyCallback callback;

	public VerifyUserTask(Activity activity, VerifyCallback callback) {
		this.context = activity.getApplicationContext();
		this.callback = callback;
	}

	@Override
	protected VerifyResult doInBackground(String... params) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("token", params[0]));
		form.add(new BasicNameValuePair("openid", params[1]));
		// The third param is split as a URL query, so "qqappid=a&wxappid=b&platform=1" adds the
		// fields qqappid, wxappid and platform, decoded as UTF-8.
		form.addAll(URLEncodedUtils.parse(params[2], StandardCharsets.UTF_8));
		try {
			JSONObject jo = IXServer.post(context, "verify", form);
			VerifyResult result = new VerifyResult();
			// A reply missing these fields reads as false with an empty token, so only a reply
			// whose success is true counts as verified.
			result.success = jo.optBoolean("success");
			result.token = jo.optString("token");
			return result;
		} catch (Exception e) {
			Logger.d("verify failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(VerifyResult result) {
		callback.onVerifyResult(result);
	}

	@Override
	protected void onCancelled() {
		callback.onCancel();
	}
}
