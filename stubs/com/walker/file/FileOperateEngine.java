package com.walker.file;

import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for the com.walker framework: a storage engine for one kind of store.
 */
public interface FileOperateEngine {

	byte[] downloadFile(String id) throws FileOperateException;

	FileInfo getFileInfo(String id);

	List<FileInfo> getFileInfoList(List<String> ids);

	FileInfo uploadFile(InputStream inputStream, String fileName, String groupId, long fileSize) throws FileOperateException;

	FileInfo uploadFile(InputStream inputStream, String fileName, String groupId, long fileSize, Integer businessType, String owner) throws FileOperateException;

	FileInfo[] uploadFile(InputStream[] inputStream, String[] fileName, String groupId, long[] fileSize, Integer businessType, String owner) throws FileOperateException;
}
