package com.galvimex.muldownloadtest.listener;

/**
 * Progress callback; percent arrives as a whole number.
 */
public interface DownloadListener {
	/**
	 *
	 * @param percent 下载进度
	 */
	 void onDownload(int percent);
}
