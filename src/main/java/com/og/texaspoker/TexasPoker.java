/*
 * Adds nothing; all activity behaviour comes from the inherited OGMainActivity.
 */
package com.og.texaspoker;

import com.og.common.OGMainActivity;

public class TexasPoker extends OGMainActivity
{   
}
