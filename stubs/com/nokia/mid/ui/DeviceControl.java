// Stand-in for Nokia UI API com.nokia.mid.ui.DeviceControl: backlight control, a no-op here.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
