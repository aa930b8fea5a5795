/*
 * Holds a bitmask of ad networks as one package-visible int; DEBUG's 0xFFFF has all sixteen low
 * bits set.
 */
package app.core;

/**
 * The ad networks a slot may use, as the bits of the number its custom control value gives.
 */
public class AdNetwork {
    /**
     * Every network, for slots in debug mode.
     */
    public static final AdNetwork DEBUG = new AdNetwork(0xFFFF);

    final int network;

    public AdNetwork(int network) {
        this.network = network;
    }
}
