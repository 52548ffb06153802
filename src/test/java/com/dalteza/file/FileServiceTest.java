/*
 * Checks the file service end to end. Each test builds a fresh Spring context from
 * FileConfiguration, with the file root pointed at a temporary folder, and drives the
 * FileOperateSpi that ServiceLoader supplies. Settings are changed through system properties,
 * which Spring's environment ranks above file.properties, so a property set before start changes
 * what the new context reads. The provider must be reloaded after every restart.
 */
package com.dalteza.file;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.dalteza.base.FileOperateSpi;
import com.dalteza.base.PlatformRuntimeException;
import com.dalteza.file.util.FileStoreUtils;
import com.walker.file.FileInfo;
import com.walker.file.FileStoreType;
import com.walker.infrastructure.arguments.ArgumentsManager;
import com.walker.infrastructure.arguments.ElementNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The jobs of the file service, through FileConfiguration and the FileOperateSpi that ServiceLoader loads.
 */
public class FileServiceTest {

	/**
	 * A fresh temporary folder for each test serves as the file root and is removed afterwards.
	 */
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	private AnnotationConfigApplicationContext context;
	private FileOperateSpi spi;

	@Before
	public void setUp() {
		start(null);
	}

	@After
	public void tearDown() {
		context.close();
		// Cleared after every test because system properties outlive the context and would keep
		// remoteAsLocal off in later tests.
		System.clearProperty("file.remoteAsLocal");
	}

	/**
	 * (Re)starts the context with the file root in the temporary folder; arguments, when given,
	 * replace arguments.properties.
	 */
	private void start(Properties arguments) {
		// A test may restart several times; each call closes the running context before it builds
		// a new one.
		if (context != null) {
			context.close();
		}
		System.setProperty("file.fileRoot", root.getRoot().getPath());
		context = new AnnotationConfigApplicationContext();
		if (arguments != null) {
			// The given properties take the place of arguments.properties; the tests that pass
			// them expect the service to see only these values.
			context.registerBean("argumentsManager", ArgumentsManager.class, () -> new ArgumentsManager(arguments));
		}
		context.register(FileConfiguration.class);
		context.refresh();
		// A new ServiceLoader creates a new provider instance. An instance loaded earlier keeps
		// the settings it read, as settingsAreReadOnceAndKept shows.
		spi = ServiceLoader.load(FileOperateSpi.class).iterator().next();
	}

	private void remoteAsLocalOff() {
		System.setProperty("file.remoteAsLocal", "false");
		start(null);
	}

	private static InputStream in(String text) {
		return new ByteArrayInputStream(text.getBytes(UTF_8));
	}

	private String read(FileInfo fileInfo) throws IOException {
		// Reads the bytes actually written on disk through the stored relative path, rather than
		// trusting the FileInfo.
		return new String(Files.readAllBytes(root.getRoot().toPath().resolve(fileInfo.getPath())), UTF_8);
	}

	/**
	 * Uploads a one-byte file through the single or the array FTP overload and returns the store
	 * type recorded, which shows which engine took it.
	 */
	private FileStoreType ftpType(boolean array) throws Exception {
		return array ? spi.uploadFileToFtp(new InputStream[] {in("a")}, new String[] {"a.txt"}, "g", new long[] {1}, null, null)[0].getFileStoreType()
				: spi.uploadFileToFtp(in("a"), "a.txt", "g", 1, null, null).getFileStoreType();
	}

	private FileStoreType ossType(boolean array, FileStoreType type) throws Exception {
		return array ? spi.uploadFileToOss(new InputStream[] {in("a")}, new String[] {"a.txt"}, "g", new long[] {1}, null, null, type)[0].getFileStoreType()
				: spi.uploadFileToOss(in("a"), "a.txt", "g", 1, null, null, type).getFileStoreType();
	}

	@Test
	public void startupReadsTheUrlPrefixesAndLeavesOutTypesWithNone() {
		// The prefix map is static and outlives contexts, so it is emptied and then refilled by
		// one startup. Types with no prefix configured must be absent from it.
		FileStoreUtils.fileStoreTypeUrlPrefix.clear();
		start(null);
		Map<String, String> expected = new HashMap<>();
		expected.put("fs", "http://localhost:8080/file");
		expected.put("oss_ali", "http://oss.localhost");
		assertEquals(expected, FileStoreUtils.fileStoreTypeUrlPrefix);
	}

