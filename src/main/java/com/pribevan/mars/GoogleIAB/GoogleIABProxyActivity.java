/*
 * Hosts one Google in-app purchase. On creation it checks the network and registers a callback
 * that closes the activity when the item is already owned. It then starts the purchase using the
 * "sku" and "token" extras. The billing result comes back through onActivityResult, which passes
 * it to GoogleIABPlugin and then closes the activity.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.net.NetMgr;

public class GoogleIABProxyActivity extends Activity
{
	private Boolean _created = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    { 
		// need to call super
		super.onCreate(savedInstanceState);
		
		// The guard belongs to this instance, so a second onCreate on it cannot start a second
		// purchase flow.
		if(_created)
			return;

        // 檢查網路狀態
        if(!NetMgr.Instance().NetworkDetect())
        {
        	// With no network the activity closes without starting the flow or reporting a result.
        	finish();
        	return;
        }
		_created = true;
    	// Callback is a static field shared through GoogleIABPlugin, so onStop resets it to null.
    	GoogleIABPlugin.Callback = new GoogleIABPlugin.MessageProcess()
    	{
			@Override
			public void doEventItemAlreadyOwned()
			{
				GoogleIABProxyActivity.this.finish();
			}
    	};
    	
        try
        {
    		// getExtras() returns null when the intent has no extras; that exception lands in the
    		// catch below, as does any exception thrown while starting the flow.
    		String sku = getIntent().getExtras().getString("sku");
    		String token = getIntent().getExtras().getString("token");
        	GoogleIABPlugin.Instance().launchPurchaseFlow(this, sku, token);
        }
        catch(Exception e)
        {
        	// Reports the failure through the normal result path with RESULT_CANCELED and no
        	// data.
        	GoogleIABPlugin.Instance().handleActivityResult(10001, RESULT_CANCELED, null);
        	finish();
        }

    }
    
	@Override
	public void onStop()
	{

		super.onStop();
    	GoogleIABPlugin.Callback = null;
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// A false return means the plugin did not take the result, so the default Activity
		// handling runs.
		boolean handle = GoogleIABPlugin.Instance().handleActivityResult(requestCode, resultCode, data);

        if (!handle)
        	super.onActivityResult(requestCode, resultCode, data);

        finish();
    }
}
