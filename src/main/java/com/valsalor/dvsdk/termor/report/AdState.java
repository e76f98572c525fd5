/*
 * Lists the ad playback states, and fromIndex maps 0 to 3 onto them in declaration order while
 * sending any other index to adStoppedDef.
 */
package com.valsalor.dvsdk.termor.report;

public enum AdState
{
    adLoadedDef,
    adStartedDef,
    adStoppedDef,
    adPausedDef;

    public static AdState fromIndex(int i)
    {
        switch (i)
        {
            case 0:
                return AdState.adLoadedDef;
            case 1:
                return AdState.adStartedDef;
            case 2:
                return AdState.adStoppedDef;
            case 3:
                return AdState.adPausedDef;
        }

        return AdState.adStoppedDef;
    }
}
