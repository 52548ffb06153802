package com.walker.file;

/**
 * Stand-in for the com.walker framework: the file store types, each with its String index.
 */
public enum FileStoreType {
	FileSystem("fs"), Ftp("ftp"), OssQiNiu("oss_qiniu"), OssTx("oss_tx"), OssAli("oss_ali"), OssAws("oss_aws");

	private final String index;

	FileStoreType(String index) {
		this.index = index;
	}

	public String getIndex() {
		return index;
	}

	/**
	 * @return the type with this index, or null for any other value
	 */
	public static FileStoreType getType(String index) {
		for (FileStoreType type : values()) {
			if (type.index.equals(index)) {
				return type;
			}
		}
		return null;
	}
}
