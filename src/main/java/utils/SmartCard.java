/*
 * Opens a PKCS#11 token through SunPKCS11 and checks its certificate, returning a MESSAGE for the
 * first step that fails: loading the library, getting the keystore, logging in with the PIN,
 * checking the signature against the CA file, then OCSP revocation. The library path comes from
 * the xca.library property and the CA file from xca.cacert. The getters are meaningful only after
 * open returns CERT_CHECK_SUCCESS.
 */
package utils;

import java.io.FileInputStream;
import java.security.*;
import java.security.cert.*;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * XCA卡片(組織憑證)
 */
public class SmartCard {
	private static final Logger logger = Logger.getLogger(SmartCard.class);
	private Provider provider;
	private X509Certificate cert;
	private PrivateKey key;

	public MESSAGE open(String pincode) {
		KeyStore ks;
		try {
			// A configure argument starting with "--" is read as inline config text, so each call
			// builds a new provider from a name line and the xca.library path.
			provider = Security.getProvider("SunPKCS11").configure("--name=XCA\nlibrary=" + System.getProperty("xca.library"));
		} catch (ProviderException e) {
			return MESSAGE.CERTERROR_READER_NOT_EXIST;
		}
		try {
			ks = KeyStore.getInstance("PKCS11", provider);
		} catch (KeyStoreException e) {
			return MESSAGE.CERTERROR_CARD_NOT_EXIST;
		}
		try {
			//先登出, 才會再檢查PIN碼
			((AuthProvider) provider).logout();
			// A null stream with the PIN logs into the token; any failure here, not only a wrong
			// PIN, is reported as CERTERROR_PINCODE_ERROR.
			ks.load(null, pincode.toCharArray());
		} catch (Exception e) {
			return MESSAGE.CERTERROR_PINCODE_ERROR;
		}
		try {
			// Only the first alias that holds a key is used; if there is none, cert stays null,
			// verify throws NullPointerException, and the outer catch returns CERTERROR_EXCEPTION.
			for (String alias : Collections.list(ks.aliases())) {
				if (ks.isKeyEntry(alias)) {
					cert = (X509Certificate) ks.getCertificate(alias);
					key = (PrivateKey) ks.getKey(alias, null);
					break;
				}
			}
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate ca;
			try (FileInputStream in = new FileInputStream(System.getProperty("xca.cacert"))) {
				ca = (X509Certificate) cf.generateCertificate(in);
			}
			try {
				cert.verify(ca.getPublicKey());
			} catch (GeneralSecurityException e) {
				return MESSAGE.CERTERROR_NOT_XCA;
			}
			//OCSP檢查是否廢止
			Security.setProperty("ocsp.enable", "true");
			try {
				// The path holds only the card certificate, with the CA as trust anchor;
				// PKIXParameters has revocation checking on by default, so with ocsp.enable set
				// the validator asks an OCSP responder.
				CertPathValidator.getInstance("PKIX").validate(cf.generateCertPath(Collections.singletonList(cert)), new PKIXParameters(Collections.singleton(new TrustAnchor(ca, null))));
			} catch (CertPathValidatorException e) {
				return MESSAGE.CERTERROR_OCSP_VERIFY_FAILED;
			}
			return MESSAGE.CERT_CHECK_SUCCESS;
		} catch (Exception e) {
			logger.error("讀取卡片發生錯誤", e);
			return MESSAGE.CERTERROR_EXCEPTION;
		}
	}

	public Provider getProvider() {
		return provider;
	}

	public X509Certificate getCert() {
		return cert;
	}

	public PrivateKey getKey() {
		return key;
	}
}
