/* Stand-in for the Siemens phone API (com.siemens.mp), which no registry serves: the backlight of a
 * phone, a device that is not here, so switching it does nothing. */
package com.siemens.mp.game;

public class Light {
    public static void setLightOn() {
    }
}
