/*
 * Stand-in for the maker's crypto library (com.esri.secure.crypto), which no registry
 * serves: written from its callers (com.esri.arcgis.discovery.security.CryptoManager).
 */
package com.esri.secure.crypto;

/** Entry point of the crypto library: hands out symmetric ciphers. */
public final class CryptoToolkit {
    private static final CryptoToolkit INSTANCE = new CryptoToolkit();

    private CryptoToolkit() {
    }

    public static CryptoToolkit getInstance() {
        return INSTANCE;
    }

    /**
     * A symmetric cipher for the algorithm; AES when no algorithm is named.
     *
     * @param algorithm the algorithm's name, such as "AES"
     * @param provider the JCA provider's name; the default provider when empty
     */
    public SymmetricCrypto getSymmetricCrypto(String algorithm, String provider) {
        return new SymmetricCrypto(algorithm == null || algorithm.isEmpty() ? "AES" : algorithm,
                provider == null || provider.isEmpty() ? null : provider);
    }
}
