/*
 * Stores uploaded files on the local disk under the configured root and reads them back by their
 * relative path. An upload first writes the stream to groupId/, a 32-character random hex name and
 * the original extension. It then builds a FileInfo with a new process-wide id and this engine's
 * store type, and reports that FileInfo to the FileStoreCallback. Detail lookups are delegated to
 * the same callback. The path, not the id, is the key that downloadFile takes.
 */
package com.dalteza.file;

import com.walker.file.FileInfo;
import com.walker.file.FileOperateEngine;
import com.walker.file.FileOperateException;
import com.walker.file.FileStoreType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 本地文件存储引擎：文件存放在文件根目录下，路径为 groupId/32位随机串+扩展名；
 * 文件详情由 FileStoreCallback 提供。
 */
public class LocalFileOperateEngine implements FileOperateEngine {

	/**
	 * 文件ID，进程内唯一
	 */
	private static final AtomicLong FILE_ID = new AtomicLong();

	private final FileStoreType fileStoreType;
	private final String fileRoot;
	private final FileStoreCallback fileStoreCallback;

	public LocalFileOperateEngine(FileStoreType fileStoreType, String fileRoot, FileStoreCallback fileStoreCallback) {
		this.fileStoreType = fileStoreType;
		this.fileRoot = fileRoot;
		this.fileStoreCallback = fileStoreCallback;
	}

	@Override
	public byte[] downloadFile(String id) throws FileOperateException {
		try {
			// id is a path relative to the root, so a FileInfo's getPath() is the value to pass.
			return Files.readAllBytes(Paths.get(fileRoot, id));
		} catch (IOException e) {
			throw new FileOperateException("读取文件失败：" + id, e);
		}
	}

	@Override
	public FileInfo getFileInfo(String id) {
		return fileStoreCallback.onAcquireFileInfo(id);
	}

	@Override
	public List<FileInfo> getFileInfoList(List<String> ids) {
		return fileStoreCallback.onAcquireFileInfoList(ids);
	}

	@Override
	public FileInfo uploadFile(InputStream inputStream, String fileName, String groupId, long fileSize) throws FileOperateException {
		return uploadFile(inputStream, fileName, groupId, fileSize, null, null);
	}

	@Override
	public FileInfo uploadFile(InputStream inputStream, String fileName, String groupId, long fileSize, Integer businessType, String owner) throws FileOperateException {
		// The extension runs from the last dot, dot included. So "report.v2.pdf" gives ".pdf", "x"
		// gives none, and ".env" makes the whole name the extension.
		int extension = fileName.lastIndexOf('.');
		String path = groupId + "/" + UUID.randomUUID().toString().replace("-", "") + (extension < 0 ? "" : fileName.substring(extension));
		Path target = Paths.get(fileRoot, path);
		try {
			Files.createDirectories(target.getParent());
			// Files.copy without options throws if the target already exists, which the random
			// name makes unlikely. It reads the stream to its end but does not close it; the
			// caller owns the stream.
			Files.copy(inputStream, target);
		} catch (IOException e) {
			throw new FileOperateException("写入文件失败：" + target, e);
		}
		// fileSize is recorded as the caller gave it, not as the number of bytes written. The id
		// is drawn only after the write succeeds, so a failed write uses no id.
		FileInfo fileInfo = new FileInfo(String.valueOf(FILE_ID.incrementAndGet()), fileName, groupId, fileSize, businessType, owner, fileStoreType, path);
		fileStoreCallback.onCallback(fileInfo, fileStoreType);
		return fileInfo;
	}

	@Override
	public FileInfo[] uploadFile(InputStream[] inputStream, String[] fileName, String groupId, long[] fileSize, Integer businessType, String owner) throws FileOperateException {
		// Files are stored in order. An exception stops the loop, leaving the earlier files
		// written and already reported to the callback. The loop runs to inputStream.length, so a
		// shorter name or size array throws ArrayIndexOutOfBoundsException.
		FileInfo[] fileInfos = new FileInfo[inputStream.length];
		for (int i = 0; i < inputStream.length; i++) {
			fileInfos[i] = uploadFile(inputStream[i], fileName[i], groupId, fileSize[i], businessType, owner);
		}
		return fileInfos;
	}
}
