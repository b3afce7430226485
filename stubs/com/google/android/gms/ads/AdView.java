package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's banner view: the ad service is not rebuilt here. It is a plain
 * View that a layout inflates; it makes no network call and shows no ad content. Each call it
 * gets is kept in calls, in order.
 */
public class AdView extends View
{
	public final List<String> calls = new ArrayList<String>();

	public AdView(Context context)
	{
		super(context);
	}

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest)
	{
		calls.add("loadAd");
	}

	public void pause()
	{
		calls.add("pause");
	}

	public void resume()
	{
		calls.add("resume");
	}

	public void destroy()
	{
		calls.add("destroy");
	}
}
