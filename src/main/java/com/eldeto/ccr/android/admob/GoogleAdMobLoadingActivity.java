/*
 * Launch step for the AdMob build: when the shared loading flow calls startupApp, it starts
 * GoogleAdMobMainActivity with request code 0.
 */
package com.eldeto.ccr.android.admob;

import android.content.Intent;
import android.os.Bundle;

import com.eldeto.ccr.common.LoadingActivity;

public class GoogleAdMobLoadingActivity extends LoadingActivity
{
	@Override
	public void startupApp()
	{
		startActivityForResult(new Intent(this, GoogleAdMobMainActivity.class), 0);
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
	}
}
