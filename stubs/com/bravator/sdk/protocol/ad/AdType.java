// Stand-in for the ad SDK: what an AdInfo's data holds.
package com.bravator.sdk.protocol.ad;

public enum AdType {
    enum_AD_IMAGE, enum_AD_RESOURCE, enum_AD_RESOURCE_HTTP
}
