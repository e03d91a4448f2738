/*
 * Static helpers only: buildSignature, with its alias signature, derives the name from a URL, and
 * buildAuthHeader, with its alias sign, turns a client id and that name into the header value.
 * Each alias forwards to its build method, so both give the same result.
 */
package evratix.android.module.wordchallenge.badge;

import evratix.android.wordchallenge.utility.SecurityHelper;

/**
 * Signs the quiz service calls: the signature is the service's method name (the last part of the
 * URL), and the Auth header is the HMAC that SecurityHelper makes of the client id and that name.
 */
public class RequestSigner {

	public static String buildSignature(String url) {
		return SecurityHelper.getMethodNameFromUrl(url);
	}

	public static String signature(String url) {
		return buildSignature(url);
	}

	/**
	 * A missing signature gives an empty header.
	 */
	public static String buildAuthHeader(String clientId, String signature) {
		String header = SecurityHelper.GenerateSigature(clientId, signature);
		// A null from SecurityHelper becomes "", and surrounding whitespace is trimmed.
		return header == null ? "" : header.trim();
	}

	public static String sign(String clientId, String signature) {
		return buildAuthHeader(clientId, signature);
	}
}
