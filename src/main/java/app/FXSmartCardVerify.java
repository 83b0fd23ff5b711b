/*
 * Starts a JavaFX window for the smart-card UI loaded from FXML, passing the page's webparams
 * value, if present, to its controller and then showing a small transparent stage. The constructor
 * stores each new object in a static field so that other code can reach it through getInstance and
 * call testJS, which hands a JavaScript string to the eval method of a fresh Page.
 */
package app;

import controller.FXSMARTCARDUIController;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import netscape.javascript.JSObject;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import stub.Page;

public class FXSmartCardVerify extends Application {
	private static final Logger logger = Logger.getLogger(FXSmartCardVerify.class);
	private JSObject jsWin;
	/**
	 * Holds the most recently constructed object, and stays null until JavaFX's launch has created
	 * one.
	 */
	private static FXSmartCardVerify instance;
	public static FXSmartCardVerify getInstance() {
		return instance;
	}
	public FXSmartCardVerify() {
		instance = this;
	}  
	@Override 
	public void start(Stage primaryStage) throws IOException, JSONException {
		logger.info("XCALogin Version: 0.6");
		logger.info("Release date: 2014-12-24");
		logger.info("本程式由範例市政府教育局王大明(developer@mail.example)老師開發，請依相關法令使用本程式。");
		FXMLLoader fxmlloader = new FXMLLoader(getClass().getResource("/ui/FXSMARTCARDUI.fxml"));

		Parent root = fxmlloader.load();
		// getController only has a result after load has run, so these two steps must stay in this
		// order.
		FXSMARTCARDUIController  smartcardcontroller = fxmlloader.getController();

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
		if(p != null){
			// This parse only checks and logs the value, and the controller receives the raw
			// string. Malformed JSON throws JSONException out of start, so the controller gets no
			// parameters and the stage is never shown.
			JSONObject json = new JSONObject(parameters.get("webparams"));
			logger.debug("從網頁取得的參數是:\n" + parameters.get("webparams"));
			logger.debug("轉換後的字串是:\n" + json.toString());
			smartcardcontroller.setWebparams(parameters.get("webparams"));
		}

		Scene scene = new Scene(root, 300, 90);
		
		primaryStage.setTitle("FXML Welcome");
		//透過設定StageStyle.TRANSPARENT設定透明視窗
		primaryStage.initStyle(StageStyle.TRANSPARENT);
	
		primaryStage.setScene(scene);
		primaryStage.show();
	}

	// 在網頁中執行傳入的JavaScript指令
	public void testJS(String function) {
		// 瀏覽器已不再嵌入JavaFX, 改由網頁替身執行
		jsWin = new Page();
		// Each call creates a new Page and keeps it in jsWin, replacing any earlier one.
		jsWin.eval(function);
	}

	public static void main(String[] args) {
		launch(args);
	}
}
