/*
 * Runs the shared main activity with an AdMob banner beside the GLES2 view. It supplies the layout
 * and view ids that the base MainActivity asks for, and reports itself as the free version. In
 * onCreate it builds a banner ad request and loads it. The banner is paused, resumed and destroyed
 * along with the activity, and its height and background color are exposed to the base class.
 */
package com.eldeto.ccr.android.admob;

import android.graphics.Color;
import android.os.Bundle;

import com.eldeto.ccr.common.GLES2SurfaceView;
import com.eldeto.ccr.common.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GoogleAdMobMainActivity extends MainActivity
{
	/**
	 * Set in onCreate after the base class has set up the layout; the null checks below cover
	 * calls made before that.
	 */
	private AdView mAdView;

	// returns the GLES2SurfaceView (R.id.GLES2_OUTPUT) of this activity's layout.
	@Override
	public GLES2SurfaceView GetGLES2SurfaceView()
	{
		return (GLES2SurfaceView)findViewById( R.id.GLES2_OUTPUT );
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// [Google AdMob setup]
		mAdView = (AdView)findViewById( R.id.ad_view );
		// Devices listed here receive test ads instead of live ones.
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice( "B3EEABB8EE11C2BE770B684D95219ECB" )
			.addTestDevice( "F1055AC68B7902F727C595889B7E22C9" )
			.addTestDevice( "19B12CF19B6EDC9672BBB078F2D7E60E" )
			.addTestDevice( "C946BA66E44576DE1F898FDC7DBA8E26" )
			.addTestDevice( "A113490AF5F8F28DEA99BEB76BA2410C" )
			.addTestDevice( "5214431EC2041FE3C5527497DFFF2C0D" )
			.addTestDevice( "57CE37B4556289857FC8A203C1A876CE" )
			.build();

		mAdView.loadAd( adRequest );
	}

	// sets the ad-banner's background color from RGBA components in the 0..1 range.
	@Override
	public void set_ad_banner_background_color_instance(float r, float g, float b, float a)
	{
		AdView adView = (AdView)this.findViewById(R.id.ad_view);
		if(adView != null)
		{
			// Each 0..1 component is scaled to 0..255 and truncated, e.g. a=0.5 gives (int)127.5 =
			// 127; Color.argb takes alpha first.
			adView.setBackgroundColor(Color.argb((int)(a*255.0f), (int)(r*255.0f), (int)(g*255.0f), (int)(b*255.0f)));
		}
	}

	// returns the ad-banner's layout height.
	@Override
	public int   GetAdBannerHeight()
	{
		if(mAdView != null)
			return mAdView.getHeight();
		else
			return 0;
	}

	@Override
	public boolean IsAppFreeVersion()
	{
		return true;
	}

	@Override
	public void onPause()
	{
		// The banner is paused before the base class pauses, and in onResume it is resumed only
		// after the base class resumes.
		if(mAdView != null)
			mAdView.pause();

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if(mAdView != null)
			mAdView.resume();
	}

	@Override
	public void onDestroy()
	{
		if(mAdView != null)
			mAdView.destroy();

		super.onDestroy();
	}

	// id of the main layout view.
	@Override
	public int GetMainLayoutViewID()
	{
		return R.id.main_layout;
	}

	// id of the main layout resource.
	@Override
	public int GetMainLayoutID()
	{
		return R.layout.admob_main;
	}
}
