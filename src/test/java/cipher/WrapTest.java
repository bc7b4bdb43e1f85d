/*
 * Checks key wrapping: an AESWrap cipher unwraps exactly the key bytes it wrapped. A cipher in
 * encrypt mode refuses both wrap and unwrap, and unwrap refuses an unknown key-type code.
 */
package cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.InvalidParameterException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class WrapTest extends OnPatchedCipher {

    private static final SecretKeySpec KEK = new SecretKeySpec(new byte[16], "AES");
    private static final SecretKeySpec KEY = new SecretKeySpec("a key to wrap 16".getBytes(), "AES");

    @Test
    void unwrapsTheKeyItWrapped() throws Exception {
        Cipher cipher = Cipher.getInstance("AESWrap");
        cipher.init(Cipher.WRAP_MODE, KEK);
        byte[] wrapped = cipher.wrap(KEY);
        // Unwrapping needs the cipher re-initialised in UNWRAP_MODE with the same key-encrypting
        // key that wrapped the key.
        cipher.init(Cipher.UNWRAP_MODE, KEK);
        // SECRET_KEY tells unwrap to rebuild the bytes as a secret key for the algorithm named.
        Key unwrapped = cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
        assertArrayEquals(KEY.getEncoded(), unwrapped.getEncoded());
    }

    @Test
    void refusesTheWrongModeOrKeyType() throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, KEK);
        // Wrap and unwrap are refused in ENCRYPT_MODE, as state errors rather than argument
        // errors.
        assertThrows(IllegalStateException.class, () -> cipher.wrap(KEY));
        assertThrows(IllegalStateException.class, () -> cipher.unwrap(new byte[16], "AES", Cipher.SECRET_KEY));
        cipher.init(Cipher.UNWRAP_MODE, KEK);
        // The key-type codes are 1 to 3 (public, private, secret), so 0 names no key type.
        assertThrows(InvalidParameterException.class, () -> cipher.unwrap(new byte[16], "AES", 0));
    }
}
