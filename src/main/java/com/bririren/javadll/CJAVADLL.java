/*
 * Schedules a file replacement through JNA's binding to the Windows kernel.
 */
package com.bririren.javadll;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinDef;

public class CJAVADLL {

    /**
     * Windows only: sFileFrom replaces sFileTo at the next reboot.
     */
    public boolean fFileRebootCopy(String sFileFrom, String sFileTo) {
        // True only means the pending move was recorded; no file changes until restart.
        return Kernel32.INSTANCE.MoveFileEx(sFileFrom, sFileTo,
            new WinDef.DWORD(WinBase.MOVEFILE_REPLACE_EXISTING | WinBase.MOVEFILE_DELAY_UNTIL_REBOOT));
    }
}
