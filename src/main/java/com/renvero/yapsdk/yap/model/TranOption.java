package com.renvero.yapsdk.yap.model;

/** The ways to pay, each with its display name. */
public enum TranOption {
    /**
     * Constant names go into parcels through name(). NULL has an empty display name, and the
     * option list skips it.
     */
    NULL(""),
    UPI("UPI"),
    NB("Net Banking"),
    WALTS("Wallet"),
    SimpleTran("Pay"),
    CARD("Card");

    private final String name;

    TranOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
