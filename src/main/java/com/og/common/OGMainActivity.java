package com.og.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's main activity: loads the native engine and gives it an OGMainLayout to draw in.
 */
public class OGMainActivity extends Activity
{
	/**
	 * Runs once when the class loads, so the native library is in place before onCreate builds the
	 * layout.
	 */
	static
	{
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(new OGMainLayout(this));
	}
}
