/*
 * Checks that the card matches the certificate serial the web page expects. setWebparams must run
 * first to take certsn from the JSON. check then opens the card with the typed PIN and shows the
 * outcome in the label and sends it to the page's certCheckResult.
 */
package controller;

import app.FXSmartCardVerify;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;

import org.json.JSONObject;

import utils.MESSAGE;
import utils.SmartCard;

/**
 * XCALogin
 */
public class FXSMARTCARDUIController {
	@FXML
	private PasswordField pincode;
	@FXML
	private Label result;
	private String certsn;

	public void setWebparams(String webparams) {
		certsn = new JSONObject(webparams).getString("certsn");
	}

	@FXML
	private void check() {
		SmartCard card = new SmartCard();
		MESSAGE message = card.open(pincode.getText());
		// Only a passing check can become CERTERROR_NOT_REG_XCA; toString(16) gives lowercase hex
		// without leading zeros, so serial 6699 gives "1a2b", which matches certsn "1A2B" but not
		// "01a2b".
		if (message == MESSAGE.CERT_CHECK_SUCCESS && !card.getCert().getSerialNumber().toString(16).equalsIgnoreCase(certsn)) {
			message = MESSAGE.CERTERROR_NOT_REG_XCA;
		}
		result.setText(message.toString());
		FXSmartCardVerify.getInstance().testJS("certCheckResult('" + message + "')");
	}
}
