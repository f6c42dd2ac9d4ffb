/*
 * Runs Google Play in-app billing through one shared instance that wraps an IabHelper, allows
 * requests only while LoginMgr holds an access token, and reports results to the game with
 * SendMessage and to the game server with NetMgr commands. A purchase asks the server for an
 * order, opens GoogleIABProxyActivity, and passes the purchase returned by
 * _purchaseFinishedListener to doPurchaseVerify; doConsumeAsync then consumes it, and the consume
 * listener moves on to the next queued purchase. Recovery queries the inventory in batches of at
 * most ten SKUs, caches SkuDetails for the price getters and queues owned purchases for the same
 * verify-and-consume chain. _waitingVerifyPurchase holds the one purchase in flight, and several
 * boolean flags block duplicate requests while a step is pending.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pribevan.mars.GoogleIAB.util.IabHelper;
import com.pribevan.mars.GoogleIAB.util.IabResult;
import com.pribevan.mars.GoogleIAB.util.Inventory;
import com.pribevan.mars.GoogleIAB.util.Purchase;
import com.pribevan.mars.GoogleIAB.util.SkuDetails;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIABPlugin extends GoogleIABPluginBase{
	private static GoogleIABPlugin _instance = null;
	private IabHelper _helper = null;
	/**
	 * Set to true only in a successful setup callback, and cleared on setup failure or by
	 * DoDispose.
	 */
	private Boolean _isInited = false;
	/**
	 * Only SendRSAKeyNotMatchEvent sets this and nothing here clears it, so once set it blocks
	 * order requests and rechecks for the rest of the process.
	 */
	private Boolean _isRSAKeyNotMatch = false;
	/**
	 * The single purchase sent for server verification and not yet consumed; doPurchaseVerify
	 * ignores any new purchase while this is non-null.
	 */
	private Purchase _waitingVerifyPurchase = null;
	/**
	 * Last product id passed to DoPurchase, read only by the cancel analytics event.
	 */
	private String _logSku = "";
	private List<Purchase> _purchaseList = new ArrayList<Purchase>(); //用來放先暫時放之後要重新補驗證的單子
	private String _googleRSAKey = "";
	/**
	 * SKUs still waiting to be queried; consumeItems stores the caller's own list here after
	 * taking the first batch off it.
	 */
	private List<String> _skuList = new ArrayList<String>();
	private List<String> _recheckSkuList = new ArrayList<String>();
	public static MessageProcess Callback;
	/**
	 * Upper bound on SKUs per inventory query, used both in consumeItems and in the inventory
	 * listener.
	 */
	private final int MaxConsumeNumber = 10;

	public interface MessageProcess {
		void doEventItemAlreadyOwned();
	}
	public static GoogleIABPlugin Instance(){
		if(_instance == null){
			_instance = new GoogleIABPlugin();
		}
		return _instance;
	}
	/**
	 * True while an inventory query is pending; consumeItems does nothing while it is set.
	 */
	private Boolean _isWaitingInventory = false;
	/**
	 * SkuDetails cached by the inventory listener; the three price getters read only from this
	 * map.
	 */
	private Map<String ,SkuDetails> _skuDetailList = new HashMap<String, SkuDetails>();
	private List<String> _batchSkuList = new ArrayList<String>();
	/**
	 * A repeated call after success only reports success again and re-sends the key with command
	 * 13; with no network connection it returns silently with no message.
	 */
	public void Init(String googlePublicKey){
		if(_isInited){
			SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1"});
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 13, new String[]{_googleRSAKey});
		} else {
			if(IsLoginStatus()){
				if(UjTools.CheckNetworkConnection()){
					UjLog.LogInfo("start init google IAB");
					_googleRSAKey = googlePublicKey;
					_helper = new IabHelper(GetActivity(), googlePublicKey);
					_purchaseList = new ArrayList<Purchase>();
					_skuList = new ArrayList<String>();
					// Recheck state is reset each time the SDK starts, so failures recorded under
					// an earlier helper are not retried.
					_recheckSkuList.clear();
					_recheckPurchaseList.clear(); //SDK啟動就清掉
					_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() { //初始化Google IAP元件
		     			public void onIabSetupFinished(IabResult result) {
		     				if (!result.isSuccess()) {
		     					// Nulling the helper makes the later _helper null checks reject
		     					// purchases until Init succeeds.
		     					_helper = null;
		     					_isInited = false;
		     					// This response code gets its own missing-account toast and
		     					// message; it still gets the init-failed message below.
		     					if(result.getResponse() == 3){
		     						UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
		     						SendMessage(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[]{"0"});
		     					} else
		     						UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
		     					SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
		     				} else {
		     					UjLog.LogInfo("init done, request all product id");
		     					_isInited = true;
		     					SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1"});
		     					// The public key reaches the server only after setup succeeds.
		     					NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 13, new String[]{_googleRSAKey});
		     				}
		     			}
		     		});
				}
			} else {
				UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
			}
		} 
	}
	
	public Boolean IsInited(){
		return _isInited;
	}
	
	public int GetPurchaseListCount(){
		return _purchaseList.size();
	}
	
	private Boolean _isTryToPurchase = false;
	public void SetTryToPurchase(Boolean tryToPurchase){
		_isTryToPurchase = tryToPurchase;
	}
	
	public void DoDispose(){
		if(_helper != null)
			_helper.dispose();
		_isInited = false;
		_helper = null;
	}
	
	/**
	 * Checks in order: login, key mismatch, initialised helper, no purchase already under way; a
	 * second call during a purchase returns with no toast. The flag is set before sending, and a
	 * -1 return from TransmitCmd is treated as a send failure that undoes it and closes the
	 * progress dialog.
	 */
	public void RequestUJOrder(String key){
		if(IsLoginStatus()){
			if(!_isRSAKeyNotMatch){
				if(_isInited && _helper != null){
					if(!_isTryToPurchase){
						_isTryToPurchase = true;
						int result = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 10, new String[]{key});
						if(result == -1){
							_isTryToPurchase = false;
							WaitProgress.Instance().DismissProgress();
						}
					}
				} else {
					UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPBlock"));
				}
			} else {
				UjTools.SafeToast(UjTools.GetStringResource("GoogleRSAKeyNotMatch"));
			}
		} else {
			UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
		}
	}
	
	/**
	 * Same checks and rollback as RequestUJOrder, but it sends command 17 with the server and
	 * character ids for multi-character accounts.
	 */
	public void DoPurchaseMultiChar(String key, String serverId, String charId){
		if(IsLoginStatus()){
			if(!_isRSAKeyNotMatch){
				if(_isInited && _helper != null){
					if(!_isTryToPurchase){
						_isTryToPurchase = true;
						int result = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 17, new String[]{key, serverId, charId});
						if(result == -1){
							_isTryToPurchase = false;
							WaitProgress.Instance().DismissProgress();
						}
					}
				} else {
					UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPBlock"));
				}
			} else {
				UjTools.SafeToast(UjTools.GetStringResource("GoogleRSAKeyNotMatch"));
			}
		} else {
			UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
		}
	}
	
	/**
	 * The AsyncTask only posts the proxy activity start back to the UI thread; nothing happens if
	 * the helper is gone.
	 */
	public void DoPurchase(String productId, String developerPayLoad){
		if(_helper != null){
			UjLog.LogInfo("start google billing");
			_logSku = productId;
			
			WaitProgress.Instance().HideProgress();
			new GoogleActionTask(productId, developerPayLoad).execute();
		}
	}
	
	public void RequestUJOrderList(){
		if(IsLoginStatus()){
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 12, new String[]{});
		} else {
			UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
		}
	}
	
	public void RequestUJOrderListMultiChar(String serverId, String charId){
		if(IsLoginStatus()){
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 18, new String[]{serverId, charId});
		} else {
			UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
		}
	}
	
	/**
	 * Request code 10001 is fixed, so activity results must be passed back through
	 * handleActivityResult for the helper to finish the flow and call _purchaseFinishedListener.
	 */
	public void launchPurchaseFlow(Activity act, String productId, String developerPayLoad){
		if(_helper != null)
			_helper.launchPurchaseFlow(act, productId, 10001,
	        		_purchaseFinishedListener, developerPayLoad);
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		boolean handle = false;
		if(_helper != null)
			handle = _helper.handleActivityResult(requestCode, resultCode, data);
		return handle;
	}
	
	/**
	 * Queries the full inventory without SKU details, then reuses the batch listener, which works
	 * on whatever _batchSkuList and _skuList currently hold.
	 */
	public void consumeItem(){
		_helper.queryInventoryAsync(_receivedInventoryListener);
	}
	
	/**
	 * Clears the purchase queue and price cache, then queries the first batch. Example: 23 SKUs
	 * give a batch of 10 and leave 13 in the caller's list, now held as _skuList; the listener
	 * then takes 10 and finally the last 3.
	 */
	public void consumeItems(List<String> skuList){
		if(!_isWaitingInventory){
			_skuList.clear();
			_purchaseList.clear();
			_skuDetailList.clear();
			if(skuList.size() > MaxConsumeNumber){
				_batchSkuList.clear();
				for(int i=0; i<MaxConsumeNumber; i++){
					_batchSkuList.add(skuList.remove(0));
				}
				_skuList = skuList;
				_isWaitingInventory = true;
				_helper.queryInventoryAsync(true, _batchSkuList, _receivedInventoryListener);
			} else {
				_batchSkuList.clear();
				_batchSkuList.addAll(skuList);
				_isWaitingInventory = true;
				_helper.queryInventoryAsync(true, _batchSkuList, _receivedInventoryListener);
			}
		}
	}
	
	/**
	 * Consumes only the purchase currently under verification; the consume listener then advances
	 * the queue.
	 */
	public void doConsumeAsync(){
		if(_waitingVerifyPurchase != null) {
			UjLog.LogInfo("consume item...");
			_helper.consumeAsync(_waitingVerifyPurchase, _consumeFinishedListener);
		} 
	}
	
	/**
	 * Sends the purchase signature and original JSON as command 11. If a verification is already
	 * waiting, the purchase is dropped, so callers queue extra purchases in _purchaseList first.
	 */
	public void doPurchaseVerify(Purchase purchase){
		if(_waitingVerifyPurchase == null) {
			UjLog.LogInfo("start purchase verify");
			_waitingVerifyPurchase = purchase;
			int result = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 11, new String[]{purchase.getSignature(), purchase.getOriginalJson()});
			if(result == -1){
				_isTryToPurchase = false;
				WaitProgress.Instance().DismissProgress();
			}
		}
	}
	
	public void SendRSAKeyNotMatchEvent(){
		_isRSAKeyNotMatch = true;
		SendMessage(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, new String[]{"0"});
	}
	
	/**
	 * Returns "-1" until an inventory query has cached details for the SKU.
	 */
	public String GetSkuPrice(String sku){
		String price = "-1";
		if(_skuDetailList.containsKey(sku)){
			UjLog.LogInfo(_skuDetailList.get(sku).toString());
			price = _skuDetailList.get(sku).getPrice();
		}
		return price;
	}
	
	/**
	 * Takes the substring of SkuDetails.toString() from index 11 onward and parses that text as
	 * JSON; a parse failure leaves "-1".
	 */
	public String GetSkuCurrency(String sku){
		String currency = "-1";
		if(_skuDetailList.containsKey(sku)){
			try {
				currency = new JSONObject(_skuDetailList.get(sku).toString().substring(11)).getString("price_currency_code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return currency;
	}
	
	/**
	 * Keeps only the digits on each side of the dot and formats them with the default locale and
	 * the SKU's currency code. Example: "$1,299.99" splits into "$1,299" and "99", giving 1299.99;
	 * "120" with no dot is parsed as an integer. A price with two or more dots stays "-1".
	 */
	public String GetSkuFormatPrice(String sku){
		String formatPrice = "-1";
		if(_skuDetailList.containsKey(sku)){
			try {
				String currency = new JSONObject(_skuDetailList.get(sku).toString().substring(11)).getString("price_currency_code");
				NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
				format.setCurrency(Currency.getInstance(currency));
				String price = _skuDetailList.get(sku).getPrice();
				if(price.contains(".")){
		        	String[] splitString = price.split("\\.");
		        	if(splitString.length == 2){
		        		String amount = splitString[0].replaceAll("\\D", "")+"."+splitString[1].replaceAll("\\D", "");
						formatPrice = format.format(Float.parseFloat(amount)); 
		        	}
		        } else {
		        	String amount = price.replaceAll("\\D", "");
					formatPrice = format.format(Integer.parseInt(amount)); 
		        }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return formatPrice;
	}
	
	/**
	 * Moves the purchase under verification into the queue so it is consumed together with the
	 * rest, then runs the batch consume on the UI thread.
	 */
	public void ConsumeAll(){
		if(_waitingVerifyPurchase != null){
			_purchaseList.add(_waitingVerifyPurchase);
	        _waitingVerifyPurchase = null;
		}
		if(!_purchaseList.isEmpty()) {
			GetActivity().runOnUiThread(new Runnable(){
		    	public void run() {
		    		_helper.consumeAsync(_purchaseList, _consumeMultiFinishedListener); 
		    	}
		    });
		}
	}
	
	public void SetRecheckSkuList(ArrayList<String> skuList){
		_recheckSkuList = new ArrayList<String>(skuList);
	}
	
	private boolean _isRequestRecheckProductList = false;
	/**
	 * The flag set here is cleared by the inventory listener, whether it finds purchases, finds
	 * none or fails; the SKU list is copied because consumeItems removes items from its argument.
	 */
	public void RecheckProductList(){
		if(IsLoginStatus()){
			if(!_isRSAKeyNotMatch){
		        if(_isInited){
		        	if(!_isRequestRecheckProductList){
		        		_isRequestRecheckProductList = true;
		        		WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("LookingForUnfinishOrder"));
			        	WaitProgress.Instance().ShowProgress();
		        		consumeItems(new ArrayList<String>(_recheckSkuList));
		        	}
		        } else {
		        	UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPBlock2"));
		        }
			} else {
				UjTools.SafeToast(UjTools.GetStringResource("GoogleRSAKeyNotMatch"));
			}
		} else {
			UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
		}
	}
	
	/**
	 * One retry record per SKU; a later failure for the same SKU updates the existing record, not
	 * a new one.
	 */
	private Map<String, RecheckPurchase> _recheckPurchaseList = new HashMap<String, RecheckPurchase>();
	/**
	 * Does nothing when no purchase is waiting; otherwise it records the failure, frees the slot,
	 * then verifies the next queued purchase or, with an empty queue, starts DoRecheck.
	 */
	public void RecordVerifyFailAndContinue(String status){
		if(_waitingVerifyPurchase != null){
			String sku = _waitingVerifyPurchase.getSku();
			if(_recheckPurchaseList.containsKey(sku)){
				_recheckPurchaseList.get(sku).RecordVerifyFail(status);
			} else {
				RecheckPurchase recheck = new RecheckPurchase(_waitingVerifyPurchase);
				recheck.RecordVerifyFail(status);
				_recheckPurchaseList.put(sku, recheck);
			}
			_waitingVerifyPurchase = null;
			if(_purchaseList.size() > 0){
				doPurchaseVerify(_purchaseList.remove(0));
			} else {
				DoRecheck();
			}
		}
	}
	
	/**
	 * Re-queues every recorded purchase whose RecheckPurchase says it can try again; records stay
	 * in the map until a consume removes them. When none qualify, the progress dialog closes after
	 * 2 seconds if a purchase was under way, or at once otherwise.
	 */
	private void DoRecheck(){
		if(_recheckPurchaseList.size() > 0){
			Iterator<String> iter = _recheckPurchaseList.keySet().iterator();
			while (iter.hasNext()){
			    String key = iter.next();
			    RecheckPurchase recheck = _recheckPurchaseList.get(key);
			    if(recheck.CanTryAgain()){
			    	_purchaseList.add(recheck.GetPurchase());
			    }
			}
			if(_purchaseList.size() > 0){
				UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderTryAgain"));
				doPurchaseVerify(_purchaseList.remove(0));
			} else {
				if(_isTryToPurchase){
					_isTryToPurchase = false;
					new Timer(true).schedule(new DismissProgressTask(), 2000);
				} else {
					WaitProgress.Instance().DismissProgress();
				}
			}
		} else {
			if(_isTryToPurchase){
				_isTryToPurchase = false;
				new Timer(true).schedule(new DismissProgressTask(), 2000);
			} else {
				WaitProgress.Instance().DismissProgress();
			}
		}
	}
	
	/**
	 * On success the purchase goes to server verification; each failure clears the
	 * purchase-in-progress flag.
	 */
	IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            if (result.isSuccess()) {
            	doPurchaseVerify(purchase);
            } else {
            	_isTryToPurchase = false;
            	if(result.getResponse() == -1005) { //用戶取消購買為代碼-1005
            		// A cancel closes the dialog after a one-second delay and logs an
            		// initiated-checkout analytics event for the last SKU.
            		new Timer(true).schedule(new DismissProgressTask(), 1000);
			        Bundle parameters = new Bundle();
			        parameters.putString("fb_content_type", "product");
			        parameters.putString("fb_content_id", _logSku);
			        parameters.putInt("fb_num_items", 1);
			        parameters.putInt("fb_payment_info_available", 0);
			        parameters.putString("fb_currency", "TWD");
			        FacebookPlugin.Instance().LogEvent("fb_mobile_initiated_checkout", parameters);
			        SendMessage(GooglePlatform.GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, new String[]{result.getResponse()+""});
            	} else {
            		WaitProgress.Instance().DismissProgress();
	            	// Response 7 also calls the registered Callback, then takes the same failure
	            	// reporting as any other code.
	            	if(result.getResponse() == 7) 
	                {
	            		if(Callback != null)
	                		Callback.doEventItemAlreadyOwned();
	                }
	            	UjLog.LogErr("[GoogleIAB]google purchase fail,result = " + result.toString(), true);
	            	UjTools.SafeToast(UjTools.GetStringResource("PurchaseFail") + result.getResponse());
	            	SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{result.getResponse()+""});
            	}
            }
        }
    };
    
    /**
     * Clears the pending flag first so a follow-up batch can be started from inside this callback.
     */
    IabHelper.QueryInventoryFinishedListener _receivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
        	_isWaitingInventory = false;
            if (result.isSuccess()) {
            	for(String sku : _batchSkuList){
            		if(inventory.hasDetails(sku)){
            			_skuDetailList.put(sku, inventory.getSkuDetails(sku));
            		}
            	}
            	// Further batches chain through this same listener until _skuList is empty.
            	if(!_skuList.isEmpty()){
            		if(_skuList.size() > MaxConsumeNumber){
            			_batchSkuList.clear();
            			for(int i=0; i<MaxConsumeNumber; i++){
        					_batchSkuList.add(_skuList.remove(0));
        				}
            			_isWaitingInventory = true;
            			_helper.queryInventoryAsync(true, _batchSkuList, _receivedInventoryListener);
            		} else {
            			_batchSkuList.clear();
            			_batchSkuList.addAll(_skuList);
            			_skuList.clear();
            			_isWaitingInventory = true;
            			_helper.queryInventoryAsync(true, _batchSkuList, _receivedInventoryListener);
            		}
            	} else {
            		// Once the last batch returns, the owned purchases are read from that last
            		// inventory, queued, and verified one by one starting with the first.
            		if(!inventory.getAllPurchases().isEmpty()){
            			if(_isRequestRecheckProductList){
    	        			_isRequestRecheckProductList = false;
    	        		}
            			_purchaseList.addAll(inventory.getAllPurchases());
            			doPurchaseVerify(_purchaseList.remove(0));
                    } else {
                    	WaitProgress.Instance().DismissProgress();
                    	if(_isRequestRecheckProductList){
        	        		_isRequestRecheckProductList = false;
        	        		UjTools.SafeToast(UjTools.GetStringResource("LookingForUnfinishOrderLost"));
        	        	}
                    }
            	}
            }
            else {
            	WaitProgress.Instance().DismissProgress();
            	if(_isRequestRecheckProductList){
            		_isRequestRecheckProductList = false;
            		UjTools.SafeToast(UjTools.GetStringResource("LookingForUnfinishOrderFail"));
	        	}
            	UjLog.LogErr("[GoogleIAB]check goods failed, info="+result.toString(), true);
            }
        }
    };
    
    /**
     * Success and failure both drop the SKU's retry record, free the slot and move to the next
     * purchase, so a failed consume is not retried by DoRecheck; only the message flag ("1" or
     * "0") differs.
     */
    IabHelper.OnConsumeFinishedListener _consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    	public void onConsumeFinished(Purchase purchase, IabResult result) {
    		if (result.isSuccess()) {
    			if(_recheckPurchaseList.size() > 0 && _recheckPurchaseList.containsKey(_waitingVerifyPurchase.getSku())){
    				_recheckPurchaseList.remove(_waitingVerifyPurchase.getSku());
    			}
    			_waitingVerifyPurchase = null;
    			if(!_purchaseList.isEmpty()){
                	doPurchaseVerify(_purchaseList.remove(0));
                } else {
                	DoRecheck();
                }
    			SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[]{"1"});
            } else {
            	if(_recheckPurchaseList.size() > 0 && _recheckPurchaseList.containsKey(_waitingVerifyPurchase.getSku())){
    				_recheckPurchaseList.remove(_waitingVerifyPurchase.getSku());
    			}
            	_waitingVerifyPurchase = null;
            	if(!_purchaseList.isEmpty()){
                	doPurchaseVerify(_purchaseList.remove(0));
                } else {
                	DoRecheck();
                }
            	SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[]{"0"});
            	UjLog.LogErr("[GoogleIAB]google consume order fail,result = " + result.toString(), true);
            }
    	}
    };
    
    /**
     * Builds one JSON object keyed by developer payload, so purchases sharing a payload overwrite
     * each other; the summary is always logged at error level.
     */
    IabHelper.OnConsumeMultiFinishedListener _consumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
    	public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
    		JSONObject result_msg = new JSONObject();
    		try {
    			for(int i=0; i<purchases.size(); i++){
    				Purchase pur = purchases.get(i);
    				IabResult re = results.get(i);
    				if(pur != null && re != null){
    					String result = "consume success";
    					if(re.isFailure())
    						result = "consume fail";
    					result_msg.put(pur.getDeveloperPayload(), result);
    				}
    			}
				UjLog.LogErr("[GoogleIAB]consume all result:"+result_msg.toString(), true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    };
    
    /**
     * Runs on the Timer's background thread, used to close the progress dialog after a delay.
     */
    private class DismissProgressTask extends TimerTask {
    	@Override
    	public void run() {
    		WaitProgress.Instance().DismissProgress();
    	}
    }
	/**
	 * The background step only posts the activity start to the UI thread, and its return value is
	 * unused.
	 */
	private class GoogleActionTask extends AsyncTask<Void, Void, Integer>{
    	String _sku = "";
    	String _token = "";
    	private GoogleActionTask(String productId, String token){
    		_sku = productId;
    		_token = token;
    	}

    	@Override
        protected void onPreExecute() {
    		UjLog.LogInfo("GoogleActionTask onPreExecute]");
    	}
   
		@Override
		protected Integer doInBackground(Void... params) {
			UjLog.LogInfo("GoogleActionTask doInBackground]");
			GetActivity().runOnUiThread(new Runnable(){
		    	public void run() {
		    		Intent intent = new Intent(GetActivity(), GoogleIABProxyActivity.class);
					intent.putExtra("sku", _sku);
					intent.putExtra("token", _token);
					GetActivity().startActivity(intent);
		    	}
		    });
			return 1;
		}

		@Override
        protected void onPostExecute(Integer result) {
			UjLog.LogInfo("GoogleActionTask onPostExecute]");
        }        
    }	
	
	/**
	 * A null access token counts as logged out, and the public entry points above check this
	 * before acting.
	 */
	private boolean IsLoginStatus(){
		return LoginMgr.Instance().GetAccessToken() != null;
	}
}
