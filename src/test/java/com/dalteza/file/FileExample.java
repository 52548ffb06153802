/*
 * Runs the file service outside the tests. It starts the Spring context from FileConfiguration,
 * which also fills the static context holder, and loads the first FileOperateSpi provider. For
 * each path argument it uploads the file locally under group "example" and prints the stored and
 * looked-up details. It then builds a CDN URL from the stored path, turns it back into a key and
 * downloads that key.
 */
package com.dalteza.file;

import com.dalteza.base.FileOperateSpi;
import com.walker.file.FileInfo;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ServiceLoader;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Example: uploads each file named on the command line through the FileOperateSpi, reads its
 * details back, builds its URL, clears the CDN prefix and downloads that key.
 */
public class FileExample {

	public static void main(String[] args) throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(FileConfiguration.class)) {
			// iterator().next() throws NoSuchElementException when no provider is registered.
			FileOperateSpi fileOperateSpi = ServiceLoader.load(FileOperateSpi.class).iterator().next();
			for (String name : args) {
				Path file = Paths.get(name);
				FileInfo fileInfo;
				try (InputStream inputStream = Files.newInputStream(file)) {
					fileInfo = fileOperateSpi.uploadFileToLocal(inputStream, file.getFileName().toString(), "example", Files.size(file), null, "example");
				}
				System.out.println("uploaded:  " + fileInfo);
				System.out.println("read back: " + fileOperateSpi.getFileInfo(Long.parseLong(fileInfo.getId())));
				String url = fileOperateSpi.getCdnUrl() + "/" + fileInfo.getPath();
				String key = fileOperateSpi.clearCdnPrefix(url);
				System.out.println("url: " + url + ", key: " + key + ", downloaded: " + fileOperateSpi.downloadOssFile(key).length + " bytes");
			}
		}
	}
}
