/*
 * Drives a Unipay purchase and then confirms it with a payment server. pay goes through startPay,
 * which checks login, game data and amount, then asks PayOrderTask for an order, passing a notify
 * query string built from the MSDK login record; when an order id comes back it launches Unipay. A
 * successful Unipay result, or onGameResume while a listener is still pending, calls
 * notifyPaySuccess, which polls the notify endpoint in the background until it answers ok and then
 * informs the IXPayListener. Orders the server never confirms are kept as JSON in preferences and
 * retried later by fixUnfinishedOrders. The singleton's orderId, listener, amount and appContext
 * fields are shared by these steps, so only one purchase is tracked at a time.
 */
package com.ixbevan.pay.loginflow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.task.PayOrderTask;
import com.ixbevan.pay.util.DeviceInfo;
import com.ixbevan.pay.util.DialogUtils;
import com.ixbevan.pay.util.OrderResult;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.pay.IXPayResult;
import com.ixbevan.stat.AStatAgent;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.tools.Logger;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayPlugTools;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TencentPayManager {

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built object.
	 */
	private static volatile TencentPayManager instance = null;
	/**
	 * Set by startPay; reportPayEvent sends nothing until it is non-null.
	 */
	private Context appContext = null;
	private String amount = null;
	/**
	 * Set from outside through setResData and copied into every Unipay request.
	 */
	private byte[] resData = null;
	/**
	 * Holds the id of the most recent order; onGameResume and the success result built in
	 * notifyPaySuccess read this field, not a per-call value.
	 */
	private String orderId = null;
	/**
	 * Holds the listener only while a launched payment awaits confirmation. Whichever of the
	 * Unipay callback or onGameResume handles the payment first clears it, so the other path
	 * skips.
	 */
	private IXPayListener listener = null;
	private Dialog payDialog = null;
	
	/**
	 * Last HTTP status and body seen by notifyPaySuccess. The statusCode stays -1 when no response
	 * arrived.
	 */
	private static class NotifyResult {
		public int statusCode = -1;
		public String content = null;
	}
	
	/**
	 * Map from order id to the time in milliseconds it was first stored, serialized as
	 * {"orders":{id:time}}.
	 */
	private static class OrderStore {
		private HashMap<String, Long> orders = new HashMap<String, Long>();
		
		public Set<String> getOrderIds() {
			return this.orders.keySet();
		}
		
		/**
		 * Keeps the first timestamp for a duplicate id, so the one-week expiry in
		 * fixUnfinishedOrders counts from the first failure, not the latest retry.
		 */
		public void addOrder(String orderId) {
			if (!this.orders.containsKey(orderId)) {
				this.orders.put(orderId, System.currentTimeMillis());
			}
		}
		
		public void replaceOrders(HashMap<String, Long> orders) {
			this.orders.clear();
			this.orders.putAll(orders);
		}
		
		/**
		 * Returns -1 for unknown ids.
		 */
		public long getOrderTime(String orderId) {
			return this.orders.containsKey(orderId) ? this.orders.get(orderId) : -1;
		}
		
		/**
		 * Merges into the existing map. A malformed string stops the merge at the failing key and
		 * keeps whatever was read before it.
		 */
		public void loadFromJson(String jsonString) {
			try {
				JSONObject jMain = new JSONObject(jsonString);
				JSONObject jOrders = jMain.getJSONObject("orders");
				Iterator<String> iter = jOrders.keys();
				String name = null;
				while (iter.hasNext()) {
					name = iter.next();
					if (!TextUtils.isEmpty(name)) {
						long time = jOrders.getLong(name);
						this.orders.put(name, time);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			Logger.d("from string res: " + this.orders);
		}
		
		@Override
		public String toString() {
			// Stays empty if building the JSON throws.
			String saveString = "";
			
			try {
				JSONObject jMain = new JSONObject();
				JSONObject jOrders = new JSONObject();
				
				Set<String> orderIds = this.orders.keySet();
				for (String id : orderIds) {
					if (!TextUtils.isEmpty(id)) {
						jOrders.put(id, this.orders.get(id));
					}
				}
				
				jMain.put("orders", jOrders);
				saveString = jMain.toString();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			Logger.d("save to string: " + saveString);
			return saveString;
		}
	}

	private TencentPayManager() {

	}
	
	/**
	 * Returns null when the package is not installed or the lookup throws.
	 */
	public static PackageInfo getPackageInfo(Context context, String pkgName) {
		PackageInfo pi = null;
		try {
			PackageManager pkgManager = context.getPackageManager();
			if (pkgManager != null) {
				pi = pkgManager.getPackageInfo(pkgName, 0);
			}
		} catch (Throwable e) {
		}
		return pi;
	}

	public static TencentPayManager getInstance() {
		if (TencentPayManager.instance == null) {
			synchronized (TencentPayManager.class) {
				if (TencentPayManager.instance == null) {
					TencentPayManager.instance = new TencentPayManager();
				}
			}
		}

		return TencentPayManager.instance;
	}

	/**
	 * Chooses a fixed HTTP proxy by case-insensitive prefix of the network extra info. It returns
	 * null, meaning a direct connection, for empty input or any other prefix.
	 */
	private HttpHost getProxyHost(String extraInfo) {
		if (!TextUtils.isEmpty(extraInfo)) {
			extraInfo = extraInfo.toLowerCase();

			if (extraInfo.startsWith("uniwap") || extraInfo.startsWith("3gwap")) {
				return new HttpHost("10.0.0.172", 80);
			} else if (extraInfo.startsWith("cmwap")) {
				return new HttpHost("10.0.0.172", 80);
			} else if (extraInfo.startsWith("ctwap")) {
				return new HttpHost("10.0.0.200", 80);
			}
		}

		return null;
	}

	/**
	 * Each failed precondition shows a toast and returns without calling the listener. Only
	 * failures after the order request starts reach listener.onFail.
	 */
	private void startPay(final Activity activity, final IXPayListener listener,
			String serverId, int amount, String goodsName, final String productId) {
		String goodName = null;
		int gameCoin = 0;
		if(LoginManager.getInstance().getCurrentUser() == null){
			Toast.makeText(activity, "请先登录!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(LoginManager.getInstance().getGameData() == null){
			Toast.makeText(activity, "请先设置玩家游戏信息!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(listener == null){
			Toast.makeText(activity, "客户端支付回调不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(amount <= 0){
			Toast.makeText(activity, "金额不能为0!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Logger.d("goodName : " + goodsName);
		
		// goodsName must be JSON with "name" and "coin". If parsing fails, gameCoin stays 0 and
		// the check below rejects the payment.
		try {
			JSONObject object = new JSONObject(goodsName);
			goodName = object.getString("name");
			gameCoin = object.getInt("coin");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		if(gameCoin <= 0){
			Toast.makeText(activity, "游戏币数量不能为0或负数!", Toast.LENGTH_SHORT).show();
			return;
		}
		this.appContext = activity.getApplicationContext();
		this.amount = String.valueOf(amount);
		
		Logger.d("amount: " + this.amount);
		
		// Runs after appContext and amount are stored, so a rejected environment still leaves
		// these fields updated.
		if(!DeviceInfo.checkPayEnvironment(this.appContext)){
			return;
		}

		final UnipayPlugAPI unipayApi = new UnipayPlugAPI(activity);
		
		String env = IXAppConfigs.getTencentUnipayEnv();
		
		// Test mode also turns on Unipay logging and switches the plug tools to test URLs. Any
		// other value is passed to setEnv unchanged.
		if("test".equals(env)){
			unipayApi.setEnv("test");
			unipayApi.setLogEnable(true);
			
			UnipayPlugTools uTools = new UnipayPlugTools(activity.getBaseContext());			
			uTools.setUrlForTest();
		} else {
			unipayApi.setEnv(env);
			unipayApi.setLogEnable(false);
		}
		

		final LoginRet loginRet = new LoginRet();
		// Fills loginRet from the stored MSDK login. The platform field then picks QQ or WeChat
		// tokens and session names both for the order request and for the later Unipay request.
		WGPlatform.WGGetLoginRecord(loginRet);

		// Falls back to zone "1" when the game data has no zone id.
		String zoneId = "1";
		
		if(LoginManager.getInstance().getGameData() != null && !TextUtils.isEmpty(LoginManager.getInstance().getGameData().getUserZoneId())){
			zoneId = LoginManager.getInstance().getGameData().getUserZoneId();//区id
			Logger.d("game server id: " + zoneId);
		}
		
		final String zId = zoneId;
		final int saveValue = gameCoin;

		final PayOrderTask payTask = new PayOrderTask(activity,
				new PayOrderTask.OrderListener() {

					@Override
					public void onResult(OrderResult order) {
						// Runs when PayOrderTask finishes. It dismisses the dialog that startPay
						// shows right after executing the task.
						payDialog.dismiss();
						
						Logger.d("order obj: " + order);
						
						if (order != null && !TextUtils.isEmpty(order.orderId)) {
							orderId = order.orderId;
							
							Logger.d("order id: " + orderId);
							

							UnipayGameRequest payRequest = new UnipayGameRequest();
							payRequest.offerId = IXAppConfigs.getOfferid();
							payRequest.openId = loginRet.open_id;
							// For QQ the pay request uses token type 2, while the order query
							// below uses type 1. Other platforms use type 3 in both places.
							payRequest.openKey = (WeGame.QQPLATID == loginRet.platform) ? loginRet
									.getTokenByType(2) : loginRet
									.getTokenByType(3);
							payRequest.sessionId = (WeGame.QQPLATID == loginRet.platform) ? "openid"
									: "hy_gameid";
							payRequest.sessionType = (WeGame.QQPLATID == loginRet.platform) ? "kp_actoken"
									: "wc_actoken";
							payRequest.zoneId = zId;
							payRequest.pf = loginRet.pf;
							payRequest.pfKey = loginRet.pf_key;
							payRequest.acctType = "common";
							payRequest.resData = resData;
							payRequest.isCanChange = false;
							payRequest.saveValue = String.valueOf(saveValue);
							Logger.d("call launchPay!");
							
							// Single-element array so the anonymous callbacks can read a flag set
							// here.
							final boolean[] started = new boolean[1];

							// Only when the installed Unipay package passes isUnipayVersionValid
							// is the listener stored for onGameResume. Otherwise started stays
							// false, and the callbacks act no matter what the listener field
							// holds.
							if (isUnipayVersionValid(activity)) {
								// keep the listener so onGameResume can confirm the payment
								TencentPayManager.this.listener = listener;
								started[0] = true;
							}

							unipayApi.LaunchPay(payRequest,
									new IUnipayServiceCallBackPro.Stub() {

										@Override
										public void UnipayCallBack(
												final UnipayResponse response) {
											Logger.d("pay callback UnipayCallBack! " + response);
											final int resultCode = response.resultCode;
											final String resultMsg = response.resultMsg;

											Logger.d("cb entry: pay callback called rc: " + resultCode +
													" rm: " + resultMsg);

											// Moves handling onto the UI thread, where the toasts
											// are shown and the listener is called.
											activity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													Logger.d("pay callback UnipayCallBack! curcb: " + TencentPayManager.this.listener);
													
													// Skips the result when the listener was stored and
													// onGameResume has already consumed and cleared it,
													// so the listener is not told twice.
													if(!started[0] || (TencentPayManager.this.listener != null)){
														Logger.d("pay callback called rc: " + resultCode +
																" rm: " + resultMsg);

														if (resultCode == 0) {
															// 根据返回码判定支付是否成功
															notifyPaySuccess(activity, orderId, true, listener);
														} else if (2 == resultCode) {
															// 用户取消
															reportPayEvent("fail", "支付取消.");
															listener.onFail("支付取消.");
														} else {
															// For example, code 3 with an empty message gives
															// "[3]:支付失败.".
															String reason = String.format("[%d]:%s", resultCode, !TextUtils.isEmpty(resultMsg) ? resultMsg : "支付失败.");
															Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
															reportPayEvent("fail", reason);
															listener.onFail(reason);
														}
														
														// Clears the pending listener, so a later
														// onGameResume does not start a second confirmation.
														TencentPayManager.this.listener = null;
													}
												}
											});


										}

										@Override
										public void UnipayNeedLogin() {
											Logger.d("pay callback UnipayNeedLogin!");
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {	
													Logger.d("pay callback UnipayNeedLogin! " + TencentPayManager.this.listener);

													// Same guard as UnipayCallBack: act only if
													// onGameResume has not already taken this payment.
													if(!started[0] || (TencentPayManager.this.listener != null)){
														Logger.d("uit pay callback UnipayNeedLogin!");
														
														Toast.makeText(activity, "支付失败，需要登录.", Toast.LENGTH_SHORT).show();
														reportPayEvent("fail", "支付失败.");
														listener.onFail("支付失败.");
														
														TencentPayManager.this.listener = null;
													}
												}
											});
											
										}

									});

						} else {
							Toast.makeText(activity, "下单失败，请重新下单!",
									Toast.LENGTH_SHORT).show();
							// No order id came back. The listener fails without a pay event being
							// reported.
							listener.onFail("下单失败，请重新下单!");
						}
					}

					@Override
					public void onCancel() {
						payDialog.dismiss();
						
						Toast.makeText(activity, "下单被取消",
								Toast.LENGTH_SHORT).show();
						reportPayEvent("fail", "下单被取消");
						listener.onFail("下单被取消");
					}

				}, LoginManager.getInstance().getGameData());
		String openId = loginRet.open_id;
		String openKey = (WeGame.QQPLATID == loginRet.platform) ? loginRet
				.getTokenByType(1) : loginRet
				.getTokenByType(3);
		String payToken = (WeGame.QQPLATID == loginRet.platform) ? loginRet
				.getTokenByType(2) : "";
		// Joins product id, amount and quantity 1 with '*'. For example, product "p1" with amount
		// 6 gives "p1*6*1".
		String payItem = productId + "*" + this.amount + "*" + "1";
		String goodsMeta = goodName + "*" + goodName;
		String goodsUrl = "";
		String pf = WGPlatform.WGGetPf("");
		String pfKey = WGPlatform.WGGetPfKey();
		String amt = String.valueOf(gameCoin);
		String type = (WeGame.QQPLATID == loginRet.platform) ? "qq" : "wx";

		StringBuilder sb = new StringBuilder();

		sb.append("openid=").append(openId);
		sb.append("&").append("openkey=").append(openKey);
		sb.append("&").append("pay_token=").append(payToken);
		sb.append("&").append("payitem=").append(payItem);
		sb.append("&").append("goodsmeta=").append(goodsMeta);
		sb.append("&").append("goodsurl=").append(goodsUrl);
		sb.append("&").append("pf=").append(pf);
		sb.append("&").append("pfkey=").append(pfKey);
		sb.append("&").append("amt=").append(amt);
		sb.append("&").append("type=").append(type);
		sb.append("&").append("zoneid=").append(zoneId);
		sb.append("&").append("payenv=").append(env);
		// A trailing '&' is left after the last pair.
		sb.append("&");

		String notifyUrl = sb.toString();
		
		// the notify url carries access tokens, so it is not logged
		Logger.d("notify url built");
		
		// Order timestamp in whole seconds.
		String notifyTime = String.valueOf(System.currentTimeMillis() / 1000);
				
		// Argument order must match what PayOrderTask expects: user id, goods name, product id,
		// amount, server id, notify query, time.
		payTask.execute(LoginManager.getInstance().getCurrentUser().getChannelUserId(), goodName, productId,
				this.amount, serverId, notifyUrl, notifyTime);
		// Cancelling the progress dialog cancels the order task, which is expected to end in
		// OrderListener.onCancel.
		payDialog = DialogUtils.showProgressDialog(activity, "获取订单信息中，\n请稍候...", new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				payTask.cancel(true);
			}
		});
	}
	
	/**
	 * Overwrites the whole persisted set with the given store.
	 */
	private void saveOrders(Context ctx, OrderStore orders) {
		Logger.d("update unfinished");
		PrefsStore.putString(ctx, "unfinished_orders", orders.toString(), "ix_tencent_orders");
	}
	
	/**
	 * Blocking GET, so it must run off the main thread. It makes up to 3 attempts and sleeps 10 s
	 * after the first failure and 20 s after the second. It returns null if all fail, and any
	 * response, whatever its status, counts as an answer.
	 */
	private HttpResponse postPayNotify(Context ctx, String orderId) {
		Logger.d("doNotifyPaySuccess : " + orderId);
		
		String appId = DeviceInfo.getAppId(ctx);
		String url = "http://notify.paysdk.example:3854/pm/paynotify/tencent/" + appId + "?orderId=" + orderId;
		
		Logger.d("notify pay success url: " + url);
		
		HttpResponse httpRes = null;
		
		int tryCount = 0;
		
		do {
			++tryCount;
			
			try {
				httpRes = createHttpClient(ctx).execute(new HttpGet(url));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			if (httpRes != null || tryCount >= 3) {
				break;
			}

			try {
				Thread.sleep(10000 * tryCount);
			} catch (Throwable e) {
				
			}
		} while (true);
		
		return httpRes;
	}
	
	/**
	 * success=true means Unipay reported success. In that case the confirmation keeps retrying for
	 * about two minutes and stores the order as unfinished if the server never answers ok. With
	 * false it makes one notify round and stores nothing.
	 */
	private void notifyPaySuccess(final Context context, final String orderId, final boolean success, final IXPayListener listener) {
		Logger.d("onTencentPaySuccess called : " + orderId + " " + success);
		
		final Dialog progressDialog = DialogUtils.showProgressDialog(context, "支付确认中，请耐心等待...", null);
		
		new AsyncTask<Void, Void, NotifyResult>() {
			
			@Override
			protected NotifyResult doInBackground(Void... params) {
				NotifyResult result = new NotifyResult();
				
				long startTime = System.currentTimeMillis();
				
				boolean confirmed = false;
				
				// Each round can take minutes by itself (three attempts with 60 s timeouts and the
				// 10 s and 20 s pauses), so the two-minute bound is checked only between rounds.
				while (System.currentTimeMillis() - startTime <= 2 * 60 * 1000) {
					HttpResponse httpRes = postPayNotify(context, orderId);
					
					if(httpRes != null){
						try {
							StatusLine statusLine = httpRes.getStatusLine();

							if(statusLine != null){
								result.statusCode = statusLine.getStatusCode();
							}
							
							String content = EntityUtils.toString(httpRes.getEntity());
							result.content = content;
							Logger.d("check content: " + content);
							
							// Only a body equal to "ok", ignoring case, confirms the payment. Any
							// other body or status leads to another round.
							if("ok".equalsIgnoreCase(content)){
								confirmed = true;
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					
					if (confirmed || !success) {
						break;
					}
					
					try {
						Logger.d("sleep 20s on fail!");
						Thread.sleep(20 * 1000);
					} catch (Throwable e) {
						
					}
				}
				
				if (success && !confirmed) {
					addUnfinishedOrder(context, orderId);
				}
				
				Logger.d("notify pay success res: " + result.statusCode + 
						" " + result.content);
				return result;
			}

			@Override
			protected void onPostExecute(NotifyResult result) {
				super.onPostExecute(result);
				
				// Back on the UI thread, the dialog is closed before the listener is called.
				progressDialog.dismiss();
				
				boolean success = false;
				
				if (result != null) {
					try {
						String content = result.content;
						
						Logger.d("notify pay success content: " + content);
						
						if("ok".equalsIgnoreCase(content)){
							// Builds the result from the orderId field and the current user's
							// channel id and name.
							IXPayResult payResult = new IXPayResult(TencentPayManager.this.orderId,
									LoginManager.getInstance().getCurrentUser()
											.getChannelUserId(), LoginManager
											.getInstance().getCurrentUser()
											.getChannelUserName());
							reportPayEvent("ok", TencentPayManager.this.orderId);
							listener.onSuccess(payResult);
							
							success = true;
						}
						
						if(!success){
							// statusCode is -1 when every request failed. For example, an
							// unconfirmed body "err" from status 500 gives "[500]: 通知支付结果失败: err".
							String reason = String.format("[%d]: %s", result.statusCode, "通知支付结果失败: " + content);
							Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
							
							reportPayEvent("fail", reason);
							listener.onFail(reason);
							return;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				
				if(!success){
					Toast.makeText(context, "通知支付结果失败.", Toast.LENGTH_SHORT).show();
					reportPayEvent("fail", "通知支付结果失败.");
					listener.onFail("通知支付结果失败.");
				}
				
				
			}
			
		}.execute();
	}
	
	/**
	 * Adds the current orderId and amount fields to the status and reason given.
	 */
	private void reportPayEvent(String status, String reason){
		if(this.appContext != null){
			Map<String, String> params = new HashMap<String, String>();
			params.put("status", status);
			params.put("orderId", orderId);
			params.put("amount", amount);
			params.put("reason", reason);
			
			AStatAgent.event(appContext, "pay", params);
		}
	}
	

	/**
	 * Requires an exact match on both version name and version code of the installed Unipay
	 * package. Any other build, or no package, returns false.
	 */
	private boolean isUnipayVersionValid(Context context) {
		PackageInfo plugInfo = getPackageInfo(context, "com.tencent.unipay");
		return plugInfo != null
			&& "2.5.0".equals(plugInfo.versionName)
			&& 12 == plugInfo.versionCode;
	}
	
	/**
	 * 60 s connect and read timeouts, a 200 KB socket buffer, redirects followed, and a proxy
	 * chosen from the active network's extra info.
	 */
	private HttpClient createHttpClient(Context ctx){
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 200 * 1024);
		HttpClientParams.setRedirecting(params, true);

		String extraInfo = getNetworkExtraInfo(ctx);
		HttpHost proxyHost = getProxyHost(extraInfo);

		if (proxyHost != null) {
			params.setParameter("http.route.default-proxy", proxyHost);
		}

		return new DefaultHttpClient(params);
	}
	
	/**
	 * Read-modify-write of the persisted set. An order that is already stored keeps its original
	 * time.
	 */
	private void addUnfinishedOrder(Context context, String orderId) {
		Logger.d("add order: " + orderId);
		OrderStore unfinished = loadUnfinishedOrders(context);
		unfinished.addOrder(orderId);
		PrefsStore.putString(context, "unfinished_orders", unfinished.toString(),
				"ix_tencent_orders");
	}
	
	/**
	 * Returns an empty string when there is no available active network or the lookup throws.
	 * getExtraInfo itself may return null, which getProxyHost treats as empty.
	 */
	private String getNetworkExtraInfo(Context context){
		String extraInfo = ""; 
		
		try{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
		
			if (netinfo != null && netinfo.isAvailable()) {
				extraInfo = netinfo.getExtraInfo();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		
		return extraInfo;
	}
	
	private OrderStore loadUnfinishedOrders(Context context) {
		Logger.d("get unfinished order");
		OrderStore store = new OrderStore();
		String data = PrefsStore.getString(context, "unfinished_orders", "", "ix_tencent_orders");
		if (!TextUtils.isEmpty(data)) {
			store.loadFromJson(data);
		}
		return store;
	}

	/**
	 * Applies when the activity resumes while a payment launched with a valid Unipay package is
	 * still pending. After 2 s it rechecks the listener, because the Unipay callback may have
	 * cleared it in the meantime.
	 */
	public void onGameResume(final Activity activity) {
		Logger.d("game resume: " + this.listener + " order: " + this.orderId);
		if (this.listener != null && !TextUtils.isEmpty(this.orderId)) {
			//delay notify!
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Logger.d("game resume post: " + TencentPayManager.this.listener
							+ " order: " + TencentPayManager.this.orderId);
					if (TencentPayManager.this.listener != null
							&& !TextUtils.isEmpty(TencentPayManager.this.orderId)) {
						// Passes success=false, so this path makes one notify round and does not
						// record the order as unfinished.
						notifyPaySuccess(activity, TencentPayManager.this.orderId, false,
								TencentPayManager.this.listener);
						TencentPayManager.this.listener = null;
					}
				}
			}, 2000);			
		}
	}

	/**
	 * Only checks that a listener was given. It has no other effect.
	 */
	public void validatePay(Activity activity, IXPayListener listener,
			String productName, String productId) {
    	if(listener == null){
			Toast.makeText(activity, "客户端支付回调不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	public void pay(Activity activity, IXPayListener listener, String serverId,
			String productId, String goodsName, int amount) {
		this.startPay(activity, listener, serverId, amount, goodsName, productId);
	}
	
	/**
	 * Run from any thread. It retries each stored order once in the background and writes the
	 * remaining set back.
	 */
	public void fixUnfinishedOrders(final Context context){
		Logger.d("fixUnfinishedOrder");
		
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				OrderStore orders = loadUnfinishedOrders(context);
				if (orders != null) {
					Set<String> ids = orders.getOrderIds();
					Logger.d("unfinished orders: " + ids);
					if (ids != null && !ids.isEmpty()) {
						HashMap<String, Long> newOrders = new HashMap<String, Long>();
						
						long current = System.currentTimeMillis();
						// 604,800,000 ms. Orders stored at least this long ago are dropped without
						// a notify.
						long oneWeek = 7 * 24 * 3600 * 1000;
						
						for (String id : ids) {
							long time = orders.getOrderTime(id);
							
							if (current - time >= oneWeek) {
								continue;
							}
							
							boolean confirmed = false;
							
							try {
								HttpResponse httpRes = postPayNotify(context, id);
								
								if(httpRes != null){
									String content = EntityUtils.toString(httpRes.getEntity());
									Logger.d("check content: " + content);
									
									if("ok".equalsIgnoreCase(content)){
										confirmed = true;
									}
								}
								
								// Pauses 3 s between orders. If the notify or the body read
								// throws, the pause is skipped and the order is kept.
								Thread.sleep(3000);
							} catch (Throwable e) {
								
							}								
							
							// Unconfirmed orders keep their first timestamp, so they expire one
							// week after being first stored.
							if (!confirmed) {
								newOrders.put(id, time);
							}
						}
						
						Logger.d("new unfinished: " + newOrders);
						orders.replaceOrders(newOrders);
						saveOrders(context, orders);
					}
				}
				
				return null;
			}
			
		}.execute();
	}
	
	/**
	 * Stored for the next Unipay request, so call it before pay.
	 */
	public void setResData(byte[] resData){
		this.resData = resData;
	}
}
