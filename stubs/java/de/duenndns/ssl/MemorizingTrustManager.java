// Stand-in for MemorizingTrustManager, which no registry serves: trusts what the system trusts and asks no user.
package de.duenndns.ssl;

import android.app.Activity;
import android.content.Context;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MemorizingTrustManager implements X509TrustManager {
	private final X509TrustManager system;
	private Activity displayActivity;

	public MemorizingTrustManager(Context context) {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			system = (X509TrustManager) tmf.getTrustManagers()[0];
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only kept; the library's class shows its certificate prompt over this activity, which this
	 * stub never does.
	 */
	public void bindDisplayActivity(Activity activity) {
		displayActivity = activity;
	}

	public void unbindDisplayActivity(Activity activity) {
		if (displayActivity == activity) {
			displayActivity = null;
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		system.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		system.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return system.getAcceptedIssuers();
	}
}
