/*
 * Posts a UTF-8 form to the IX server and parses the reply body as one JSON object. The address is
 * built from the action, the fixed channel segment tencent and the manifest app id. It blocks, so
 * it is called from background tasks only.
 */
package com.ixbevan.pay.task;

import android.content.Context;

import com.ixbevan.pay.util.DeviceInfo;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Form posts to the IX server, beside its paynotify address.
 */
class IXServer {

	static JSONObject post(Context context, String action, List<NameValuePair> form) throws Exception {
		String url = "http://notify.paysdk.example:3854/pm/" + action + "/tencent/" + DeviceInfo.getAppId(context);
		HttpParams params = new BasicHttpParams();
		// The limit is 30 seconds to connect and 30 seconds to wait for data, so a stalled server
		// raises an exception to the caller instead of holding the thread indefinitely.
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);

		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		HttpResponse res = new DefaultHttpClient(params).execute(post);
		// A body that is not a JSON object throws JSONException; both callers catch every
		// exception and report null.
		return new JSONObject(EntityUtils.toString(res.getEntity(), "UTF-8"));
	}
}
