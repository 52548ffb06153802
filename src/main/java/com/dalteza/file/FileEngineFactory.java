/*
 * Keeps a map from FileStoreType to the FileOperateEngine registered for it and routes downloads,
 * uploads and file-info reads to the matching engine. Engines are added through register; an
 * upload for a type with no engine fails with IllegalArgumentException. FTP and OSS uploads that
 * carry businessType and owner go to the FileSystem engine while remoteAsLocal is true, its
 * default, and file-info reads always use the FileSystem engine. startup, from
 * ApplicationBeanInitialized, copies each store type's URL prefix from ArgumentsManager into the
 * static FileStoreUtils.fileStoreTypeUrlPrefix map, so setArgumentsManager has to be called first.
 */
package com.dalteza.file;

import com.dalteza.base.PlatformRuntimeException;
import com.dalteza.file.util.FileStoreUtils;
import com.walker.file.FileInfo;
import com.walker.file.FileOperateEngine;
import com.walker.file.FileOperateException;
import com.walker.file.FileStoreType;
import com.walker.infrastructure.arguments.ArgumentsManager;
import com.walker.infrastructure.arguments.Variable;
import com.walker.infrastructure.core.ApplicationBeanInitialized;
import com.walker.infrastructure.utils.StringUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件存储服务
 * 1.默认文件存储方式为本地存储；
 * 2.如果配置remoteAsLocal=true（默认），ftp和oss的存储方式也为本地存储；
 */
public class FileEngineFactory implements ApplicationBeanInitialized {
	protected final transient Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * 下载oss文件
	 * @param fileStoreType 文件类型
	 * @param id 文件ID，如：c2157cab-390f-44a9-93d2-0c21466c3a98/b4bd4ecea996455aa716d990e213a9d1.pdf
	 * @return
	 */
	public byte[] downloadOssFile(FileStoreType fileStoreType,String id) {
		try {
			// The engine is chosen by the given type alone, with no remote-as-local rerouting, so
			// a file uploaded while remoteAsLocal was true is reached only when FileSystem is
			// passed.
			return fileOperateEngineMap.get(fileStoreType).downloadFile(id);
		} catch (FileOperateException e) {
			// The checked FileOperateException is rethrown unchecked, kept as the cause, with the
			// id added to the message.
			throw new PlatformRuntimeException("下载oss文件错误："+e.getMessage()+", id="+id,e);
		}
	}
	
	public FileInfo getFileInfo(String id){
		// Reads always use the FileSystem engine, whatever type the file was uploaded with; this
		// matches uploads made while remoteAsLocal is true.
		FileOperateEngine fileOperateEngine = fileOperateEngineMap.get(FileStoreType.FileSystem);
		return fileOperateEngine.getFileInfo(id);
	}

	public List<FileInfo> getFileInfoList(List<String> ids){
		FileOperateEngine fileOperateEngine = fileOperateEngineMap.get(FileStoreType.FileSystem);

		// The id list goes to the engine unchanged, so empty or duplicate ids are left to it.
		return fileOperateEngine.getFileInfoList(ids);
	}

	@Deprecated
	public FileInfo uploadFileToSystem(InputStream inputStream, String fileName,String groupId,long fileSize) throws FileOperateException {
		// Goes through the four-argument uploadFile, so no businessType or owner reaches the
		// engine.
		return uploadFile(FileStoreType.FileSystem, inputStream, fileName,groupId,fileSize);
	}

	public FileInfo uploadFileToLocal(InputStream inputStream, String fileName,String groupId,long fileSize,Integer businessType,String owner) throws FileOperateException {
		return uploadFile(FileStoreType.FileSystem, inputStream, fileName,groupId,fileSize,businessType,owner);
	}

	public FileInfo[] uploadFileToLocal(InputStream[] inputStream, String[] fileName,String groupId,long[] fileSize,Integer businessType,String owner) throws FileOperateException {
		return uploadFile(FileStoreType.FileSystem, inputStream, fileName,groupId,fileSize,businessType,owner);
	}

	@Deprecated
	public FileInfo uploadFileToFtp(InputStream inputStream, String fileName,String groupId,long fileSize) throws FileOperateException {
		// Unlike the newer overloads, this always targets the Ftp engine and ignores
		// remoteAsLocal.
		return uploadFile(FileStoreType.Ftp, inputStream, fileName,groupId,fileSize);
	}

	public FileInfo uploadFileToFtp(InputStream inputStream, String fileName,String groupId,long fileSize,Integer businessType,String owner) throws FileOperateException {
		// With remoteAsLocal true, the default, an FTP upload is stored by the FileSystem engine;
		// only when it is set false is the Ftp engine used, which then has to be registered.
		if(remoteAsLocal)
			//ftp模拟本地存储
			return uploadFile(FileStoreType.FileSystem, inputStream, fileName,groupId,fileSize,businessType,owner);
		//ftp
		return uploadFile(FileStoreType.Ftp, inputStream, fileName,groupId,fileSize,businessType,owner);
	}

