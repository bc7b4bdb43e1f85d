// Stand-in for the outside class com.ibm.security.x509.AlgorithmId, which can't be had here:
// only the two members that Cipher calls, handing on to the JDK's sun.security.x509.AlgorithmId.
package com.ibm.security.x509;

import java.security.NoSuchAlgorithmException;

public class AlgorithmId {
    private final sun.security.x509.AlgorithmId id;

    private AlgorithmId(sun.security.x509.AlgorithmId id) {
        this.id = id;
    }

    public static AlgorithmId get(String algorithm) throws NoSuchAlgorithmException {
        return new AlgorithmId(sun.security.x509.AlgorithmId.get(algorithm));
    }

    public String getName() {
        return id.getName();
    }
}
