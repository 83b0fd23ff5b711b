/*
 * Starts a JavaFX window for the upload UI loaded from FXML, passing the page's webparams value,
 * if present, to its controller and then showing a 300 by 90 transparent stage.
 */
package app;

import controller.FXXCAUploadController;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class XCAUpload extends Application {
	private static final Logger logger = Logger.getLogger(XCAUpload.class);
	@Override 
	public void start(Stage primaryStage) throws IOException, JSONException {
		logger.info("XCAUpload Version: 0.3");
		logger.info("Release date: 2014-11-08");
		logger.info("本程式由範例市政府教育局王大明(developer@mail.example)老師開發，請依相關法令使用本程式。");
		FXMLLoader fxmlloader = new FXMLLoader(getClass().getResource("/ui/FXXCAUpload.fxml"));

		Parent root = fxmlloader.load();
		// fxmlloader.getController is only filled in by load, so it must come after that call.
		FXXCAUploadController  xcacontroller = fxmlloader.getController();

		logger.debug("是否有傳參數到FX:" + getParameters());
		Map<String, String> parameters = getParameters().getNamed();
		logger.debug("是否有傳參數到FX:" + !parameters.isEmpty());
		if (logger.isDebugEnabled()) {
			Set<String> key = parameters.keySet();
			for (String s : key) {
				logger.debug("網頁參數[" + s + "]:[" + parameters.get(s) + "]");
			}
		}
		//將網頁傳入的webparams交給controller
		String p = parameters.get("webparams");
		// With no webparams key, this block is skipped and the controller gets no parameters. A
		// value that is not valid JSON makes JSONObject throw, which aborts start before the
		// window appears.
		if(p != null){
			JSONObject json = new JSONObject(parameters.get("webparams"));
			logger.debug("從網頁取得的參數是:\n" + parameters.get("webparams"));
			logger.debug("轉換後的字串是:\n" + json.toString());
			xcacontroller.setWebparams(parameters.get("webparams"));
		}

		Scene scene = new Scene(root, 300, 90);
		
		primaryStage.setTitle("FXML Welcome");
		//透過設定StageStyle.TRANSPARENT設定透明視窗
		primaryStage.initStyle(StageStyle.TRANSPARENT);
	
		// These calls follow initStyle because a stage's style can only be set before it is first
		// shown.
		primaryStage.setScene(scene);
		primaryStage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