	public FileInfo[] uploadFileToFtp(InputStream[] inputStream, String[] fileName,String groupId,long[] fileSize,Integer businessType,String owner) throws FileOperateException {
		// Same routing as the single-file version, applied to the whole batch.
		if(remoteAsLocal)
			//ftp模拟本地存储
			return uploadFile(FileStoreType.FileSystem, inputStream, fileName,groupId,fileSize,businessType,owner);
		//ftp
		return uploadFile(FileStoreType.Ftp, inputStream, fileName,groupId,fileSize,businessType,owner);
	}

	public FileInfo uploadFileToOss(InputStream inputStream, String fileName,String groupId,long fileSize,Integer businessType,String owner, FileStoreType fileStoreType) throws FileOperateException {
		// The type is checked before remoteAsLocal, so any type other than the four OSS ones,
		// including FileSystem, Ftp or null, throws UnsupportedOperationException even when the
		// file would have been stored locally.
		if(fileStoreType!=FileStoreType.OssQiNiu && fileStoreType!=FileStoreType.OssTx && fileStoreType!=FileStoreType.OssAli && fileStoreType!=FileStoreType.OssAws)
			throw new UnsupportedOperationException("不支持的OSS类型："+fileStoreType);
		// When stored locally, the requested OSS type is dropped and the FileSystem engine handles
		// the upload.
		if(remoteAsLocal)
			//oss模拟本地存储
			return uploadFile(FileStoreType.FileSystem, inputStream, fileName,groupId,fileSize,businessType,owner);
		//oss
		return uploadFile(fileStoreType, inputStream, fileName,groupId,fileSize,businessType,owner);
	}

	public FileInfo[] uploadFileToOss(InputStream[] inputStream, String[] fileName,String groupId,long[] fileSize,Integer businessType,String owner, FileStoreType fileStoreType) throws FileOperateException {
		// Same check and routing as the single-file OSS upload.
		if(fileStoreType!=FileStoreType.OssQiNiu && fileStoreType!=FileStoreType.OssTx && fileStoreType!=FileStoreType.OssAli && fileStoreType!=FileStoreType.OssAws)
			throw new UnsupportedOperationException("不支持的OSS类型："+fileStoreType);
		if(remoteAsLocal)
			//oss模拟本地存储
			return uploadFile(FileStoreType.FileSystem, inputStream, fileName,groupId,fileSize,businessType,owner);
		//oss
		return uploadFile(fileStoreType, inputStream, fileName,groupId,fileSize,businessType,owner);
	}

	@Deprecated
	public FileInfo uploadFile(FileStoreType fileStoreType, InputStream inputStream, String fileName,String groupId,long fileSize) throws FileOperateException {
		FileOperateEngine fileOperateEngine = fileOperateEngineMap.get(fileStoreType);
		// An unregistered type, for example an OSS type with remoteAsLocal false and no engine
		// registered for it, ends here instead of in a null dereference.
		if(fileOperateEngine==null){
			throw new IllegalArgumentException("未找到对应的文件引擎，fileStoreType="+fileStoreType);
		}
		return fileOperateEngine.uploadFile(inputStream, fileName,groupId,fileSize);
	}

	public FileInfo uploadFile(FileStoreType fileStoreType, InputStream inputStream, String fileName,String groupId,long fileSize,Integer businessType,String owner) throws FileOperateException {
		FileOperateEngine fileOperateEngine = fileOperateEngineMap.get(fileStoreType);
		if(fileOperateEngine==null){
			throw new IllegalArgumentException("未找到对应的文件引擎，fileStoreType="+fileStoreType);
		}
		return fileOperateEngine.uploadFile(inputStream, fileName,groupId,fileSize,businessType,owner);
	}

	/**
	 * The stream, name and size arrays reach the engine as given; their lengths are not compared
	 * here.
	 */
	public FileInfo[] uploadFile(FileStoreType fileStoreType, InputStream[] inputStream, String[] fileName,String groupId,long[] fileSize,Integer businessType,String owner) throws FileOperateException {
		FileOperateEngine fileOperateEngine = fileOperateEngineMap.get(fileStoreType);
		if(fileOperateEngine==null){
			throw new IllegalArgumentException("未找到对应的文件引擎，fileStoreType="+fileStoreType);
		}
		return fileOperateEngine.uploadFile(inputStream, fileName,groupId,fileSize,businessType,owner);
	}
	
