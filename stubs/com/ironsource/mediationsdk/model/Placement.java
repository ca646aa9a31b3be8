// Stand-in for the ironSource SDK (third party, not served here): a rewarded placement.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Placement{" + name + "}";
    }
}
