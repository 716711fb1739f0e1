/*
 * Keeps a social network's id, fixed once built, with an enabled flag that starts false unless a
 * constructor sets it; each setEnabled call logs the new state under the runtime class name.
 */
package com.app.LiveGPSTracker.app.socials.linkclasses;

import com.lib.logger.Logger;

public class Social {
    protected final int socialId;
    protected boolean enabled = false;

    public Social(int socialId) {
        this.socialId = socialId;
    }
    public Social(int socialId, boolean enabled) {
        this.socialId = socialId;
        this.enabled = enabled;
    }

    public void setEnabled(boolean state) {
        Logger.v(getClass().getName(), "Set enabled state to " + state, false);
        enabled = state;
    }

    public int getSocialId() {
        return socialId;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
