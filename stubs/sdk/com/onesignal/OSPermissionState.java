/*
 * Stand-in for the OneSignal push SDK (v3 API), which is not served here: only the members the app calls.
 */
package com.onesignal;

public class OSPermissionState {
    private final boolean enabled;

    OSPermissionState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
