package me.core.app.im.manager;

import me.core.app.im.task.TaskManager;

/**
 * The upload of the Facebook friends (UpdateFacebookContactsTask, whose cookie is its task id):
 * the server's answer ends the task.
 */
public class SocialContactUploader {
	private static final SocialContactUploader INSTANCE = new SocialContactUploader();

	public static SocialContactUploader getInstance() {
		return INSTANCE;
	}

	public void onUploadResponse(int cookie, boolean success) {
		TaskManager.getInstance().onTaskDone(cookie, success);
	}
}
