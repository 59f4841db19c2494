package com.telrifen.android.db;

/**
 * A page of rows; InviteAct keeps one but pages through its own counters.
 */
public class Page {
}
