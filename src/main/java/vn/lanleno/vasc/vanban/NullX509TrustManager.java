/*
 * Hands every certificate check to the platform's default X509 trust manager, which platform()
 * builds afresh from TrustManagerFactory on each call instead of keeping one.
 */
package vn.lanleno.vasc.vanban;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates as the platform does, with its default trust manager; installed for the
 * signing service's https call.
 */
public class NullX509TrustManager implements X509TrustManager {

    /** The platform's default trust manager. */
    private static X509TrustManager platform() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default certificate store.
            factory.init((KeyStore) null);
            // Takes the first manager that the default algorithm yields and casts it to
            // X509TrustManager.
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            // Setup failures are rethrown as CertificateException, the one checked exception the
            // check methods may throw.
            throw new CertificateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platform().getAcceptedIssuers();
        } catch (CertificateException e) {
            // getAcceptedIssuers cannot throw, so a setup failure yields an empty array.
            return new X509Certificate[0];
        }
    }
}
