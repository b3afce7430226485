package org.libsdl.app;

import android.app.Activity;

/**
 * Stand-in for SDL's Java activity, which no package registry serves. MainActivity uses only
 * Activity's own lifecycle members through it, so this is a plain Activity.
 */
public class SDLActivity extends Activity
{
}
