/*
 * Carries out a request string from app.ApiClient as one raw HTTP GET over the engine's
 * HttpConnector. send hands it to the inherited call. execute, overridden here, opens a fresh
 * connection, writes the request line and headers, reads one response and fills the ApiResult with
 * a code, the status text and the body.
 */
package com.dalbeto.esalesmustika.app;

import com.dalbeto.esalesmustika.app.engine.http.HttpConnector;
import com.dalbeto.esalesmustika.app.engine.http.HttpResponse;
import com.dalbeto.esalesmustika.app.engine.params.ParamMap;
import com.dalbeto.esalesmustika.app.engine.response.ApiClient;
import com.dalbeto.esalesmustika.app.engine.response.ApiResult;

/**
 * Sends a request built by app.ApiClient ("Name?key=value&...") to the backend as an HTTP GET of
 * /api/Name over the engine's socket connector. The backend's address is the setting
 * "backend.address" (host:port).
 */
public class SocketRequest extends ApiClient {

    public static final String DEFAULT_ADDRESS = "203.0.113.10:7002";

    public SocketRequest(String name, String tag) {
        super(name, tag);
    }

    public ApiResult send(String tag, String request) {
        return call(tag, request);
    }

    @Override
    protected ApiResult createResult() {
        return new ApiResult();
    }

    @Override
    protected void execute(ParamMap params, String tag, String request, ApiResult result) {
        String address = System.getProperty("backend.address", DEFAULT_ADDRESS);
        int colon = address.lastIndexOf(':');
        HttpConnector connector = new HttpConnector(address, address.substring(0, colon),
                Integer.parseInt(address.substring(colon + 1)));
        // Twenty seconds in milliseconds, matching the Retrofit client's timeouts in
        // api2.ApiClient.
        connector.setSoTimeout(20000);
        long[] times = new long[2];
        if (!connector.connect(times)) {
            result.setCode(CODE_CONNECT_FAIL);
            return;
        }
        try {
            // "Connection: close" asks the server to end the response by closing. The connector is
            // disconnected in finally, whether writing or reading fails or succeeds.
            if (connector.write("GET /api/" + request + " HTTP/1.1\r\nHost: " + address
                    + "\r\nConnection: close\r\n", true) == null) {
                result.setCode(CODE_WRITE_FAIL);
                return;
            }
            HttpResponse response = connector.readResponse(times);
            if (response == null) {
                result.setCode(CODE_READ_FAIL);
                return;
            }
            // CODE_OK means only that a response came back; the HTTP status, e.g. "404 Not Found",
            // is left in the message for the caller to check.
            result.setCode(CODE_OK);
            result.setMessage(response.getStatus());
            result.setData(response.getBody());
        } finally {
            connector.disconnect();
        }
    }
}
