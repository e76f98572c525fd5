/*
 * Wraps one AdView for banner ads. The view is attached through setAdView or the public
 * constructor, and either one also registers a listener that prints a line when an ad loads.
 * showAd makes the view visible and requests an ad, and hideAd removes the view from layout. The
 * lifecycle methods forward pause, resume and destroy to the view, and every method that uses the
 * view does nothing until one is attached.
 */
package com.elrilio.util;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class IBannerAd {
	private AdView mAdView;
	private AdListener mAdListener = new AdListener(){ 
		@Override 
		public void onAdLoaded() { 
			super.onAdLoaded(); 
			System.out.println("*******加载完成*******"); 
		}
	};
	static IBannerAd mIBannerAd;


	private IBannerAd(){


	}
	/**
	 * 设置广告view
	 * @param adView
	 */
	public void setAdView(AdView adView){
		mAdView = adView;
		mAdView.setAdListener(mAdListener);		//设置广告监听
	}

	public static IBannerAd getIns(){
		if(null==mIBannerAd){
			mIBannerAd = new IBannerAd();
		}
		return mIBannerAd;
	}
	public IBannerAd(AdView adView){
		mAdView = adView;
		mAdView.setAdListener(mAdListener);		//设置广告监听
	}
	public void onPause(){
		if(null!=this.mAdView){
			this.mAdView.pause();
		}
	}
	public void onResume(){
		if(null!=this.mAdView){
			this.mAdView.resume();
		}
	}
	public void onDestroy(){
		if(null!=this.mAdView){
			this.mAdView.destroy();
		}
	}
	
	public void showAd(){
		if(null!=this.mAdView) {
			if (this.mAdView.getVisibility() != View.VISIBLE) {
				this.mAdView.setVisibility(View.VISIBLE);
			}
			// Each call builds and loads a new request, so calling showAd again reloads the banner
			// rather than only making it visible.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.build();
			this.mAdView.loadAd(adRequest);
		}
	}
	
	public void hideAd(){
		if((null!=this.mAdView) && this.mAdView.getVisibility() == View.VISIBLE){
			this.mAdView.setVisibility(View.GONE);
		}
	}
}
