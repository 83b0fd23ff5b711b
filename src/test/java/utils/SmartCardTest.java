/*
 * Checks that each failed step of SmartCard.open returns its own MESSAGE, by changing one system
 * or security property at a time.
 */
package utils;

import static org.junit.Assert.assertEquals;

import java.security.Security;

import org.junit.Test;

public class SmartCardTest {
	private static MESSAGE openWith(String property, String value) {
		// The old value is put back because open reads both properties on every call; if the old
		// value were null, setProperty would throw.
		String old = System.setProperty(property, value);
		MESSAGE message = new SmartCard().open("1234");
		System.setProperty(property, old);
		return message;
	}

	@Test
	public void eachFailedStepGivesItsMessage() {
		assertEquals(MESSAGE.CERTERROR_PINCODE_ERROR, new SmartCard().open("0000"));
		assertEquals(MESSAGE.CERTERROR_READER_NOT_EXIST, openWith("xca.library", "/no/such/pkcs11.so"));
		// A CA file whose key did not sign the card's certificate makes the verify step fail.
		assertEquals(MESSAGE.CERTERROR_NOT_XCA, openWith("xca.cacert", "target/card/user.crt"));
		// An OCSP responder address that cannot be reached makes path validation fail.
		Security.setProperty("ocsp.responderURL", "http://127.0.0.1:1");
		assertEquals(MESSAGE.CERTERROR_OCSP_VERIFY_FAILED, new SmartCard().open("1234"));
		//無法移除, 改回OCSP替身
		Security.setProperty("ocsp.responderURL", "http://127.0.0.1:8888");
	}
}
