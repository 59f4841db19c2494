/*
 * Holds int resource identifiers for four slide-in and slide-out animations, used by name in code.
 */
package com.telrifen.android;

public final class anim
{
    public static final int wyx_slide_left_in = 0x7f040000;
    public static final int wyx_slide_left_out = 0x7f040001;
    public static final int wyx_slide_right_in = 0x7f040002;
    public static final int wyx_slide_right_out = 0x7f040003;
}
