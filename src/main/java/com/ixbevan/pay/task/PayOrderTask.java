/*
 * Runs the order request off the main thread. doInBackground builds the form from the positional
 * params plus the role, posts it to the order action and keeps only orderId. The result is then
 * handed to the listener on the main thread. Any failure is logged and delivered as a null order,
 * so the listener must treat null as a failed order.
 */
package com.ixbevan.pay.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.util.OrderResult;
import com.tencent.msdk.tools.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asks the IX server for an order. Params: user id, goods name, product id, amount, server id
 * (the game's user data), notify parameters and notify time.
 */
public class PayOrderTask extends AsyncTask<String, Void, OrderResult> {

	public interface OrderListener {
		void onResult(OrderResult order);

		void onCancel();
	}

	/**
	 * These are the form field names, in the order the params must come. doInBackground needs at
	 * least seven params, or it throws outside its try.
	 */
	private static final String[] NAMES = { "userId", "goodsName", "productId", "amount", "serverId", "notify",
			"notifyTime" };

	private final Context context;
	private final OrderListener listener;
	private final IXUserGameData gameData;

	public PayOrderTask(Activity activity, OrderListener listener, IXUserGameData gameData) {
		// The application context is kept rather than the activity, so a task still running after
		// the activity closes does not hold that activity.
		this.context = activity.getApplicationContext();
		this.listener = listener;
		this.gameData = gameData;
	}

	@Override
	protected OrderResult doInBackground(String... params) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < NAMES.length; i++) {
			form.add(new BasicNameValuePair(NAMES[i], params[i]));
		}
		// gameData must not be null. The role id, role name and zone id always follow the seven
		// named fields.
		form.add(new BasicNameValuePair("roleId", gameData.getUserRoleId()));
		form.add(new BasicNameValuePair("roleName", gameData.getUserRoleName()));
		form.add(new BasicNameValuePair("zoneId", gameData.getUserZoneId()));
		try {
			JSONObject jo = IXServer.post(context, "order", form);
			OrderResult order = new OrderResult();
			// optString gives an empty string when the reply has no orderId, so such a reply still
			// yields a non-null order.
			order.orderId = jo.optString("orderId");
			return order;
		} catch (Exception e) {
			Logger.d("order failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(OrderResult order) {
		listener.onResult(order);
	}

	@Override
	protected void onCancelled() {
		// A cancelled task reaches only onCancel; onResult is not called for it.
		listener.onCancel();
	}
}
