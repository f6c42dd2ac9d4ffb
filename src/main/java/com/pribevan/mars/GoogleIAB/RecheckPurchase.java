/*
 * Counts server verification failures for one purchase and keeps each failure status. CanTryAgain
 * allows retries while fewer than three failures are recorded. Once more than three are recorded,
 * each further failure logs the player, order and sku as an error.
 */
package com.pribevan.mars.GoogleIAB;

import com.pribevan.mars.GoogleIAB.util.Purchase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.List;

public class RecheckPurchase
{
	private Purchase _purchase = null;
	
	private List<String> _failHistory = new ArrayList<String>();
	
	private int _tryCount = 0;
	
	public RecheckPurchase(Purchase purchase)
	{
		_purchase = purchase;
		
		_failHistory.clear();
	}
	
	public Purchase GetPurchase()
	{
		return _purchase;
	}
	
	public void RecordVerifyFail(String status)
	{
		_failHistory.add(status);
		
		_tryCount += 1;
		
		// For example, the fourth call raises _tryCount to 4 and sends the first log.
		if(_tryCount > 3)
		{
			//紀錄在伺服器上
			SendLogToServer();
		}
	}
	
	public boolean CanTryAgain()
	{
		// After three recorded failures this returns false.
		if(_tryCount < 3)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private void SendLogToServer()
	{
		if(_purchase != null)
		{
			String playerID = LoginMgr.Instance().GetPlayerID();
			String orderID = _purchase.getOrderId();
			String sku		= _purchase.getSku();
			
			UjLog.LogErr("[GoogleIAB]playerID=" + playerID + " google orderID=" + orderID + 
			" sku=" + sku +",try to verify fail.", true);
		}
	}
}
