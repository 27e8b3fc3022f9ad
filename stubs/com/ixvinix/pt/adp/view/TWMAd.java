// Stand-in for the TWM (ixvinix) ad SDK's TWMAd, written for this project; no ads are served.
package com.ixvinix.pt.adp.view;

public interface TWMAd {
}