	@Test
	public void uploadToLocalStoresUnderTheRootAndTellsTheCallback() throws Exception {
		FileInfo one = spi.uploadFileToLocal(in("hello"), "a.txt", "g1", 5, 1, "me");
		assertEquals("hello", read(one));
		// The stored name is the group, a slash, 32 lowercase hex characters and the extension of
		// the original name.
		assertTrue(one.getPath(), one.getPath().matches("g1/[0-9a-f]{32}\\.txt"));
		assertSame(one, spi.getFileInfo(Long.parseLong(one.getId())));
		// "x" has no dot, so it is stored without an extension.
		FileInfo[] two = spi.uploadFileToLocal(new InputStream[] {in("x"), in("yz")}, new String[] {"x", "y.pdf"}, "g2", new long[] {1, 2}, null, null);
		assertEquals("x", read(two[0]));
		assertEquals("yz", read(two[1]));
		assertEquals(FileStoreType.FileSystem, two[1].getFileStoreType());
	}

	@Test
	public void ftpUploadIsStoredLocallyUnlessRemoteAsLocalIsOff() throws Exception {
		// With remoteAsLocal at its default of true, an FTP upload is expected to come back as a
		// FileSystem file.
		assertEquals(FileStoreType.FileSystem, ftpType(false));
		assertEquals(FileStoreType.FileSystem, ftpType(true));
		// remoteAsLocalOff restarts the context and reloads spi; only then do FTP uploads keep the
		// Ftp type.
		remoteAsLocalOff();
		assertEquals(FileStoreType.Ftp, ftpType(false));
		assertEquals(FileStoreType.Ftp, ftpType(true));
	}

	@Test
	public void ossUploadRefusesOtherTypesAndIsRoutedAsFtpIs() throws Exception {
		for (boolean array : new boolean[] {false, true}) {
			// Ftp and null are not OSS types, and both overloads refuse them with
			// UnsupportedOperationException.
			assertThrows(UnsupportedOperationException.class, () -> ossType(array, FileStoreType.Ftp));
			assertThrows(UnsupportedOperationException.class, () -> ossType(array, null));
			assertEquals(FileStoreType.FileSystem, ossType(array, FileStoreType.OssAli));
		}
		remoteAsLocalOff();
		assertEquals(FileStoreType.OssAli, ossType(false, FileStoreType.OssAli));
		assertEquals(FileStoreType.OssAli, ossType(true, FileStoreType.OssAli));
	}

	@Test
	public void deprecatedUploadsGoToTheirOwnEngine() throws Exception {
		// The deprecated FTP upload keeps the Ftp type even while remoteAsLocal is on, unlike the
		// newer overload checked above.
		assertEquals(FileStoreType.FileSystem, spi.uploadFileToSystem(in("a"), "a.txt", "g", 1).getFileStoreType());
		FileInfo ftp = spi.uploadFileToFtp(in("b"), "b.txt", "g", 1);
		assertEquals(FileStoreType.Ftp, ftp.getFileStoreType());
		assertEquals("b", read(ftp));
	}

	@Test
	public void fileDetailsAreFoundWhicheverEngineStoredTheFile() throws Exception {
		remoteAsLocalOff();
		FileInfo ftp = spi.uploadFileToFtp(in("a"), "a.txt", "g", 1, null, null);
		FileInfo oss = spi.uploadFileToOss(in("b"), "b.txt", "g", 1, null, null, FileStoreType.OssAli);
		assertSame(ftp, spi.getFileInfo(Long.parseLong(ftp.getId())));
		assertNull(spi.getFileInfo(-1));
		// Results follow the order of the requested ids and drop the unknown "-1". getFileInfoList
		// is not on the SPI, hence the cast.
		assertEquals(Arrays.asList(oss, ftp), ((DefaultFileOperateSpi) spi).getFileInfoList(Arrays.asList(oss.getId(), "-1", ftp.getId())));
	}

