package com.bellero.lcrm.tool;

/**
 * What an upload reports back: its progress, the server's reply when done, or the failure.
 */
public interface UploadCallback {

	void onProgress(float progress);

	void onFinish(String result);

	void onFaild(String errMsg);
}
