/*
 * Drives one in-app product purchase through BillingProcessor and reacts to its callbacks. The
 * constructor creates and initializes the processor with this object as handler.
 * onBillingInitialized marks it ready and, when enabled, reconciles the store's ownership with the
 * saved pro state. upgrade starts a purchase only once ready. Purchases and the already-owned
 * error update state through the overridable hooks getSavedProState and updateProState, then
 * recreate the activity.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.privenex.taflib.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class UpgraderBase implements  BillingProcessor.IBillingHandler  {
	static String TAG = UpgraderBase.class.getSimpleName();
	Context mContext;
	BillingProcessor mBilling;
	boolean mInitialized = false;
	boolean mPurchaseStarted = false;
	boolean mEnabled = true;
	String mProductId;
	/**
	 * The activity is held weakly so it is not kept alive; every use checks for null and skips the
	 * alert or restart.
	 */
	WeakReference<Activity> mActivityPtr;
	
	public UpgraderBase(Activity activity, String key, String productId){	
		mActivityPtr  = new WeakReference<Activity>(activity);
		// The application context outlives the activity, so it serves the resource strings and the
		// service check.
		mContext = activity.getApplicationContext();
		mProductId = productId;
		mBilling = new BillingProcessor(activity, key, this);
		mBilling.initialize();
	}
	
	/**
	 * The base returns false, so without an override any owned product looks like a change of
	 * state at initialization.
	 */
	protected boolean getSavedProState() {
		return false;
	}
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mBilling.handleActivityResult(requestCode, resultCode, data);
	}
	
	boolean isProductOwned(String productId) {
		boolean out = false;
		if(isReady()){
			List<String> listedProducts = mBilling.listOwnedProducts();
			if(listedProducts != null && listedProducts.contains(productId))
				out = true;
		}
		return out;
	}
	public boolean isReady() {
		// Both flags are needed. mInitialized is set by the callback and cleared by release, while
		// the processor reports its own state.
		return mInitialized && mBilling.isInitialized();
	}
	@Override
	public void onBillingError(int error, Throwable extra) {
		LogHelper.log(TAG, "onBillingError "+error);
		// 7: item already owned
		if (error == 7) {
			// Refreshes the owned list so that isPurchased sees the product the store says is
			// already owned.
			mBilling.loadOwnedPurchasesFromGoogle();
			if (mBilling.isPurchased(mProductId)) {
				updateProState(true);
				alertAndRestart(R.string.pro_upgradeAgainMessage);
			}
		}
	}
	
	@Override
	public void onBillingInitialized() {
		LogHelper.log(TAG, "onBillingInitialized ");
		mInitialized = true;
		if(mEnabled){
			if(mBilling.loadOwnedPurchasesFromGoogle()){
				LogHelper.log(TAG, "loadOwnedPurchasesFromGoogle success ");
				boolean isPro = mBilling.isPurchased(mProductId);
				// Acts only on disagreement. For example, saved false and purchased true updates
				// to true and restarts, while matching values do nothing.
				if(isPro != getSavedProState()){
					updateProState(isPro);
					restartActivity();
				}
			} else {
				LogHelper.log(TAG, "loadOwnedPurchasesFromGoogle failure ");
			}
		}
	}
	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		LogHelper.log(TAG, "onProductPurchased "+productId);
		
		if(mProductId.equals(productId) && !getSavedProState()) {
			updateProState(true);
			alertAndRestart(R.string.pro_upgradeMessage);
		}
		
		// Cleared for any product id, even when the purchase was for another product or the state
		// was already pro.
		mPurchaseStarted = false;
	}
	@Override
	public void onPurchaseHistoryRestored() {
		LogHelper.log(TAG, "onPurchaseHistoryRestored ");
	}
	
	public void release() {
		mBilling.release();
		mInitialized = false;
	}
	
	protected void restartActivity() {
		Activity activity = mActivityPtr.get();
		if(activity != null) activity.recreate();
	}
	public void setEnabled(boolean flag) {
		mEnabled = flag;
	}
	protected void updateProState(boolean isPro) {
		
	}
	
	public void upgrade() {
		if(mEnabled){
			if(!BillingProcessor.isIabServiceAvailable(mContext)) {
				alert(R.string.pro_appstoreNeededMessage);
				return;
			}
			if (isReady()) {
				Activity activity = mActivityPtr.get();
				// The flag is set only when an activity is still present and purchase reports that
				// the flow was launched.
				if(activity != null && mBilling.purchase(activity, mProductId)){
					mPurchaseStarted = true;
				}
			}
		}
	}
	private void alert(int resId) {
		Activity activity = mActivityPtr.get();
		if(activity != null){
			MsgHelper.alert(activity, ResHelper.getResString(mContext, resId));
		}
	}
	private void alert(int resId, int errCode) {
		Activity activity = mActivityPtr.get();
		if(activity != null){
			MsgHelper.alert(activity, ResHelper.getResString(mContext, resId)+" ["+errCode+"]");
		}
	}
	private void alertAndRestart(int resId) {
		Activity activity = mActivityPtr.get();
		if(activity != null){
			MsgHelper.alert(activity, ResHelper.getResString(mContext, resId), new Runnable() {
				@Override
				public void run() {
					restartActivity();
				}
			});
		}
	}
}
