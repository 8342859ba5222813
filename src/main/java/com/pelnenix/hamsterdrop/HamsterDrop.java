/*
 * Runs the game's SDL activity and connects it to in-app billing, expansion-file download and
 * stored preferences. In onCreate, billing setup retries until it succeeds and then queries five
 * SKUs. A failed query reschedules itself every five seconds. A successful query rebuilds
 * skuDetails and purchasedItems, reports each owned SKU to native code, then calls nativeIABReady.
 * The item getters, IsItemPurchased, PurchaseItem and ConsumeItem read those fields, which stay
 * null until the first query succeeds, so they belong after nativeIABReady. When the expansion
 * file is absent, onCreate starts the download service, and the downloader callbacks drive a
 * progress dialog.
 */
package com.pelnenix.hamsterdrop;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.libsdl.app.SDLActivity;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class HamsterDrop extends SDLActivity implements IDownloaderClient{

	/**
	 * Created in the same branch that connects the downloader stub, so it exists whenever the
	 * downloader callbacks run.
	 */
	private ProgressDialog pDialog;
	/**
	 * Set only when a download was started; onDestroy disconnects it only in that case.
	 */
	private IStub mDownloaderClientStub;
	BackupManager backupManager;
	
	private MyBackupHelper backupHelper;
	private IDownloaderService mRemoteService;
	
	/**
	 * Implemented in native code. It is called again after every successful inventory query,
	 * including one started through QueryInventory.
	 */
	public native static void nativeIABReady();
	/**
	 * Reports a SKU with true for every owned or newly bought item, and an empty SKU with false
	 * when a purchase fails.
	 */
	public native static void nativeConfirmPurchase(String sku, boolean success);
	
	@Override
	public Resources getResources() {
		Resources r = null;
		
		try {
			// Looks up getBaseContext by reflection on the runtime class and returns that
			// context's resources. Any failure in the lookup or the call prints the stack trace
			// and falls back to the superclass's resources.
			Method m = this.getClass().getMethod("getBaseContext");
			Context c = (Context) m.invoke(this);
			r = c.getResources();
		} catch (Exception e) {
			e.printStackTrace();
			r = super.getResources();
		}
		
		return r;
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		PopUtils.hideWindow(this);
    }

	@Override
	protected void onDestroy() {
		if (mDownloaderClientStub != null)
			mDownloaderClientStub.disconnect(this);
		super.onDestroy();
	}

	public String getExpansionURL()
	{
		// Builds the external storage path /Android/obb/<package>/ followed by the main expansion
		// file name for version 18, the same name expansionFilesDelivered checks.
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName() + "/"
				+ Helpers.getExpansionAPKFileName(this, true, 18);
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
    }
	
	public boolean expansionFilesDelivered() {
		String fileName = Helpers.getExpansionAPKFileName(this, true, 18);
		Log.e("hdrop", "Expansion Name:" + fileName);

		// True only when a file of exactly 282672104 bytes exists under that name; the last
		// argument asks that a file with a different size not be deleted.
		return Helpers.doesFileExist(this, fileName, 282672104L, false);
	}
	
	/**
	 * Linear scan by SKU over a set that is null until the first successful inventory query.
	 */
	public boolean IsItemPurchased(String sku)
	{
		for (Purchase i : purchasedItems)
		{
			if (i.getSku().equals(sku))
			{
				return true;
			}
		}
		return false;
	}
	
	HashMap<String,String> skuAliasMap;
	public String GetItemName (String sku)
	{
		SkuDetails details = skuDetails.get(sku);
		
		if (details == null)
		{
			return "";
		}
		else
		{
			String ret = details.getTitle();
			// Keeps the title up to its first '(', so "Gold Pack (Game)" becomes "Gold Pack " with
			// the trailing space kept; an unknown SKU gives an empty string instead.
			return ret.substring(0,ret.indexOf('('));
		}
	}
	
	public String GetItemDescription (String sku)
	{
		SkuDetails details = skuDetails.get(sku);
		return details.getDescription();
	}
	
	public String GetItemPrice (String sku)
	{
		SkuDetails details = skuDetails.get(sku);
		return details.getPrice();
	}
	
	private OpenIabHelper iabHelper;
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	
	/**
	 * Rebuilt from scratch by each successful inventory query, added to by PurchaseItem and
	 * removed from by ConsumeItem.
	 */
	Set<Purchase> purchasedItems;
	
	public void PurchaseItem (String sku)
	{
		// On success, the purchase is stored before native code is told, so IsItemPurchased
		// already sees it. On failure, native code gets an empty SKU and cannot tell which item
		// failed.
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if (result.isFailure()) {
					Log.d("hdrop", "Error purchasing: " + result);
					nativeConfirmPurchase ("", false);
					return;
				} else {
					purchasedItems.add(purchase);
					nativeConfirmPurchase ( purchase.getSku(), true);
					Log.d("hdrop", purchase.toString());
					Log.d ("hdrop", "SUCCESS PURCHASE!");
				}
			}
		};
		// Request code 10001 is the result that onActivityResult hands to handleActivityResult,
		// which in turn fires this listener; the last argument is an empty extra-data string.
		iabHelper.launchPurchaseFlow(this, sku, 10001, mPurchaseFinishedListener, "");
	}
	
	public void ConsumeItem (String sku)
	{
		// HDUpgrade is never consumed, so it stays owned once bought.
		if (sku.equals("HDUpgrade"))
		{
			return;
		}
		
		Iterator<Purchase> it = purchasedItems.iterator();
		while (it.hasNext())
		{
			Purchase i = it.next();
			if (i.getSku().equals(sku))
			{
				// this is the one we want to consume.
				while (true)
				{
					// Retries immediately, with no delay or limit, until consume returns without
					// an IabException. The record is removed only after that, so a failed consume
					// never drops it. Only the first matching purchase is consumed.
					try
					{
						iabHelper.consume(i);
					} catch (IabException e) {
						Log.e("hdrop", e.getMessage());
						continue;
					}
					break;
				}
				
				// The set is changed outside its iterator, which works because the method returns
				// at once and the iterator is never advanced again.
				purchasedItems.remove(i);
				return;
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		Log.d("hdrop", "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
			// The result must reach handleActivityResult for the listener from PurchaseItem to
			// fire.
			if (!iabHelper.handleActivityResult(requestCode, resultCode, intent)) {
					// not handled by in-app billing, so pass it on
					super.onActivityResult(requestCode, resultCode, intent);
			}
			else {
					Log.d("hdrop", "onActivityResult handled by IABUtil.");
			}
	}
	
	/**
	 * Runs the same five-SKU query as setup through mGotInventoryListener. That listener replaces
	 * skuDetails and purchasedItems and calls nativeIABReady again.
	 */
	public void QueryInventory ()
	{
		List<String> skuList = new ArrayList<String> ();
		skuList.add("HDUpgrade");
		skuList.add("Tokens1");
		skuList.add("Tokens2");
		skuList.add("Tokens3");
		skuList.add("Tokens4");
		iabHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
	}
	
	/**
	 * Keyed by every SKU that has details in the last successful inventory.
	 */
	private HashMap<String, SkuDetails> skuDetails;
	IabHelper.OnIabSetupFinishedListener iabSetupFinished;
	TimerTask queryInventory;
	Timer timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PopUtils.xiaozemaliya( this );
		
		SDKUtils.setUnCaughtHandler( this );
		
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				Log.d("hdrop", "Query inventory finished.");
				if (result.isFailure()) {
					Log.e("hdrop", "Failed to query inventory: " + result);
					// One Timer is reused across consecutive failures and cleared on success.
					if (timer ==null)
					{
						timer = new Timer ();
					}
					
					// retry the query after a delay
					timer.schedule(new TimerTask ()
					{
						// Runs on the Timer's thread and reuses the same listener, so a failing
						// query keeps repeating every five seconds until one succeeds.
						public void run ()
						{
							List<String> skuList = new ArrayList<String> ();
							skuList.add("HDUpgrade");
							skuList.add("Tokens1");
							skuList.add("Tokens2");
							skuList.add("Tokens3");
							skuList.add("Tokens4");
							iabHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
						}
					}, 5000);
					
					return;
				}
				
				// Dropping the reference means a later failure creates a new Timer.
				timer = null;
				queryInventory = null;
				Log.d("hdrop", "Query inventory was successful.");
				skuDetails = new HashMap<String, SkuDetails> ();
				// Reads the inventory's mSkuMap field directly to list every SKU with details in
				// the result.
				for (String i: inventory.mSkuMap.keySet())
				{
					Log.d ("hdrop", "SKU: "+i);
					SkuDetails details = inventory.getSkuDetails(i);
					skuDetails.put( i, details );
				}
				
				purchasedItems = new HashSet<Purchase>();
				Iterator<Purchase> it = inventory.getAllPurchases().iterator();
				while (it.hasNext())
				{
					Purchase p = it.next();
					Log.d( "hdrop", "Purchased: "+ p.getSku() );
					purchasedItems.add(p);
					// Every owned SKU is reported before nativeIABReady, so native code learns
					// ownership first.
					nativeConfirmPurchase( p.getSku(), true );
				}
				
				Log.d("hdrop", "Initial inventory query finished; enabling main UI.");
				nativeIABReady();
			} 
		};
		
		/* base64 encoded public license key */
        Map<String, String> storeKeys = new HashMap<String, String>();
		// OpenIabHelper takes this store-to-key map when it is constructed.
		storeKeys.put ("com.google.play", "YOUR_BASE64_PUBLIC_KEY");
		iabHelper = new OpenIabHelper (this,storeKeys);
		
		// Maps the internal names Tokens1 to Tokens4 to that store's SKUs; HDUpgrade gets no
		// mapping here.
		OpenIabHelper.mapSku("Tokens1", "com.google.play", "com.pelnenix.hamsterdrop.tokens.1");
		OpenIabHelper.mapSku("Tokens2", "com.google.play", "com.pelnenix.hamsterdrop.tokens.2");
		OpenIabHelper.mapSku("Tokens3", "com.google.play", "com.pelnenix.hamsterdrop.tokens.3");
		OpenIabHelper.mapSku("Tokens4", "com.google.play", "com.pelnenix.hamsterdrop.tokens.4");

		iabSetupFinished = new IabHelper.OnIabSetupFinishedListener () {

				public void onIabSetupFinished(IabResult result) {
					// On failure, setup restarts at once with this same listener and no limit.
					if (!result.isSuccess()) {
						Log.e ("hdrop", "Problem setting up in-app billing: " + result);
						iabHelper.startSetup( this );
						return;
					}

					Log.d("hdrop", "Setup successful. Querying inventory.");
					List<String> skuList = new ArrayList<String> ();
					skuList.add("HDUpgrade");
					skuList.add("Tokens1");
					skuList.add("Tokens2");
					skuList.add("Tokens3");
					skuList.add("Tokens4");
					iabHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
				}
			};
		iabHelper.startSetup ( iabSetupFinished );
		
		// Runs right after billing setup starts, without waiting for it to finish.
		if (!expansionFilesDelivered())
		{
			Log.e("hdrop", "Expansion Files Missing");
			try
			{
				// The notification intent reopens this activity; NEW_TASK with CLEAR_TOP returns
				// to the existing instance instead of stacking a new one.
				Intent notifierIntent = new Intent (this, this.getClass());
				notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				int StartResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, MyDownloaderService.class);
				
				// Any other result means the service has work pending, so the client stub is
				// connected and a non-cancelable dialog blocks the game.
				if (StartResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
				{
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, MyDownloaderService.class);
					mDownloaderClientStub.connect(this);
					
					pDialog = new ProgressDialog(this);
					pDialog.setTitle("Downloading");
					pDialog.setMessage("Downloading required game files. Please wait...");
					pDialog.setIndeterminate(false);
					// A starting value only; onDownloadProgress replaces it with the total.
					pDialog.setMax(100);
					pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pDialog.setCancelable(false);
					pDialog.show();
				}
				
			} catch (PackageManager.NameNotFoundException e)
			{
				// If the package cannot be read, the game carries on without starting a download.
				Log.e("hdrop", "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
		}
	}
		
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		// Shows progress in units of 1,000,000 bytes; a total of 282672104 bytes gives a maximum
		// of 282.
		pDialog.setMax((int) progress.mOverallTotal / 1000000);
		pDialog.setProgress((int) progress.mOverallProgress / 1000000);		
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		// the failed states come last
		if (newState == IDownloaderClient.STATE_COMPLETED || newState >= IDownloaderClient.STATE_FAILED_UNLICENSED)
		{
			// Completion, and every state numbered at or above STATE_FAILED_UNLICENSED, closes the
			// dialog; other states leave it showing.
			pDialog.dismiss();
		}
	}

	@Override
	public void onServiceConnected(Messenger m)
	{
		// The proxy receives the stub's own messenger so the service can send progress and state
		// changes back to this activity.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
		
	}
	
	public boolean GetPreference(String key)
	{
		// Reads this activity's private preferences and returns true for any key that was never
		// set.
		SharedPreferences sharedPref = getPreferences( Context.MODE_PRIVATE );
		boolean defaultValue = true;
		return sharedPref.getBoolean( key, defaultValue );
	}
	
	public void SetPreference(String key, boolean value)
	{
		SharedPreferences sharedPref = getPreferences( Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean( key, value );
		// commit writes synchronously, so the value is stored when this method returns.
		editor.commit();
	}
}
