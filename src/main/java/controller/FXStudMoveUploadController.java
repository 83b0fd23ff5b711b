/*
 * Builds a StudMoveUploadTask from the page's JSON parameters and the typed PIN, and runs it on a
 * new thread. When it succeeds, the returned MESSAGE goes to the label and to the page's
 * studMoveUploadResult function. setWebparams must be called before upload, and any missing key
 * makes getString throw before the task is created.
 */
package controller;

import app.FXStudMoveUpload;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;

import org.json.JSONObject;

import utils.MESSAGE;
import utils.tasks.StudMoveUploadTask;

/**
 * 學生異動上傳
 */
public class FXStudMoveUploadController {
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
		StudMoveUploadTask task = new StudMoveUploadTask(webparams.getString("url"), webparams.getString("sessionid"), webparams.getString("useragent"),
				webparams.getString("currseme"), webparams.getString("submit_ip"), webparams.getString("upload_id"), pincode.getText());
		task.setOnSucceeded(event -> {
			MESSAGE message = task.getValue();
			result.setText(message.toString());
			FXStudMoveUpload.getInstance().testJS("studMoveUploadResult('" + message + "')");
		});
		new Thread(task).start();
	}
}
