package vn.lanleno.vasc.vanban;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks host names as the platform does, with the default verifier HttpsURLConnection had when
 * this class was loaded; installed with NullX509TrustManager for the signing service.
 */
public class NullHostNameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM.verify(hostname, session);
    }
}
