/*
 * Maps the mode code in the "mod" key of the bootstrap answer to a client mode. toString gives the
 * code back, so AgencyMode prints as "2", while name() still gives "AgencyMode".
 */
package com.valsalor.dvsdk.termor.response;

public enum ClientMode {
    PublisherMode("1"), AgencyMode("2"), AdvertiserMode("3");

    private final String value;

    ClientMode(String value) {
        this.value = value;
    }

    public static ClientMode fromValue(String text) {
        if (text != null) {
            for (ClientMode c : ClientMode.values()) {
                if (text.equalsIgnoreCase(c.value)) {
                    return c;
                }
            }
        }
        // Null or an unknown code such as "4" gives null, which BootstrapResponse then stores as
        // its mode.
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