	/**
	 * 注册文件存储服务
	 * @param fileStoreType
	 * @param fileOperateEngine
	 */
	public void register(FileStoreType fileStoreType, FileOperateEngine fileOperateEngine){
		// Rejecting nulls keeps the map free of null keys and values, so a null from get always
		// means the type was never registered.
		if(fileStoreType==null || fileOperateEngine==null) {
			throw new IllegalArgumentException("错误：注册 '文件管理引擎' 为空。");
		}
		// Registering the same type again replaces the earlier engine.
		fileOperateEngineMap.put(fileStoreType, fileOperateEngine);
	}
	
	/**
	 * Starts empty and is filled only through register; 4 is just the initial capacity.
	 */
	private Map<FileStoreType, FileOperateEngine> fileOperateEngineMap=new HashMap<>(4);

	@Override
	public void startup() {

		// Each of the six store types is handled alike: its prefix is looked up by the type's
		// index and stored under that same index.
		String fileUrlPrefixConfig = getFileUrlPrefix(FileStoreType.FileSystem.getIndex());

		// A null or empty prefix is skipped, leaving any entry already in the shared static map
		// for that index untouched.
		if(StringUtils.isNotEmpty(fileUrlPrefixConfig)){
			FileStoreUtils.fileStoreTypeUrlPrefix.put(FileStoreType.FileSystem.getIndex(), fileUrlPrefixConfig);
		}

		fileUrlPrefixConfig = getFileUrlPrefix(FileStoreType.Ftp.getIndex());

		if(StringUtils.isNotEmpty(fileUrlPrefixConfig)){
			FileStoreUtils.fileStoreTypeUrlPrefix.put(FileStoreType.Ftp.getIndex(), fileUrlPrefixConfig);
		}

		fileUrlPrefixConfig = getFileUrlPrefix(FileStoreType.OssQiNiu.getIndex());

		if(StringUtils.isNotEmpty(fileUrlPrefixConfig)) {
			FileStoreUtils.fileStoreTypeUrlPrefix.put(FileStoreType.OssQiNiu.getIndex(), fileUrlPrefixConfig);
		}

		fileUrlPrefixConfig = getFileUrlPrefix(FileStoreType.OssTx.getIndex());

		if(StringUtils.isNotEmpty(fileUrlPrefixConfig)) {
			FileStoreUtils.fileStoreTypeUrlPrefix.put(FileStoreType.OssTx.getIndex(), fileUrlPrefixConfig);
		}

		fileUrlPrefixConfig = getFileUrlPrefix(FileStoreType.OssAli.getIndex());

		if(StringUtils.isNotEmpty(fileUrlPrefixConfig)) {
			FileStoreUtils.fileStoreTypeUrlPrefix.put(FileStoreType.OssAli.getIndex(), fileUrlPrefixConfig);
		}

		fileUrlPrefixConfig = getFileUrlPrefix(FileStoreType.OssAws.getIndex());

		if(StringUtils.isNotEmpty(fileUrlPrefixConfig)) {
			FileStoreUtils.fileStoreTypeUrlPrefix.put(FileStoreType.OssAws.getIndex(), fileUrlPrefixConfig);
		}
	}

	/**
	 * 获取文件存储类型对应的访问路径前缀配置
	 * @param fileStoreType
	 * @return
	 */
	private String getFileUrlPrefix(String fileStoreType){
		logger.info("setup fileStoreType = {}", fileStoreType);

		// An index with no known key gives null or empty here, and startup then skips that type.
		String fileUrlKey = FileStoreUtils.getFileUrlPrefixKey(fileStoreType);
		if(StringUtils.isEmpty(fileUrlKey)) {
			logger.error("fileUrlKey为空，该文件存储类型无法获取配置，fileStoreType = " + fileStoreType);
			return null;
		}

		// Reads the field set by setArgumentsManager, so that setter has to run before startup.
		Variable variable = argumentsManager.getVariable(fileUrlKey);
		if(variable == null){
			logger.error("argumentsManager获取参数为空! fileUrlKey=" + fileUrlKey);
			return null;
		}

		// An empty string value passes through here and is filtered out by startup.
		return variable.getStringValue();
	}

	public void setArgumentsManager(ArgumentsManager argumentsManager) {
		this.argumentsManager = argumentsManager;
	}

	/**
	 * 是否远程模拟本地模式
	 * @param remoteAsLocal
	 */
	public void setRemoteAsLocal(boolean remoteAsLocal) {
		// Read on each FTP or OSS upload, so a later change affects only later uploads.
		this.remoteAsLocal=remoteAsLocal;
	}
	
	/**
	 * Defaults to true, so without the setter FTP and OSS uploads go to the FileSystem engine.
	 */
	private boolean remoteAsLocal=true;
	
	private ArgumentsManager argumentsManager;
}
