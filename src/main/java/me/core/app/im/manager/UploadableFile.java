package me.core.app.im.manager;

/** Data the app uploads as a file: read it, name it, and hand back what should be sent. */
public interface UploadableFile {
	String getContent();

	void setContent(String content);

	String getFileName();
}
