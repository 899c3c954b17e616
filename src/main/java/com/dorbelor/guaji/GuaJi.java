/*
 * Hosts the Cocos2d-x game activity and connects its native code to the IXProxy channel SDK for
 * login, payment, logout, exit and player data. Each do* override, and the static HandleException,
 * packs its arguments into a Message and posts it to the static handleMsg. The handleMessage built
 * in onCreate then makes the matching IXProxy call on the thread that created the handler. SDK
 * results come back through the user-action and pay listeners, which push user and pay information
 * into the native library via nativeOnGotUserInfo and nativeOnGotPayInfo. Lifecycle callbacks are
 * forwarded to IXProxy, some of them only for one pay channel.
 */
package com.dorbelor.guaji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.barz.ixbevan.ProductInfoConfig;
import com.brothers.util.Image;
import com.gotye.api.GotyeAPI;
import com.ixbevan.pay.IXProxy;
import com.ixbevan.pay.app.IXAppExitListener;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.pay.IXPayResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GuaJi extends Cocos2dxActivity  {
    
	static{System.loadLibrary("guaji");}
    
    /**
     * Codes stored in Message.what; each sender sets one and handleMessage dispatches on it, so
     * every value must stay distinct.
     */
    private static final int MSG_EXCEPTION = 1 ;
    private static final int MSG_ENTERGAME = 2 ;
    private static final int MSG_EXIT = 3 ;
    private static final int MSG_LOGIN = 4 ;
    private static final int MSG_PAY = 5 ;
    private static final int MSG_SWITCH_ACCOUNT = 6 ;
    private static final int MSG_LOGOFF = 7 ;
    
	
    /**
     * Static so that the static HandleException can reach it; it is null until onCreate assigns
     * it, so every sender must run after onCreate.
     */
    private static Handler handleMsg;
    
    /**
     * Receives login results from IXProxy once onCreate registers it; a failed login is ignored.
     */
    private IXUserActionListener mUserActionListener = new IXUserActionListener(){

        @Override
        public void onLoginFail(String result) {
        }
        @Override
        public void onLoginOut() {
        	// 清空用户信息后重新登录
	    	nativeOnGotUserInfo("", "");
            IXProxy.getInstance().userLogin(GuaJi.this);
            
        }
        @Override
        public void onLoginSuccess(IXUser ixuser) {
            // A null user is dropped without telling native code; a null or empty channel user
            // name is replaced by the fixed default before the id and name are passed on.
            if(ixuser != null){
                String strUsername = ixuser.getChannelUserName();
                if (strUsername == null || strUsername.length() == 0) {
                    strUsername = "默认账号";
                }
                nativeOnGotUserInfo(ixuser.getChannelUserId(), strUsername);
            }
        }
    };
    
    /**
     * Implemented in the guaji library; 0 is the only payResult this class sends.
     */
    private static native void nativeOnGotPayInfo(int payResult, String userData);
    
    private static native void nativeOnGotUserInfo(String userID, String userName);
    
    
    /**
     * Pay callbacks passed to IXProxy.pay. A failure sends nothing to native code, while pending
     * and success both report result 0 with empty user data, so native code sees the same call for
     * both.
     */
    private IXPayListener mPayListener = new IXPayListener(){

        @Override
        public void onFail(String result) {
        }

        @Override
        public void onPending(IXPayResult result) {
        	String payChannel = IXProxy.getInstance().getPayChannel(GuaJi.this);
        	if(!"tianyi".equals(payChannel)){// tianyi渠道不走此回调
        		nativeOnGotPayInfo(0, "");
        	}
        }

        @Override
        public void onSuccess(IXPayResult result) {
        	
        	String payChannel = IXProxy.getInstance().getPayChannel(GuaJi.this);
        	if(!"tianyi".equals(payChannel)){// tianyi渠道不走此回调
        		nativeOnGotPayInfo(0, "");
        	}
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GotyeAPI.getInstance().init(this, "YOUR_GOTYE_APP_KEY", 1);
        // IXProxy is told about the activity before the listener is registered and before any
        // message can be posted.
        IXProxy.getInstance().launchActivityCreate(this);
        
        IXProxy.getInstance().setUserActionListener(mUserActionListener);
        
        // Built on the thread running onCreate, so handleMessage runs there; every IXProxy action
        // requested through the do* methods passes through this dispatch.
        handleMsg = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_EXCEPTION) {
                	_dealWithException(msg.arg1);
                }else  if(msg.what == MSG_LOGIN){
                	// For the channel tested here, the login background is handed to the SDK
                	// before userLogin is called.
                	String payChannel = IXProxy.getInstance().getPayChannel(GuaJi.this);
                	if("tencent".equals(payChannel)){
                		initTencentLoginBG();
                	}
                	IXProxy.getInstance().userLogin(GuaJi.this);
                }else  if(msg.what == MSG_LOGOFF){
                	String payChannel = IXProxy.getInstance().getPayChannel(GuaJi.this);
                	// Logout is skipped for the channel named here; equals is called on the
                	// channel string, so it must be non-null.
                	if(!payChannel.equals("oppo")){
                		IXProxy.getInstance().userLogout(GuaJi.this);
                	}
                }else  if(msg.what == MSG_PAY){
                	// The keys match those doPay puts; money and productId were autoboxed as
                	// Integer, so these casts unbox them.
                	Map map = (Map)msg.obj;
                	String userData = (String)map.get("userData");
                	String goodsName = (String)map.get("name");
                	int gold = (Integer)map.get("money");
                	int ixGoodsID = (Integer)map.get("productId");
                	
                	String payChannel = IXProxy.getInstance().getPayChannel(GuaJi.this);
                	if("lenovo".equals(payChannel)){
                		// Product ids are 1-based: productId 1 reads index 0 of the channel's
                		// table, so productId must be at least 1 and within the array length.
                		ixGoodsID = ProductInfoConfig.lenovoGoodsID[ixGoodsID-1];
                	}else if("oppo".equals(payChannel)){
                		goodsName = ProductInfoConfig.getGoodName(ixGoodsID, ProductInfoConfig.GoodsName[ixGoodsID-1], ProductInfoConfig.GoodsCount[ixGoodsID-1]);
                	}else if("uucun".equals(payChannel)){
                		goodsName = ProductInfoConfig.getGoodName(ixGoodsID, ProductInfoConfig.GoodsName[ixGoodsID-1], ProductInfoConfig.GoodsCount[ixGoodsID-1]);
                	}else if ("tencent".equals(payChannel)) {
                		// For this channel, a half-scaled item image from the assets is given to
                		// the SDK as bytes, and the goods name is replaced by a JSON string
                		// holding the name and a coin count.
                		AssetManager assetMgr = GuaJi.this.getAssets();
                		try {
                			Bitmap res = BitmapFactory.decodeStream(assetMgr.open("ccbResources/resources/item/2.png"));
			                res = Image.resize(res, 0.5f, 0.5f);
                			Intent intent = new Intent();
                			byte[] data = Image.Bitmap2Bytes(res);
		                	intent.putExtra("goods_res", data);
		                 	IXProxy.getInstance().extFunc(GuaJi.this, null, 4, intent);
		                 	
		                 	JSONObject jo = new JSONObject();
		                 	jo.put("name", goodsName);
		                 	// Integer division: money 60 gives coin 6, and 65 also gives 6.
		                 	jo.put("coin", gold / 10);
		                 	goodsName = jo.toString();
                		} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
                	} 
                	// Every channel ends here; gold is always the raw money value, and only the
                	// productId string and the name vary by channel.
                	IXProxy.getInstance().pay(GuaJi.this, mPayListener, userData, String.valueOf(ixGoodsID), goodsName, gold);
                	
                }else  if(msg.what == MSG_EXIT){
                    // When onExit reports true, the confirmation dialog is shown; when it reports
                    // false, the activity finishes without asking.
                    IXProxy.getInstance().applicationExit(GuaJi.this,new IXAppExitListener(){

						@Override
						public void onExit(Activity activity, boolean isHasExitFrame) {
                            if(isHasExitFrame){
                                showExitDialog();
                            }else{
                                finish();
                            }
						}});
                }else  if(msg.what == MSG_SWITCH_ACCOUNT){
                	// Switching account only asks the SDK to log out; if it then calls onLoginOut,
                	// the listener above clears native user info and starts a new login.
                	IXProxy.getInstance().userLogout(GuaJi.this);
                }else  if(msg.what == MSG_ENTERGAME){
                	Map map = (Map)msg.obj;
                	
                	// Each map value becomes a string by concatenation, so a missing key gives the
                	// text null; balance and VIP level are always sent as 0 and the party name as
                	// empty.
                	IXUserGameData userGameData = new IXUserGameData();
                    userGameData.setUserRoleId(map.get("roleId")+"");
                    userGameData.setUserRoleName(map.get("roleName")+"");
                    userGameData.setUserBalance(0 + "");
                    userGameData.setUserRoleLevel(map.get("roleLevel")+"");
                    userGameData.setUserVipLevel(0 + "");
                    userGameData.setUserZoneId(map.get("zoneId")+"");
                    userGameData.setUserZoneName(map.get("zoneName")+"");
                    userGameData.setUserPartyName("");
                    IXProxy.getInstance().setUserGameData(GuaJi.this, userGameData);
                }
            }
        };
    }
    
    /**
     * 创建surface view
     */
    @Override
	public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        view.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IXProxy.getInstance().applicationDestroy(this);
        // Ends the process, so the IXProxy cleanup above has to come first.
        Cocos2dxHelper.terminateProcess();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent, onRestart and onStop each call extFunc for this one channel only, each with
        // its own code; other channels ignore these events.
        String payChannel = IXProxy.getInstance().getPayChannel(GuaJi.this);
        if("tencent".equals(payChannel)){
        	IXProxy.getInstance().extFunc(GuaJi.this, null, 1, intent);
        }
        
    }
    
	@Override
    protected void onRestart() {
        super.onRestart();
        String payChannel = IXProxy.getInstance().getPayChannel(GuaJi.this);
        if("tencent".equals(payChannel)){
        	IXProxy.getInstance().extFunc(GuaJi.this, null, 2, null);
        }
	}

	@Override
    protected void onStop()
    {
        super.onStop();
        String payChannel = IXProxy.getInstance().getPayChannel(GuaJi.this);
        if("tencent".equals(payChannel)){
        	IXProxy.getInstance().extFunc(GuaJi.this, null, 3, null);
        }
    }

    

    @Override
    protected void onPause() {
        super.onPause();
        IXProxy.getInstance().activityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IXProxy.getInstance().activityResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IXProxy.getInstance().activityResult(this, requestCode, resultCode, intent);
    }

    /**
     * Posts the error code rather than acting on it, so the dialog is built from the handler's
     * thread by _dealWithException.
     */
    public static void HandleException(int iExceptionCode) {
          Message message = new Message();
          message.what = MSG_EXCEPTION;
          message.arg1 = iExceptionCode;
          handleMsg.sendMessage(message);
    }
    
    protected void _dealWithException(final int iExceptionCode) {
        // The dialog is shown from a new thread that prepares its own Looper and then loops, so
        // that thread can deliver the dialog's events.
        Thread thread = new Thread() {            
            @Override
            public void run() {
                Looper.prepare() ;
                String strErrorMsg = String.format("游戏遇到严重的问题(code = %d)\n您需要重新启动游戏。我们深表歉意！", iExceptionCode );
                AlertDialog.Builder alert = new AlertDialog.Builder(GuaJi.this) ;
                alert.setTitle("游戏异常").setMessage(strErrorMsg).setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The dialog is not cancelable, so tapping this button is its only way
                            // out, and it kills the process.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    alert.create().show();
                   Looper.loop();
            }
        };
        
        thread.start() ;
        try {
              // 1000*24*60*60 ms is 86,400,000 ms, one day; the calling thread blocks that long,
              // and the process is killed whether the sleep ends or is interrupted.
              Thread.sleep(1000 *24 * 60 * 60);
        } catch (InterruptedException e) {
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

	@Override
	public void doExit() {
		Message message = new Message();
          message.what = MSG_EXIT;
          handleMsg.sendMessage(message);
	}

	@Override
	public void doLogin() {
		Message message = new Message();
          message.what = MSG_LOGIN;
          handleMsg.sendMessage(message);
	}
	
	@Override
	public void doLogoff() {
		Message message = new Message();
          message.what = MSG_LOGOFF;
          handleMsg.sendMessage(message);
	}

	@Override
	public void doPay(int productId, int money, long productCount,
			String productName, String productDesc, String productID, String serverID,
			int mc) {
		// Builds the order context sent with the payment: productID "p1", serverID "s2",
		// productCount 3 and productId 7 give "p1_s2_3_7".
		String userData = productID+ "_" + serverID + "_"+productCount + "_" + productId;
		
		Message message = new Message();
        message.what = MSG_PAY;
        
        // Raw map; handleMessage reads these four keys and casts them back, so the value types put
        // here must match those casts.
        Map map = new HashMap();
        map.put("userData", userData);
        map.put("name", productName);
        map.put("money", money);
        map.put("productId", productId);
        
        message.obj = map;
        
        handleMsg.sendMessage(message);
	}

	@Override
	public void doSubmitExtandData(int levelNum, String levelName,
			String zoneName, long zoneID,int zoneID_Default) {
		

		// The default zone id is sent unless the channel check below forces it to 1.
		int zoneId = zoneID_Default;

//		for tencent channel
		String payChannel = IXProxy.getInstance().getPayChannel(GuaJi.this);
		if("tencent".equals(payChannel)){
			zoneId = 1;
		}
		
		Message message = new Message();
        message.what = MSG_ENTERGAME;
        
        Map map = new HashMap();
        map.put("roleLevel", levelNum);
        map.put("roleName", levelName);
        map.put("zoneName", zoneName);
        // The role id slot gets the zoneID argument, while the zone id slot gets the possibly
        // overridden zoneId.
        map.put("roleId", zoneID);
        map.put("zoneId", zoneId);
        message.obj = map;
        
        handleMsg.sendMessage(message);
	}

	@Override
	public void doSwitchAccount() {
		Message message = new Message();
          message.what = MSG_SWITCH_ACCOUNT;
          handleMsg.sendMessage(message);
	}

    /**
     * QQ登录时展示背景图
     */
    private void initTencentLoginBG(){
        // Hands the asset path of the login background to the SDK through extFunc; handleMessage
        // calls this before userLogin.
        Intent it = new Intent() ;
        it.putExtra("assets_login_back", "ccbResources/resources/background/bg_001.jpg");
                
        IXProxy.getInstance().extFunc(this, null, 5, it);
    }
    
    /**
     * Reached from the exit listener; confirming finishes the activity, and cancelling only closes
     * the dialog.
     */
    protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否确定退出游戏？");
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        GuaJi.this.finish();
                    }
                });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
