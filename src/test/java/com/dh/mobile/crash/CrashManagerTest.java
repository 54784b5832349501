/*
 * Checks CrashManager end to end under Robolectric. A local HttpServer on a free port plays the
 * upload endpoint: it records each request body and answers with the status field. init puts a
 * recording default handler in place before CrashManager.init, so a test can see whether
 * CrashHandler passes an exception on; tearDown restores the original handler and stops the server
 * so tests don't affect one another. Uploads run off the test thread, so await polls a condition
 * while idling the main looper until the condition holds or a deadline passes.
 */
package com.dh.mobile.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dh.mobile.crash.handler.CrashHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CrashManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * CrashManager writes reports to this folder and uploads from it; tests drop files here to
	 * stage an upload.
	 */
	private final File dir = new File(app.getFilesDir(), CrashManager.saveFolder);
	/**
	 * Copy-on-write lists, because the server's threads add to them while the test thread reads
	 * them.
	 */
	private final List<String> bodies = new CopyOnWriteArrayList<>();
	private final List<Throwable> seen = new CopyOnWriteArrayList<>();
	private final AtomicInteger answered = new AtomicInteger();
	/**
	 * volatile so that a status set by a test is seen by the server's threads; 200 unless a test
	 * changes it.
	 */
	private volatile int status = 200;
	private Thread.UncaughtExceptionHandler original;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		original = Thread.getDefaultUncaughtExceptionHandler();
		// Port 0 lets the system choose a free port, which init reads back to build the upload
		// URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// ISO-8859-1 maps each byte to exactly one char, so binary gzip parts can be compared
			// as text, byte for byte.
			bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			// A length of -1 sends the headers with no response body.
			ex.sendResponseHeaders(status, -1);
			ex.close();
			// Counted after close, so a test waiting on answered knows the reply has gone out.
			answered.incrementAndGet();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	/** The chain that the app's start makes once: a recording default, then CrashHandler. */
	private void init() {
		// Installed before init, so CrashHandler finds it as the previous handler to chain to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/dump";
		// The assertions look for 9.9.9, u-1 and chan in the file names and form fields, and
		// expect 3 back as soFileVersion.
		CrashManager.getInstance().init(app, url, "9.9.9", "u-1", "chan", 3);
	}

	private void setNetwork(NetworkInfo info) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/**
	 * A NetworkInfo of the given type in which both the state and the connected flag follow
	 * connected, and which is always marked available.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
	}

	/**
	 * Returns on timeout without failing, and the test's own asserts then report what is missing.
	 * A condition of () -> false waits the full time to show that nothing arrives.
	 */
	private static void await(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle runs main-thread work that was posted just before the condition held.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File file(String name, byte[] content) throws Exception {
		File f = new File(dir, name);
		FileUtils.writeByteArrayToFile(f, content);
		return f;
	}

	/**
	 * Finds the request whose multipart body holds a file part with that name, and fails with the
	 * number of requests that arrived.
	 */
	private String body(String partName) {
		for (String b : bodies) {
			if (b.contains("name=\"" + partName + "\"; filename=")) return b;
		}
		throw new AssertionError("no request with part " + partName + " in " + bodies.size());
	}

	private static void assertField(String body, String name, String value) {
		// Matches a part named name, skips its header lines up to the blank line, and then needs
		// exactly value followed by CRLF, e.g. the part type with the body log.
		Pattern p = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n" + Pattern.quote(value) + "\r\n");
		assertTrue(name + "=" + value, p.matcher(body).find());
	}

	@Test
	public void appStartHandsCrashManagerTheShippedVersionAndCanal() {
		// No init here, so the test sees what the app's own start set: the shipped version and
		// channel, a UUID also stored in the default preferences, and CrashHandler as the default
		// handler.
		assertEquals("1.0.0", CrashManager.GameVersion);
		assertEquals("qmzs", CrashManager.CANAL);
		assertFalse(CrashManager.UUID.isEmpty());
		assertEquals(CrashManager.UUID, PreferenceManager.getDefaultSharedPreferences(app)
				.getString("USER_UUID_FOR_CRASH", ""));
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
	}

	@Test
	public void uncaughtExceptionLeavesReportThenRunsPreviousHandler() throws Exception {
		init();
		RuntimeException boom = new IllegalStateException("boom in game");

		// The handler is called directly, so the test thread survives the crash.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

		// The recording handler got the very same exception, so CrashHandler passed it on after
		// writing its report.
		assertEquals(1, seen.size());
		assertSame(boom, seen.get(0));
		// A report name carries the version, the uuid and a digits-only time after time_.
		File[] reports = dir.listFiles((d, n) -> n.matches("version_9\\.9\\.9_uuid_u-1_time_\\d+\\.log"));
		assertEquals(1, reports.length);
		String report = FileUtils.readFileToString(reports[0], StandardCharsets.UTF_8);
		// Lines end in CRLF, and the report starts with the crash time in yyyy-MM-dd HH:mm:ss
		// form.
		assertTrue(report, Pattern.compile("^CrashTime:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\r\n").matcher(report).find());
		for (String field : new String[] {"AndroidVersion:", "GameVersion:9.9.9\r\n", "Manufacturer:", "Model:",
				"UUID:u-1\r\n", "CrashLog:\r\njava.lang.IllegalStateException: boom in game", "\tat com.dh.mobile.crash.CrashManagerTest"}) {
			assertTrue(field, report.contains(field));
		}
	}

	@Test
	public void uploadPostsEachFileWithItsFieldsAndDeletesItOnSuccess() throws Exception {
		init();
		// Wi-Fi is connected, so the Wi-Fi-first upload below may proceed.
		setNetwork(network(ConnectivityManager.TYPE_WIFI, true));
		File log = file("a.log", "log text".getBytes(StandardCharsets.UTF_8));
		File lua = file("b.lua", "lua text".getBytes(StandardCharsets.UTF_8));
		byte[] dump = "MDMP dump bytes".getBytes(StandardCharsets.UTF_8);
		File dmp = file("x.dmp", dump);
		// Not a .log, .lua or .dmp file, so the upload leaves it alone.
		File other = file("other.txt", new byte[] {1});

		CrashManager.getInstance().upload(true);
		// Success shows as the three files disappearing, since each file is deleted only after its
		// post succeeds.
		await(() -> !log.exists() && !lua.exists() && !dmp.exists(), 10000);

		assertEquals(3, bodies.size());
		assertFalse(log.exists() || lua.exists() || dmp.exists());
		assertTrue(other.exists());
		assertTrue(body("log").contains("filename=\"a.log\"") && body("log").contains("log text"));
		assertField(body("log"), "type", "log");
		assertTrue(body("lua").contains("filename=\"b.lua\"") && body("lua").contains("lua text"));
		assertField(body("lua"), "type", "lua");
		// Gzips the dump here; the dump part must carry exactly these bytes under the name
		// x.dmp.zip.
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
			gz.write(dump);
		}
		assertTrue(body("dump").contains("filename=\"x.dmp.zip\""));
		assertTrue(body("dump").contains(new String(zipped.toByteArray(), StandardCharsets.ISO_8859_1)));
		assertField(body("dump"), "type", "dmp");
		// Every request carries the fields from init, plus device fields whose values depend on
		// the emulated device, so only the device fields' names are checked.
		for (String b : bodies) {
			assertField(b, "gameVersion", "9.9.9");
			assertField(b, "uuid", "u-1");
			assertField(b, "canal", "chan");
			assertField(b, "soFileVersion", "3");
			assertTrue(b.contains("name=\"lastModifiedTime\"") && b.contains("name=\"osversion\"")
					&& b.contains("name=\"manufacturer\"") && b.contains("name=\"model\""));
		}
	}

	@Test
	public void uploadKeepsFilesWhenTheServerFails() throws Exception {
		init();
		// A 500 answer counts as a failed upload.
		status = 500;
		File log = file("a.log", "log text".getBytes(StandardCharsets.UTF_8));
		File dmp = file("x.dmp", new byte[] {1, 2, 3});

		// false lifts the Wi-Fi requirement, so both files are posted.
		CrashManager.getInstance().upload(false);
		// Waits for both answers and then a further 300 ms, so that a delete coming after the
		// reply would have had time to happen.
		await(() -> answered.get() == 2, 10000);
		await(() -> false, 300);

		assertEquals(2, bodies.size());
		assertTrue(log.exists() && dmp.exists());
	}

	@Test
	public void uploadSendsNothingWithoutWifiWhenWifiFirstOrWithoutNetwork() throws Exception {
		init();
		File log = file("a.log", "log text".getBytes(StandardCharsets.UTF_8));

		// A connected mobile network fails the Wi-Fi-first check, and no network at all fails the
		// plain check.
		setNetwork(network(ConnectivityManager.TYPE_MOBILE, true));
		CrashManager.getInstance().upload(true);
		setNetwork(null);
		CrashManager.getInstance().upload(false);
		// With nothing to wait for, the full 500 ms passes before the test checks that no request
		// came and the log is kept.
		await(() -> false, 500);

		assertTrue(bodies.isEmpty());
		assertTrue(log.exists());
	}
}
