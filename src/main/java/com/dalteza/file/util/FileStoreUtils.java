package com.dalteza.file.util;

import com.walker.file.FileStoreType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件存储工具
 */
public class FileStoreUtils {

	/**
	 * 文件存储类型 index -> 访问路径前缀，由 FileEngineFactory.startup() 填充
	 */
	public static final Map<String, String> fileStoreTypeUrlPrefix = new ConcurrentHashMap<>();

	/**
	 * 获取文件存储类型对应的访问路径前缀参数名
	 * @param fileStoreType 文件存储类型 index
	 * @return 参数名，不是文件存储类型时为 null
	 */
	public static String getFileUrlPrefixKey(String fileStoreType) {
		// Checks the index only. "oss_ali" gives "file.url.prefix.oss_ali", and an unknown index
		// gives null.
		return FileStoreType.getType(fileStoreType) == null ? null : "file.url.prefix." + fileStoreType;
	}
}
