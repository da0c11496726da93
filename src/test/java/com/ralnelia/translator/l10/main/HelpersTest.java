package com.ralnelia.translator.l10.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnelia.translator.l10.main.file.DecInputStream;
import com.ralnelia.translator.l10.main.file.FileSystem;
import com.ralnelia.translator.l10.main.net.FileDownloadStatusListener;
import com.ralnelia.translator.l10.main.net.FileDownloader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;

import voiceserver.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static byte[] pack(int flag, byte[] payload) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		data.write(new byte[16]);
		data.writeInt(flag);
		data.write(new byte[13]);
		data.writeInt(payload.length);
		data.write(new byte[4]);
		if (flag == 400) {
			DeflaterOutputStream zlib = new DeflaterOutputStream(data);
			zlib.write(payload);
			zlib.finish();
		} else {
			data.write(payload);
		}
		return out.toByteArray();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[7];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	@Test
	public void decInputStreamSkipsTheHeaderAndInflatesOnlyFlag400() throws Exception {
		byte[] payload = "voice data, voice data, voice data".getBytes("UTF-8");
		assertArrayEquals(payload, readAll(new DecInputStream(new ByteArrayInputStream(pack(400, payload)))));
		assertArrayEquals(payload, readAll(new DecInputStream(new ByteArrayInputStream(pack(0, payload)))));
	}

	/** Collects what the download thread reports. */
	static class Report implements FileDownloadStatusListener {
		final CountDownLatch done = new CountDownLatch(1);
		final CountDownLatch progress = new CountDownLatch(1);
		boolean success;
		int reports;

		public void onStatusChange(int status, int currentCount, int totalCount) {
			reports++;
			progress.countDown();
		}

		public void onDecompressComplete(int type, boolean result) {
		}

		public void onFileDownFinish(boolean isFinish, int size) {
			success = isFinish;
			done.countDown();
		}
	}

	static Report download(FileDownloader downloader, ByteArrayOutputStream out, String name, int off, int len) throws Exception {
		Report report = new Report();
		downloader.setFileDownloadStatusListener(report);
		downloader.downloadFile(out, null, name, off, len);
		assertTrue(report.done.await(10, TimeUnit.SECONDS));
		return report;
	}

	@Test
	public void fileDownloaderQueriesSizeDownloadsRangesAndReportsErrors() throws Exception {
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		Files.write(new File(tmp.getRoot(), "a.trvoice").toPath(), data);
		HttpServer server = VoiceServer.start(0, tmp.getRoot());
		String url = "http://localhost:" + server.getAddress().getPort() + "/";
		try {
			FileDownloader downloader = new FileDownloader(url, "test");
			assertEquals(20000, downloader.getFileSize(null, "a.trvoice"));

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			assertTrue(download(downloader, out, "a.trvoice", 0, 0).success);
			assertArrayEquals(data, out.toByteArray());
			out.reset();
			assertTrue(download(downloader, out, "a.trvoice", 100, 5).success);
			assertArrayEquals(new byte[] {100, 101, 102, 103, 104}, out.toByteArray());

			assertEquals(0, downloader.getFileSize(null, "missing.trvoice"));
			assertEquals(1, downloader.getLastError());
			assertFalse(download(downloader, out, "missing.trvoice", 0, 0).success);
			assertEquals(1, downloader.getLastError());
			assertEquals("no such file", downloader.getLastErrorString());
		} finally {
			server.stop(0);
		}
		FileDownloader unreachable = new FileDownloader(url, "test");
		assertFalse(download(unreachable, new ByteArrayOutputStream(), "a.trvoice", 0, 0).success);
		assertEquals(99, unreachable.getLastError());
	}

	@Test
	public void fileDownloaderReportsProgressOnUnevenReadsAndAStoppedDownloadAsFailed() throws Exception {
		HttpServer server = VoiceServer.start(0, tmp.getRoot());
		// answers with 100 pieces of 1000 bytes, one every 5 ms
		server.createContext("/slow", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getRequestBody().readAllBytes();
				exchange.getResponseHeaders().set("X-dn-result-code", "0");
				exchange.sendResponseHeaders(200, 0);
				OutputStream body = exchange.getResponseBody();
				try {
					for (int i = 0; i < 100; i++) {
						body.write(new byte[1000]);
						body.flush();
						Thread.sleep(5);
					}
				} catch (Exception e) {
					// the client stopped reading
				}
				exchange.close();
			}
		});
		try {
			FileDownloader downloader = new FileDownloader("http://localhost:" + server.getAddress().getPort() + "/slow", "test");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Report report = download(downloader, out, "a.trvoice", 0, 0);
			assertTrue(report.success);
			assertEquals(100000, out.size());
			assertTrue(report.reports > 1);

			report = new Report();
			downloader.setFileDownloadStatusListener(report);
			downloader.downloadFile(new ByteArrayOutputStream(), null, "a.trvoice");
			assertTrue(report.progress.await(10, TimeUnit.SECONDS));
			downloader.stopDownload();
			assertTrue(report.done.await(10, TimeUnit.SECONDS));
			assertFalse(report.success);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void isWritableCreatesTheFolderAndChecksRoom() throws Exception {
		File dir = new File(tmp.getRoot(), "a/b/voice");
		ShadowStatFs.registerStats(tmp.getRoot(), 100, 10, 10);
		long free = 10L * ShadowStatFs.BLOCK_SIZE;
		assertEquals(FileSystem.ERROR_SUCCESS, FileSystem.isWritable(RuntimeEnvironment.getApplication(), dir.getPath(), (int) free));
		assertTrue(dir.isDirectory());
		assertEquals(FileSystem.ERROR_FS_NOT_ENOUGH_STORAGE, FileSystem.isWritable(RuntimeEnvironment.getApplication(), dir.getPath(), (int) free + 1));
		File file = tmp.newFile("file");
		assertEquals(FileSystem.ERROR_FS_CAN_NOT_CREATE_DIR, FileSystem.isWritable(RuntimeEnvironment.getApplication(), file.getPath() + "/voice", 0));
	}
}
