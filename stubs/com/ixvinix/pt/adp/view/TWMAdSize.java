// Stand-in for the TWM (ixvinix) ad SDK's TWMAdSize, written for this project; no ads are served.
package com.ixvinix.pt.adp.view;

public enum TWMAdSize {
    BANNER, IAB_BANNER, IAB_MRECT, IAB_LEADERBOARD
}
