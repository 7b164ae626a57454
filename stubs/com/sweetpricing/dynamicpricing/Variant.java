// Stand-in for the Sweet Pricing SDK's price variant: the variant of one placement for one key.
package com.sweetpricing.dynamicpricing;

public class Variant {
    final String key;
    final int placementHash;

    Variant(String key, int placementHash) {
        this.key = key;
        this.placementHash = placementHash;
    }

    @Override
    public String toString() {
        return "Variant{key=" + key + ", placement=" + placementHash + "}";
    }
}
