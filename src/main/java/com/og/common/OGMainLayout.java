/*
 * RelativeLayout that calls a native hook after each layout pass, so native code can react to
 * changed view positions.
 */
package com.og.common;

import android.content.Context;
import android.widget.RelativeLayout;

final class OGMainLayout extends RelativeLayout
{
	public OGMainLayout(Context context)
	{
		super(context);
	}
	
    @Override
    public void onLayout(boolean changed, int l , int t, int r, int b)  
    {    
        // Children are positioned first, so the native hook sees final bounds.
        super.onLayout(changed, l, t, r, b);
        onKeyboardPositionChanged();  
    }
    
    public static native void onKeyboardPositionChanged();
}
