/*
 * Forwards the sound-switch check to Sound, which reads AppConfig.soundEnabled.
 */
package com.common.tools;

public class DeviceUtil
{
    public static boolean isSoundEnabled()
    {
        return Sound.isEnabled();
    }
}
