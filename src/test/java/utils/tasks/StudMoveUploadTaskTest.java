/*
 * Runs StudMoveUploadTask synchronously through call, against a local SchoolServer on port 18081
 * that accepts session sid. It covers a valid upload, a session the server rejects and a wrong
 * PIN.
 */
package utils.tasks;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.SchoolServer;
import utils.MESSAGE;

public class StudMoveUploadTaskTest {
	@BeforeClass
	public static void startServer() throws Exception {
		SchoolServer.main(new String[] {"18081", "sid"});
	}

	private static MESSAGE upload(String sessionid, String pin) throws Exception {
		return new StudMoveUploadTask("http://127.0.0.1:18081/", sessionid, "test", "1151", "127.0.0.1", "U1", pin).call();
	}

	@Test
	public void signedUploadIsAccepted() throws Exception {
		assertEquals(MESSAGE.STUDMOVE_UPLOAD_COMPLETED, upload("sid", "1234"));
		// A session the server does not know is expected to give the API error, not a card error.
		assertEquals(MESSAGE.STUDMOVE_UPLOAD_API_ERROR, upload("other", "1234"));
		assertEquals(MESSAGE.CERTERROR_PINCODE_ERROR, upload("sid", "0000"));
	}
}
