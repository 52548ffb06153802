/*
 * Keeps each reported FileInfo in a concurrent map keyed by its id, so details last only as long
 * as this object. A repeated id replaces the earlier entry.
 */
package com.dalteza.file;

import com.walker.file.FileInfo;
import com.walker.file.FileStoreType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 在内存中按ID保存上传过的文件信息（进程内有效），由所有引擎共用。
 */
public class MemoryFileStoreCallback implements FileStoreCallback {

	private final Map<String, FileInfo> fileInfoMap = new ConcurrentHashMap<>();

	@Override
	public void onCallback(FileInfo fileInfo, FileStoreType fileStoreType) {
		fileInfoMap.put(fileInfo.getId(), fileInfo);
	}

	@Override
	public FileInfo onAcquireFileInfo(String id) {
		return fileInfoMap.get(id);
	}

	@Override
	public List<FileInfo> onAcquireFileInfoList(List<String> ids) {
		// Results follow the order of the requested ids and unknown ids are skipped, so [b,
		// missing, a] gives [b, a].
		List<FileInfo> fileInfos = new ArrayList<>();
		for (String id : ids) {
			FileInfo fileInfo = fileInfoMap.get(id);
			if (fileInfo != null) {
				fileInfos.add(fileInfo);
			}
		}
		return fileInfos;
	}
}
