/*
 * Tests the request layer against the backend, which is started once for the whole class. Logins
 * go through SocketRequest and come back as the server's JSON, and a refused port gives
 * CODE_CONNECT_FAIL. A silent server makes HttpConnector.readResponse return null once its timeout
 * passes. Smaller checks cover StorageDirs.uniqueFile and JsonRecord on edge input. The last test
 * fetches project downloads and checks that OkHttp's logger and the ApiRetrofit tag record nothing
 * that reveals the request. One test changes the shared system property backend.address and
 * restores it in a finally block.
 */
package com.dalbeto.esalesmustika.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.Screens;
import com.dalbeto.esalesmustika.app.engine.http.HttpConnector;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;
import com.dalbeto.esalesmustika.app.engine.util.StorageDirs;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class SocketRequestTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Builds the Bundle that ApiClient's login request takes, hashing the password with
     * Backend.md5 first. The login is sent through a SocketRequest, and the ApiResult is whatever
     * send gives back.
     */
    private static ApiResult login(String email, String password) throws Exception {
        Bundle data = new Bundle();
        data.putString("IMEI", "356938035643809");
        data.putString("Email", email);
        data.putString("Password", Backend.md5(password));
        data.putString("FirebaseID", "");
        return new SocketRequest("", "test").send("test", ApiClient.getInstance().login(data));
    }

    @Test
    public void loginComesBackAsTheServersJson() throws Exception {
        ApiResult result = login("sales@mail.example", "sales123");

        // Code 0 and "200 OK" describe the transport only; the server's verdict is in the Value
        // field of the returned JSON.
        assertEquals(0, result.getCode());
        assertEquals("200 OK", result.getMessage());
        JSONObject json = new JSONObject(result.getData());
        assertEquals("1", json.getString("Value"));
        assertEquals("Budi Santoso", json.getString("Name"));
    }

    @Test
    public void wrongPasswordComesBackAsTheServersMessage() throws Exception {
        ApiResult result = login("sales@mail.example", "wrong");

        // A wrong password still gives code 0, because the rejection arrives as the Value of the
        // server's JSON and not as an error code.
        assertEquals(0, result.getCode());
        assertEquals("Email atau password salah.", new JSONObject(result.getData()).getString("Value"));
    }

    @Test
    public void refusedConnectionGivesConnectFailed() throws Exception {
        String address = System.getProperty("backend.address");
        int closedPort;
        // Binding port 0 and closing the socket right away leaves a free port with no listener, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("backend.address", "127.0.0.1:" + closedPort);
        try {
            assertEquals(SocketRequest.CODE_CONNECT_FAIL, login("sales@mail.example", "sales123").getCode());
        } finally {
            // Putting the old address back keeps the later tests pointed at the running backend,
            // even when the assertion fails.
            System.setProperty("backend.address", address);
        }
    }

    /** Runs the work on its own thread and gives its result, failing after 5 seconds. */
    private static <T> T within5s(Callable<T> work) throws Exception {
        // task.get throws a TimeoutException after 5 seconds, so a hanging call fails the test
        // instead of stalling the run; an exception thrown by the work comes back wrapped in an
        // ExecutionException.
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        return task.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void aServerThatNeverAnswersTimesOutAfterTheTimeoutSet() throws Exception {
        // The operating system accepts the connection into the backlog, but nothing ever reads or
        // writes, so connect succeeds and readResponse waits out the 500 ms timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            HttpConnector connector = new HttpConnector("", "127.0.0.1", silent.getLocalPort());
            connector.setTimeout(500);
            assertTrue(connector.connect(null));
            assertNull(within5s(() -> connector.readResponse(null)));
        }
    }

    @Test
    public void aTakenFileNameWithoutDotGetsANumber() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        assertTrue(new File(dir, "report").createNewFile());
        // Since "report" already exists and has no extension, the next free name is "report_2", so
        // numbering starts at 2.
        assertEquals(new File(dir, "report_2"), within5s(() -> StorageDirs.uniqueFile(dir, "report")));
    }

    @Test
    public void aRecordOfTextThatIsNoJsonReadsEmpty() {
        // Text that isn't JSON gives an empty string for the key instead of throwing.
        assertEquals("", new JsonRecord("").getString("Kode"));
    }

    @Test
    public void aReleaseBuildWritesNoRequestToTheLog() throws Exception {
        Screens.freshDatabase();
        Screens.signIn("SA0001", "Budi Santoso", "sales@mail.example", 1);
        List<String> logged = new ArrayList<>();
        // Collects every message that OkHttp's logger publishes during the request; the list must
        // stay empty.
        Handler keep = new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(keep);
        AtomicBoolean answered = new AtomicBoolean();
        // The callback stores its success flag, so idleUntil returns true only when the download
        // request succeeds within 5 seconds.
        com.dalbeto.esalesmustika.app.api.ApiClient.getProjectDownload((data, success, message) -> answered.set(success), "MGR");

        assertTrue(Screens.idleUntil(answered::get, 5000));
        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(keep);
        assertEquals(new ArrayList<String>(), logged);
        // Every ApiRetrofit line in Robolectric's log is checked, and none may contain the IMEI
        // that login sends.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApiRetrofit")) {
            assertFalse(item.msg, item.msg.contains("356938035643809")); // with the email, it gives the token
        }
    }
}