	@Test
	public void ossDownloadReturnsTheStoredBytesAndWrapsFailures() throws Exception {
		FileInfo fileInfo = spi.uploadFileToOss(in("oss"), "a.txt", "g", 3, null, null, FileStoreType.OssAli);
		// The download key is the path under the file root; with remoteAsLocal on, the OSS upload
		// was stored locally.
		assertEquals("oss", new String(spi.downloadOssFile(fileInfo.getPath()), UTF_8));
		// A missing file surfaces as the unchecked PlatformRuntimeException.
		assertThrows(PlatformRuntimeException.class, () -> spi.downloadOssFile("g/missing.txt"));
	}

	@Test
	public void cdnUrlIsThePrefixOfTheUploadType() {
		assertEquals("http://localhost:8080/file", spi.getCdnUrl());
		start(new Properties());
		// With an empty argument set, getCdnUrl throws ElementNotFoundException instead of
		// returning null.
		assertThrows(ElementNotFoundException.class, spi::getCdnUrl);
	}

	@Test
	public void clearCdnPrefix() {
		assertEquals("g/a.pdf", spi.clearCdnPrefix("http://localhost:8080/file/g/a.pdf"));
		// Only the configured prefix and its slash are cut, so a relative path and the empty
		// string come back as given.
		assertEquals("/file/a.pdf", spi.clearCdnPrefix("/file/a.pdf"));
		assertEquals("", spi.clearCdnPrefix(""));
		// The prefix with and without a trailing slash must strip to the same key.
		for (String cdnUrl : new String[] {"http://cdn.localhost", "http://cdn.localhost/"}) {
			Properties arguments = new Properties();
			arguments.setProperty("uploadType", "oss_ali");
			arguments.setProperty("file.url.prefix.oss_ali", cdnUrl);
			start(arguments);
			assertEquals("g/a.pdf", spi.clearCdnPrefix("http://cdn.localhost/g/a.pdf"));
			// Not every URL on the CDN host is cut: this callback path is expected back unchanged.
			assertEquals("http://cdn.localhost/callback/alipay/a", spi.clearCdnPrefix("http://cdn.localhost/callback/alipay/a"));
			assertEquals("http://other.localhost/a.pdf", spi.clearCdnPrefix("http://other.localhost/a.pdf"));
		}
	}

	@Test
	public void settingsAreReadOnceAndKept() {
		assertEquals(FileStoreType.OssAli, spi.getOssFileStoreType());
		assertEquals("http://oss.localhost", spi.getOssPrefix());
		assertEquals(root.getRoot().getPath(), spi.getFileRootConfig());
		// first is kept across the restart to show that a provider keeps the remoteAsLocal it read
		// when created, while the reloaded provider sees false.
		FileOperateSpi first = spi;
		assertTrue(first.isRemoteAsLocal());
		remoteAsLocalOff();
		assertTrue(first.isRemoteAsLocal());
		assertFalse(spi.isRemoteAsLocal());
	}

	@Test
	public void registerRefusesNullAndAnUploadNeedsAnEngine() throws Exception {
		// remoteAsLocal is turned off so that an OSS upload is sent to the engine of its own type.
		remoteAsLocalOff();
		FileEngineFactory fileEngineFactory = context.getBean(FileEngineFactory.class);
		// The configuration registers no OssTx engine. So an OssTx upload fails with
		// IllegalArgumentException before this registration, and keeps the OssTx type after it.
		LocalFileOperateEngine engine = new LocalFileOperateEngine(FileStoreType.OssTx, root.getRoot().getPath(), new MemoryFileStoreCallback());
		assertThrows(IllegalArgumentException.class, () -> fileEngineFactory.register(null, engine));
		assertThrows(IllegalArgumentException.class, () -> fileEngineFactory.register(FileStoreType.OssTx, null));
		assertThrows(IllegalArgumentException.class, () -> ossType(false, FileStoreType.OssTx));
		fileEngineFactory.register(FileStoreType.OssTx, engine);
		assertEquals(FileStoreType.OssTx, ossType(false, FileStoreType.OssTx));
	}
}
