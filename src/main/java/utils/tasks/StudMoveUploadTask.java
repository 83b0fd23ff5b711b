/*
 * Runs one upload request for a student move on a JavaFX background thread and hands back the
 * resulting MESSAGE as the task's value.
 */
package utils.tasks;

import java.security.AccessController;

import javafx.concurrent.Task;

import utils.MESSAGE;
import utils.privileged.StudMoveUpload;

public class StudMoveUploadTask extends Task<MESSAGE>{
    private String sessionid;
    private String currseme;
    private String useragent;
    private String submit_ip;
    private String upload_id;
    private String postUrl;
    private String password;

    /**
     * The parameter order (url, sessionid, useragent, currseme, ...) differs from the field order,
     * and call() forwards the values in this parameter order.
     */
    public StudMoveUploadTask(String url, String sessionid, String useragent, String currseme, String submit_ip, String upload_id, String password){
        this.postUrl = url;
        this.sessionid = sessionid;
        this.currseme = currseme;
        this.useragent = useragent;
        this.password = password;
        this.submit_ip = submit_ip;
        this.upload_id = upload_id;
    }

    @Override
    protected MESSAGE call() throws Exception {
        // Whatever StudMoveUpload returns becomes the task's value, and an exception thrown here
        // marks the task as failed.
        return AccessController.doPrivileged(new StudMoveUpload(this.postUrl, this.sessionid, this.useragent, this.currseme,this.submit_ip, this.upload_id, this.password));
    }
}
