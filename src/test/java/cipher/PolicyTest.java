/*
 * Under the default policy, Cipher reports no AES key-length cap, which it signals as
 * Integer.MAX_VALUE.
 */
package cipher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

class PolicyTest extends OnPatchedCipher {

    @Test
    void defaultPolicyAllowsAnyKeyLength() throws Exception {
        assertEquals(Integer.MAX_VALUE, Cipher.getMaxAllowedKeyLength("AES"));
    }
}
