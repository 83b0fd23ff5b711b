/*
 * Registers the card's certificate with the school system. upload opens the card with the typed
 * PIN and stops with the card's MESSAGE if any check fails. Otherwise it posts the Base64 DER
 * certificate as the single form field cert to the url given to setWebparams, on the calling
 * thread, and shows the server's reply text.
 */
package controller;

import java.util.Base64;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;

import org.json.JSONObject;

import utils.MESSAGE;
import utils.SmartCard;
import utils.privileged.StudMoveUpload;

/**
 * XCA憑證上傳
 */
public class FXXCAUploadController {
	@FXML
	private PasswordField pincode;
	@FXML
	private Label result;
	private JSONObject webparams;

	public void setWebparams(String webparams) {
		this.webparams = new JSONObject(webparams);
	}

	@FXML
	private void upload() {
		SmartCard card = new SmartCard();
		MESSAGE message = card.open(pincode.getText());
		if (message != MESSAGE.CERT_CHECK_SUCCESS) {
			result.setText(message.toString());
			return;
		}
		try {
			result.setText(StudMoveUpload.post(webparams.getString("url"), webparams.getString("sessionid"), webparams.getString("useragent"),
					Map.of("cert", Base64.getEncoder().encodeToString(card.getCert().getEncoded()))));
		} catch (Exception e) {
			// A non-200 reply shows as the text built by post, for example "HTTP 403 Forbidden".
			result.setText(e.getMessage());
		}
	}
}
