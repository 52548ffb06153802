/*
 * Defines the file operations that callers obtain through java.util.ServiceLoader. These cover
 * uploads to local, FTP or OSS storage, lookup of stored file details, OSS download by key, and
 * the CDN, OSS and file-root settings. Each upload comes in a single form and an array form. The
 * array form takes one stream, name and size per file, while groupId, businessType and owner are
 * shared by all the files. The two deprecated uploads take no businessType or owner.
 */
package com.dalteza.base;

import com.walker.file.FileInfo;
import com.walker.file.FileStoreType;

import java.io.InputStream;

/**
 * 文件操作 SPI，由 java.util.ServiceLoader 加载。
 */
public interface FileOperateSpi {

	FileStoreType getOssFileStoreType();

	String getOssPrefix();

	byte[] downloadOssFile(String id);

	String clearCdnPrefix(String path);

	String getCdnUrl();

	FileInfo uploadFileToLocal(InputStream inputStream, String fileName,String groupId,long fileSize,Integer businessType,String owner) throws Exception;

	FileInfo[] uploadFileToLocal(InputStream[] inputStream, String[] fileName,String groupId,long[] fileSize,Integer businessType,String owner) throws Exception;

	FileInfo uploadFileToFtp(InputStream inputStream, String fileName,String groupId,long fileSize,Integer businessType,String owner) throws Exception;

	FileInfo[] uploadFileToFtp(InputStream[] inputStream, String[] fileName,String groupId,long[] fileSize,Integer businessType,String owner) throws Exception;

	FileInfo uploadFileToOss(InputStream inputStream, String fileName,String groupId,long fileSize,Integer businessType,String owner, FileStoreType ossType) throws Exception;

	FileInfo[] uploadFileToOss(InputStream[] inputStream, String[] fileName,String groupId,long[] fileSize,Integer businessType,String owner, FileStoreType ossType) throws Exception;

	@Deprecated
	FileInfo uploadFileToSystem(InputStream inputStream, String fileName,String groupId,long fileSize) throws Exception;

	@Deprecated
	FileInfo uploadFileToFtp(InputStream inputStream, String fileName,String groupId,long fileSize) throws Exception;

	/**
	 * The id is a long here, although FileInfo.getId() is a String; the tests convert it with
	 * Long.parseLong before calling.
	 */
	FileInfo getFileInfo(long id);

	String getFileRootConfig();

	boolean isRemoteAsLocal();
}
