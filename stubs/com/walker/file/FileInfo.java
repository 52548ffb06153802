package com.walker.file;

/**
 * Stand-in for the com.walker framework: the description of one stored file.
 */
public class FileInfo {
	private final String id;
	private final String fileName;
	private final String groupId;
	private final long fileSize;
	private final Integer businessType;
	private final String owner;
	private final FileStoreType fileStoreType;
	private final String path;

	public FileInfo(String id, String fileName, String groupId, long fileSize, Integer businessType, String owner, FileStoreType fileStoreType, String path) {
		this.id = id;
		this.fileName = fileName;
		this.groupId = groupId;
		this.fileSize = fileSize;
		this.businessType = businessType;
		this.owner = owner;
		this.fileStoreType = fileStoreType;
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public FileStoreType getFileStoreType() {
		return fileStoreType;
	}

	/**
	 * @return the stored path under the store's root, which is also the download key
	 */
	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "FileInfo{id=" + id + ", fileName=" + fileName + ", groupId=" + groupId + ", fileSize=" + fileSize
				+ ", businessType=" + businessType + ", owner=" + owner + ", fileStoreType=" + fileStoreType + ", path=" + path + "}";
	}
}
