// Stand-in for Meta Audience Network (third party, not served here): an ad.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
