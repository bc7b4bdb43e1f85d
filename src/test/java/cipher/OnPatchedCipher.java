package cipher;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeAll;

/** Every test class extends this: its tests fail, whole, unless they run on the Cipher built here. */
abstract class OnPatchedCipher {

    @BeforeAll
    static void runsOnTheCipherBuiltHere() throws NoSuchFieldException {
        Cipher.class.getDeclaredField("STRINGS");
    }
}
