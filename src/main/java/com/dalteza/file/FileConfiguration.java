/*
 * Wires the file service into Spring. It registers the static context holder, the settings bean
 * and an ArgumentsManager read from arguments.properties. It then builds the FileEngineFactory,
 * whose startup method Spring calls after creation. One MemoryFileStoreCallback is shared by all
 * three engines, so details recorded by any of them can be looked up through any other.
 */
package com.dalteza.file;

import com.dalteza.base.config.FileProperties;
import com.dalteza.core.BeanContextAware;
import com.walker.file.FileStoreType;
import com.walker.infrastructure.arguments.ArgumentsManager;

import java.io.IOException;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 文件服务的 Spring 配置。
 * FileSystem、Ftp 和配置的 OSS 类型都注册本地引擎：remoteAsLocal=false 时，
 * Ftp 和 OSS 的注册代替本机无法访问的 FTP 服务器和 OSS 服务。
 */
@Configuration
@PropertySource("classpath:file.properties")
public class FileConfiguration {

	@Bean
	public BeanContextAware beanContextAware() {
		return new BeanContextAware();
	}

	@Bean
	public FileProperties fileProperties() {
		return new FileProperties();
	}

	@Bean
	public ArgumentsManager argumentsManager() throws IOException {
		// Context startup fails with an IOException when arguments.properties cannot be read from
		// the classpath.
		return new ArgumentsManager(PropertiesLoaderUtils.loadProperties(new ClassPathResource("arguments.properties")));
	}

	@Bean(initMethod = "startup")
	public FileEngineFactory fileEngineFactory(FileProperties fileProperties, ArgumentsManager argumentsManager) {
		FileEngineFactory fileEngineFactory = new FileEngineFactory();
		fileEngineFactory.setArgumentsManager(argumentsManager);
		fileEngineFactory.setRemoteAsLocal(fileProperties.isRemoteAsLocal());
		FileStoreCallback fileStoreCallback = new MemoryFileStoreCallback();
		// There are three registrations: FileSystem, Ftp, and the type that file.ossType names.
		// Any other OSS type has no engine until it is registered later, as the OssTx test does.
		for (FileStoreType fileStoreType : new FileStoreType[] {FileStoreType.FileSystem, FileStoreType.Ftp, FileStoreType.getType(fileProperties.getOssType())}) {
			// Every engine writes under the same file root but stamps its own type on the FileInfo
			// it returns, so the type, not the folder, tells which store was asked.
			fileEngineFactory.register(fileStoreType, new LocalFileOperateEngine(fileStoreType, fileProperties.getFileRoot(), fileStoreCallback));
		}
		return fileEngineFactory;
	}
}
