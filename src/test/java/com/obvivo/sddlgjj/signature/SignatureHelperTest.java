/*
 * Checks that SignatureHelper turns the package's signatures into 64 lowercase hex characters,
 * gives null when there are none, gives the same text for equal bytes and different text for a
 * different certificate. Real certificates come from keystores on the machine running the test.
 */
package com.obvivo.sddlgjj.signature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import java.io.File;
import java.security.KeyStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureHelperTest {

    /** The first certificate in a keystore this machine has (made by keytool, or the JDK's). */
    static byte[] certificate(String file, String password) throws Exception {
        // KeyStore.getInstance(File, char[]) works out the store type itself; a missing property
        // or password throws, so the trust store properties must be set.
        KeyStore store = KeyStore.getInstance(new File(file), password.toCharArray());
        return store.getCertificate(store.aliases().nextElement()).getEncoded();
    }

    @Test
    public void sameCertificateSameTextNoneNull() throws Exception {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Without signatures the helper must give null.
        info.signatures = null;
        assertNull(SignatureHelper.getAppSignature());
        byte[] ours = certificate(System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"));
        info.signatures = new Signature[] {new Signature(ours)};
        String text = SignatureHelper.getAppSignature();
        assertTrue(text.matches("[0-9a-f]{64}"));
        // A cloned array with equal bytes gives the same text, so the result depends only on
        // content.
        info.signatures = new Signature[] {new Signature(ours.clone())};
        assertEquals(text, SignatureHelper.getAppSignature());
        // The JDK's own CA store, opened with its usual password, supplies a different
        // certificate, which must give different text.
        info.signatures = new Signature[] {new Signature(certificate(System.getProperty("java.home") + "/lib/security/cacerts", "changeit"))};
        assertNotEquals(text, SignatureHelper.getAppSignature());
    }
}
