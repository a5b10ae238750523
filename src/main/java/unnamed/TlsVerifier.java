/*
 * Adds, to the platform HostnameVerifier contract, a check that takes a hostname and two string
 * arrays.
 */
package unnamed;

import javax.net.ssl.HostnameVerifier;

public interface TlsVerifier extends HostnameVerifier {
   void verifyChain(String hostname, String[] primary, String[] secondary);
}
