/*
 * Implements FileOperateSpi by forwarding downloads, uploads and file-info reads to the
 * FileEngineFactory bean, and by turning stored or CDN-style paths back into storage keys.
 * FileEngineFactory and ArgumentsManager are fetched from BeanContextAware on each use rather than
 * held. The OSS type, OSS prefix, file root and remote-as-local flag are read from FileProperties
 * on first use and then kept in instance fields. The CDN prefix is not cached: getCdnUrl reads
 * uploadType and its URL-prefix variable from ArgumentsManager every time.
 */
package com.dalteza.file;

import com.dalteza.base.FileOperateSpi;
import com.dalteza.base.config.FileProperties;
import com.dalteza.core.BeanContextAware;
import com.dalteza.file.util.FileStoreUtils;
import com.walker.file.FileInfo;
import com.walker.file.FileStoreType;
import com.walker.infrastructure.arguments.ArgumentsManager;
import com.walker.infrastructure.arguments.ElementNotFoundException;
import com.walker.infrastructure.arguments.Variable;
import com.walker.infrastructure.utils.StringUtils;

import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultFileOperateSpi implements FileOperateSpi{
	protected final transient Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public FileStoreType getOssFileStoreType() {
		// A null from FileProperties leaves the field null, so the lookup repeats on the next
		// call; a non-null value is kept even if the properties change later.
		if(ossFileStoreType==null) {
			ossFileStoreType = FileStoreType.getType(getFileProperties().getOssType());
		}
		return ossFileStoreType;
	}

	@Override
	public String getOssPrefix() {
		if(ossPrefix==null) {
			ossPrefix=getFileProperties().getOssPrefix();
		}
		return ossPrefix;
	}
	
	@Override
	public byte[] downloadOssFile(String id) {
		// The store type comes from configuration, not from the id, and the id reaches that
		// engine's download unchanged.
		return acquireFileEngineFactory().downloadOssFile(getOssFileStoreType(), id);
	}
	
	/**
	 * Six characters, so the substring below starts just after the marker.
	 */
	private static final int FILE_CONTEXT_LENGTH = "/file/".length();

	@Override
	public String clearCdnPrefix(String path) {
		// Null or empty paths return before any configuration is read, so they never raise the
		// missing-parameter exceptions of getCdnUrl.
		if(StringUtils.isEmpty(path)) {
			return path;
		}
		int fileIndex = path.indexOf("/file/");
		// Only a marker after position 0 counts: for "x/file/a/b.png" the index is 1 and the
		// result is "a/b.png", while a path starting with "/file/" falls through to the CDN check.
		if(fileIndex>0) {
			return path.substring(fileIndex + FILE_CONTEXT_LENGTH, path.length());
		}

		// Reaching this point calls getCdnUrl, which throws ElementNotFoundException when
		// uploadType or its URL-prefix variable is not configured.
		String prefix=getCdnUrl();
		// The slash makes the removed prefix include the separator: with prefix "cdn",
		// "cdn/g/f.pdf" becomes "g/f.pdf".
		if(!prefix.endsWith("/"))
			prefix=prefix+"/";

		if(path.contains(prefix)) {
			//如果链接中包含支付宝回调路径，则不进行键名截取
			if(path.contains("callback/alipay"))
			{
				return path;
			}

			// replace removes every occurrence of the prefix, not only a leading one.
			return path.replace(prefix, "");
		}

		return path;
	}

	@Override
	public String getCdnUrl() {
		// The uploadType value picks which URL-prefix key is looked up next. Without it, an
		// ElementNotFoundException is thrown, as it is without that URL-prefix variable.
		Variable uploadTypeVar = acquireArgumentsManager().getVariable("uploadType");
		if (uploadTypeVar == null) {
			throw new ElementNotFoundException("参数未找到：uploadType");
		}
		String uploadType = uploadTypeVar.getStringValue();
		// A null key skips the lookup below and ends in the same exception as a missing variable.
		String uploadUrlKey = FileStoreUtils.getFileUrlPrefixKey(uploadType);

		Variable uploadUrlVar = uploadUrlKey == null ? null : acquireArgumentsManager().getVariable(uploadUrlKey);
		if (uploadUrlVar == null) {
			throw new ElementNotFoundException("访问路径前缀参数未找到，uploadType = " + uploadType);
		}
		return uploadUrlVar.getStringValue();
	}

	@Override
	public FileInfo uploadFileToLocal(InputStream inputStream, String fileName,String groupId,long fileSize,Integer businessType,String owner) throws Exception{
		// Any rerouting between local, FTP and OSS engines happens inside FileEngineFactory; the
		// upload methods here only forward.
		return acquireFileEngineFactory().uploadFileToLocal(inputStream, fileName, groupId, fileSize,businessType,owner);
	}

	@Override
	public FileInfo[] uploadFileToLocal(InputStream[] inputStream, String[] fileName,String groupId,long[] fileSize,Integer businessType,String owner) throws Exception{
		return acquireFileEngineFactory().uploadFileToLocal(inputStream, fileName, groupId, fileSize,businessType,owner);
	}

	@Override
	public FileInfo uploadFileToFtp(InputStream inputStream, String fileName,String groupId,long fileSize,Integer businessType,String owner) throws Exception{
		return acquireFileEngineFactory().uploadFileToFtp(inputStream, fileName, groupId, fileSize,businessType,owner);
	}

	@Override
	public FileInfo[] uploadFileToFtp(InputStream[] inputStream, String[] fileName,String groupId,long[] fileSize,Integer businessType,String owner) throws Exception{
		return acquireFileEngineFactory().uploadFileToFtp(inputStream, fileName, groupId, fileSize,businessType,owner);
	}

	@Override
	public FileInfo uploadFileToOss(InputStream inputStream, String fileName,String groupId,long fileSize,Integer businessType,String owner, FileStoreType ossType) throws Exception{
		return acquireFileEngineFactory().uploadFileToOss(inputStream, fileName, groupId, fileSize,businessType,owner,ossType);
	}

	@Override
	public FileInfo[] uploadFileToOss(InputStream[] inputStream, String[] fileName,String groupId,long[] fileSize,Integer businessType,String owner, FileStoreType ossType) throws Exception{
		return acquireFileEngineFactory().uploadFileToOss(inputStream, fileName, groupId, fileSize,businessType,owner,ossType);
	}

	@Deprecated
	@Override
	public FileInfo uploadFileToSystem(InputStream inputStream, String fileName,String groupId,long fileSize) throws Exception{
		return acquireFileEngineFactory().uploadFileToSystem(inputStream, fileName, groupId, fileSize);
	}

	@Deprecated
	@Override
	public FileInfo uploadFileToFtp(InputStream inputStream, String fileName,String groupId,long fileSize) throws Exception{
		return acquireFileEngineFactory().uploadFileToFtp(inputStream, fileName, groupId, fileSize);
	}

	@Override
	public FileInfo getFileInfo(long id){
		// The numeric id is passed as its decimal string; the factory reads it from the FileSystem
		// engine.
		return acquireFileEngineFactory().getFileInfo(String.valueOf(id));
	}

	public List<FileInfo> getFileInfoList(List<String> ids){
		return acquireFileEngineFactory().getFileInfoList(ids);
	}

	@Override
	public String getFileRootConfig() {
		if(localFileRoot==null) {
			localFileRoot = getFileProperties().getFileRoot();
		}
		return localFileRoot;
	}

	@Override
	public boolean isRemoteAsLocal() {
		if(remoteAsLocal==null) {
			// Read from FileProperties, independently of the flag FileEngineFactory uses when
			// routing uploads.
			remoteAsLocal = getFileProperties().isRemoteAsLocal();
		}
		return remoteAsLocal;
	}

	private FileProperties getFileProperties() {
		// Looked up on each call; the getters above call it only while their cached field is still
		// null.
		return BeanContextAware.getBeanByType(FileProperties.class);
	}

	/**
	 * 获得文件存储服务
	 * @return
	 */
	private FileEngineFactory acquireFileEngineFactory(){
		return BeanContextAware.getBeanByType(FileEngineFactory.class);
	}

	/**
	 * 获得属性管理器
	 * @return
	 */
	private ArgumentsManager acquireArgumentsManager(){
		return BeanContextAware.getBeanByType(ArgumentsManager.class);
	}

	/**
	 * Cached configuration values; null means not yet loaded.
	 */
	private FileStoreType ossFileStoreType=null;
	private String ossPrefix=null;
	private Boolean remoteAsLocal=null;
	private String localFileRoot=null;
}
