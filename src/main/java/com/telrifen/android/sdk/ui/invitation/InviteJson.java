package com.telrifen.android.sdk.ui.invitation;

import java.util.List;

/**
 * The friends answer of the server.
 */
public class InviteJson {

    /**
     * Filled from a bare array body, which Response wraps as {"data": ...}.
     */
    private List<Invite> data;

    public List<Invite> getData() {
        return data;
    }

    public void setData(List<Invite> data) {
        this.data = data;
    }
}
