/*
 * Drives the XCA login and certificate-upload windows through their FXML. It uses the card whose
 * serial is read from target/card/serial and a local SchoolServer on port 18080 that accepts
 * session sid. fire types a PIN, presses the window's button and reads the result label right
 * away, which works because both controllers finish their work inside the button handler.
 */
package controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.FXSmartCardVerify;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.*;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.SchoolServer;

public class WindowsTest {
	private static String serial;

	@BeforeClass
	public static void startup() throws Exception {
		// Starts the JavaFX toolkit once for the class; calling startup again in the same JVM
		// throws IllegalStateException.
		Platform.startup(() -> {});
		serial = Files.readString(Paths.get("target/card/serial")).trim();
		SchoolServer.main(new String[] {"18080", "sid"});
	}

	private static String fire(FXMLLoader loader, String pin) {
		Parent root = loader.getRoot();
		((PasswordField) root.lookup("#pincode")).setText(pin);
		((Button) root.lookup(".button")).fire();
		return ((Label) root.lookup("#result")).getText();
	}

	@Test
	public void xcaLoginTellsThePage() throws Exception {
		new FXSmartCardVerify();
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/ui/FXSMARTCARDUI.fxml"));
		loader.load();
		FXSMARTCARDUIController controller = loader.getController();
		controller.setWebparams("{\"certsn\":\"" + serial + "\"}");
		PrintStream stdout = System.out;
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// The page call is read back from standard output, so stdout is swapped only around the
		// first press.
		System.setOut(new PrintStream(page));
		fire(loader, "1234");
		System.setOut(stdout);
		assertTrue(page.toString().contains("certCheckResult('CERT_CHECK_SUCCESS')"));
		// A certsn that differs from the card's serial turns the same PIN's success into
		// CERTERROR_NOT_REG_XCA.
		controller.setWebparams("{\"certsn\":\"abc\"}");
		assertEquals("CERTERROR_NOT_REG_XCA", fire(loader, "1234"));
	}

	@Test
	public void xcaUploadRegistersTheCard() throws Exception {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/ui/FXXCAUpload.fxml"));
		loader.load();
		((FXXCAUploadController) loader.getController()).setWebparams("{\"url\":\"http://127.0.0.1:18080/\",\"sessionid\":\"sid\",\"useragent\":\"test\"}");
		// The server sends back the serial as lowercase hex, the same form as
		// BigInteger.toString(16).
		assertEquals("registered " + serial.toLowerCase(), fire(loader, "1234"));
		// With a wrong PIN, upload returns before anything is posted.
		assertEquals("CERTERROR_PINCODE_ERROR", fire(loader, "0000"));
	}
}
