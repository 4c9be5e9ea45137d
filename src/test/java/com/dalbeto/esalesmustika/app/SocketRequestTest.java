package com.dalbeto.esalesmustika.app;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.dalbeto.esalesmustika.Backend;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SocketRequestTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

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

        assertEquals(0, result.getCode());
        assertEquals("200 OK", result.getMessage());
        JSONObject json = new JSONObject(result.getData());
        assertEquals("1", json.getString("Value"));
        assertEquals("Budi Santoso", json.getString("Name"));
    }

    @Test
    public void wrongPasswordComesBackAsTheServersMessage() throws Exception {
        ApiResult result = login("sales@mail.example", "wrong");

        assertEquals(0, result.getCode());
        assertEquals("Email atau password salah.", new JSONObject(result.getData()).getString("Value"));
    }

    @Test
    public void refusedConnectionGivesConnectFailed() throws Exception {
        String address = System.getProperty("backend.address");
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("backend.address", "127.0.0.1:" + closedPort);
        try {
            assertEquals(SocketRequest.CODE_CONNECT_FAIL, login("sales@mail.example", "sales123").getCode());
        } finally {
            System.setProperty("backend.address", address);
        }
    }
}
