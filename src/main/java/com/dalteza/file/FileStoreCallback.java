package com.dalteza.file;

import com.walker.file.FileInfo;
import com.walker.file.FileStoreType;

import java.util.List;

/**
 * Hooks that run after a file transfer finishes and when file details are requested.
 */
public interface FileStoreCallback {
	
	/**
	 * 文件传输完毕后回调函数
	 * @param fileInfo fileInfo
	 * @param fileStoreType 文件存储类型，{@link FileStoreType}
	 */
	void onCallback(FileInfo fileInfo, FileStoreType fileStoreType);

	/**
	 * 文件详情获取接口
	 * @param id
	 * @return
	 */
	FileInfo onAcquireFileInfo(String id);

	List<FileInfo> onAcquireFileInfoList(List<String> ids);
}
