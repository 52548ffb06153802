/*
 * Holds the file settings that Spring injects through @Value placeholders; remoteAsLocal falls
 * back to true when its key is absent.
 */
package com.dalteza.base.config;

import org.springframework.beans.factory.annotation.Value;

/**
 * 文件配置，取自 file.properties（同名系统属性优先）。
 */
public class FileProperties {

	/**
	 * OSS 存储类型，FileStoreType 的 index
	 */
	@Value("${file.ossType}")
	private String ossType;

	@Value("${file.ossPrefix}")
	private String ossPrefix;

	/**
	 * 本地文件根目录
	 */
	@Value("${file.fileRoot}")
	private String fileRoot;

	/**
	 * ftp和oss是否也存储在本地
	 */
	@Value("${file.remoteAsLocal:true}")
	private boolean remoteAsLocal;

	public String getOssType() {
		return ossType;
	}

	public String getOssPrefix() {
		return ossPrefix;
	}

	public String getFileRoot() {
		return fileRoot;
	}

	public boolean isRemoteAsLocal() {
		return remoteAsLocal;
	}
}
