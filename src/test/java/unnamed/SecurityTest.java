/*
 * Checks Security.verifyPurchase against a freshly generated RSA key pair. A SHA1withRSA signature
 * over purchase JSON, with key and signature both Base64-encoded, must verify only for the same
 * data under the matching public key. An empty signature gives false, and the placeholder key
 * string makes the call throw IOException.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void verifiesSha1WithRsaSignatures() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // getEncoded gives the X.509 form of the public key, and the standard Base64 alphabet is
        // used.
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String data = "{\"productIds\":[\"removeads_1_month\"],\"purchaseState\":1,\"purchaseToken\":\"tok\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Changing one word of the data leaves a signature that no longer matches.
        assertFalse("other data", Security.verifyPurchase(key, data.replace("month", "year"), signature));
        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        // Same data and signature, but the public key comes from a second generated pair.
        assertFalse("other key", Security.verifyPurchase(otherKey, data, signature));
        assertFalse("empty signature", Security.verifyPurchase(key, data, ""));
        assertThrows(IOException.class, () -> Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", data, signature));
    }
}
