/*
 * Checks Security.verifyPurchase against a key pair made fresh before each test: the setup signs
 * one fixed purchase JSON, and the tests verify that signature once over the unchanged data and
 * once over altered data.
 */
package tc.engsoft.bibleverses.billing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The purchase check BillingManager relies on: a purchase signed with SHA1withRSA under
 * the app's key passes, a purchase whose data was changed after signing does not.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * These exact characters, as UTF-8 bytes, are what gets signed, so the check passes only on an
     * identical string.
     */
    private static final String PURCHASE = "{\"productId\":\"tab1\",\"purchaseToken\":\"token\",\"purchaseState\":1}";

    private String publicKey;
    private String signature;

    @Before
    public void sign() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(PURCHASE.getBytes(StandardCharsets.UTF_8));
        // The public key goes in as Base64 of its X.509 encoding and the signature as Base64 of
        // the raw bytes.
        publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        signature = Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void aSignedPurchaseIsVerified() throws Exception {
        assertTrue(Security.verifyPurchase(publicKey, PURCHASE, signature));
    }

    @Test
    public void aTamperedPurchaseIsNot() throws Exception {
        // Swapping tab1 for tab2 changes one character, so the unchanged signature no longer
        // matches the data.
        assertFalse(Security.verifyPurchase(publicKey, PURCHASE.replace("tab1", "tab2"), signature));
    }
}
