/*
 * Speaks HTTP over a raw socket, plain or TLS, to a fixed host and port. connect opens the socket
 * and its buffered streams, write sends text optionally followed by CRLF, and readResponse parses
 * a status line, headers and body into an HttpResponse. The body length comes from Content-Length
 * when present; otherwise reading runs to end of stream. An I/O failure in write or readResponse
 * disconnects, so connect must be called again before the next use.
 */
package com.dalbeto.esalesmustika.app.engine.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import com.dalbeto.esalesmustika.app.engine.connection.ConnectionBase;

public class HttpConnector extends ConnectionBase {

	public static final byte[] LINE_END = "\r\n".getBytes();
	
	private Socket socket;
	
	private String baseUrl;
	
	private String hostName;
	
	private int port;
	
	private String protocol = "TLS";
	
	/**
	 * Read timeout in milliseconds, applied to the socket only at connect. A value of 0 makes
	 * reads block with no timeout.
	 */
	private int soTimeout;
	
	private boolean connected;
	
	private BufferedOutputStream outStream;
	
	/**
	 * Keeps the text, line end and flush of one write call together, so that writes from
	 * concurrent threads do not interleave.
	 */
	private final Object writeLock = new Object();

	private BufferedInputStream inStream;
	
	private boolean useSsl;
	
	/**
	 * -1 means no limit. Otherwise it caps the bytes per line, the total header characters, and
	 * the body bytes read when there is no Content-Length.
	 */
	private long readLimit;
	
	private int bufferSize;
	
	private byte[] lineEnd;

	/**
	 * Incremented once per readResponse on a connected socket.
	 */
	private long requestCount;
	
	public HttpConnector(String address, String hostName, int port) {
		super(address, "HttpConnector");
		
		this.baseUrl = address == null ? "" : address;
		this.hostName = hostName == null ? "" : hostName;
		this.port = port < 0 ? 0 : port;
		soTimeout = 0;
		socket = null;
		connected = false;
		outStream = null;
		inStream = null;
		useSsl = false;
		readLimit = -1;
		bufferSize = 1024;
		lineEnd = LINE_END;
		requestCount = 0;
	}
	
	public final String getProtocol() {
		return protocol;
	}
	
	public String writeLine(String text) {
		return write(text, true);
	}
	
	/**
	 * Returns "" on success. Returns null for null text, no open connection, or any failure.
	 */
	public String write(String text, boolean newLine) {
		if (text == null) return null;
		String errorText;
		if (outStream == null) {
			return null;
		} else {
			try {
				byte[] bytes = text.getBytes(); // default charset
				synchronized (writeLock) {
					outStream.write(bytes);
					System.out.println(text);
					if (newLine) outStream.write(lineEnd);
					
					outStream.flush();
				}
				errorText = ""; // success
			} catch (IOException ex) {
				logDebug("", ex.getMessage());
				ex.printStackTrace();
				// the socket is unusable after an IOException, so drop the connection
				disconnect();
				errorText = null;
			} catch (Error | Exception ex) {
				logError("", ex);
				ex.printStackTrace();
				errorText = null;
			}
		}
		return errorText;
	}
	
	public void setSoTimeout(int millis) {
		soTimeout = millis;
	}
	
	/**
	 * Replaces the inherited timeout with the socket read timeout. Like setSoTimeout, the value
	 * reaches the socket only on the next connect.
	 */
	@Override
	public void setTimeout(long millis) {
		soTimeout = (int) millis;
	}
	
	public void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}
	
	/**
	 * 
	 * @param 	times	optional; times[0] receives the connect duration in milliseconds
	 * @return	true if connected
	 */
	public boolean connect(long[] times) {
		// Returns true at once when already connected, without opening a new socket.
		if (!connected) {
			boolean ok = true;
			try {
				if (times != null) times[0] = System.currentTimeMillis();
				if (useSsl) {
					// Uses default key and trust managers. Setting the HTTPS identification
					// algorithm makes the handshake check that the certificate matches hostName.
					SSLContext sc = SSLContext.getInstance(getProtocol());
					sc.init(null, null, null); // default trust managers
					SSLSocketFactory factory = sc.getSocketFactory();
					SSLSocket sslSocket = (SSLSocket) factory.createSocket(hostName, port);
					SSLParameters sslParams = sslSocket.getSSLParameters();
					sslParams.setEndpointIdentificationAlgorithm("HTTPS");
					sslSocket.setSSLParameters(sslParams);
					socket = sslSocket;
				} else {
					socket = new Socket(hostName, port);
				}
				// times[0] held the start time and now holds the elapsed time, on success and on
				// failure alike.
				if (times != null) times[0] = System.currentTimeMillis() - times[0];
			} catch (Error | Exception ex) {
				if (times != null) times[0] = System.currentTimeMillis() - times[0];
				ok = false;
				logError("", ex);
			}
			// The timeout and streams are set up in their own try, so a failure there still
			// reaches the reset below and leaves all three fields null.
			if (ok) {
				try {
					socket.setSoTimeout(soTimeout);
					outStream = new BufferedOutputStream(socket.getOutputStream(), 1024);
					inStream = new BufferedInputStream(socket.getInputStream(), 1024);
					connected = true;
				} catch (Error | Exception ex) {
					logError("", ex);
				}
			}
			if (!connected) {
				socket = null;
				outStream = null;
				inStream = null;
			}
		}
		return connected; // success
	}
	
	/**
	 * Reads one line byte by byte, mapping each byte straight to a char. CR bytes are dropped and
	 * LF ends the line. Returns null when the stream ends, even if part of a line was read. With
	 * readLimit set, CR bytes also count toward the limit; a limit of 5 returns after five bytes
	 * with no LF.
	 */
	String readLine() throws IOException {
		
		int b;
		int count = 0;
		StringBuilder sb = new StringBuilder();
		do {
			b = inStream.read();
			if (b > -1) {
				if (b == '\r') { // ignored
					count++;
					continue;
				}
				if (b == '\n') break;
				count++;
				sb.append((char)b);
			} else {
				break;
			}
		} while (readLimit <= -1 || readLimit > count);
		return b < 0 ? null : sb.toString();
	}
	
	/**
	 * @param 	times	optional; times[0] receives the read duration in milliseconds
	 */
	ArrayList<String> readHeaderLines(long[] times) throws IOException {

		ArrayList<String> lines = new ArrayList<>();
		int count = 0;
		String line;
		try {
			if (times != null) times[0] = System.currentTimeMillis();
			while ((line = readLine()) != null) { // headers end at the first empty line
				// Sums the characters of the header lines, without their line ends, to compare
				// with readLimit.
				count += line.length(); 
				if (!line.equals("")) lines.add(line);
				else break;
				if (readLimit > -1 && readLimit <= count) break;
			}
			if (times != null) times[0] = System.currentTimeMillis() - times[0];
		} catch (IOException e) {
			if (times != null) times[0] = System.currentTimeMillis() - times[0];
			throw new IOException(e);
		}
		// line is null only if the stream ended before the blank line. A stop caused by the read
		// limit instead returns the lines collected so far.
		if (line == null) {// error
			throw new IOException("End of stream at index: " + count);
		}
		return lines;
	}
	
	/**
	 * times[1] receives the body read time. Without a limit this returns only at end of stream, so
	 * the server has to close the connection or the socket timeout has to fire; a timeout surfaces
	 * as a wrapped IOException.
	 */
	protected byte[] readAll(long[] times) throws IOException {

		byte[] buffer = new byte[bufferSize]; 
		ByteArrayOutputStream bab = new ByteArrayOutputStream();
		int readLen;
		
		if (times != null) times[1] = System.currentTimeMillis();
		
		try {
			while ((readLen = inStream.read(buffer)) != -1) {
				bab.write(buffer, 0, readLen);
				// With a limit set, this stops after the first read that reaches the limit.
				if (readLimit > -1 && bab.size() >= readLimit) break;
			}
			if (times != null) times[1] = System.currentTimeMillis() - times[1];
		} catch (IOException e) {
			if (times != null) times[1] = System.currentTimeMillis() - times[1];
			throw new IOException(e);
		}

		return bab.toByteArray();
	}
	
	/**
	 * Collects exactly length bytes and trims the excess from the last chunk. For example, with
	 * length 1500 and 1024-byte reads, the second read brings readCount to 2048, so gap = 1024 -
	 * 548 = 476 and the total is 1500.
	 */
	protected byte[] readBytes(int length, long[] times) throws IOException {
		
		if (length == 0) return null; // empty body
		
		byte[] buffer = new byte[bufferSize];
		ByteArrayOutputStream bab = new ByteArrayOutputStream();
		int readCount = 0, readNum, gap;
		
		try {
			if (times != null) times[1] = System.currentTimeMillis();
			while((readNum = inStream.read(buffer)) != -1) {
				readCount += readNum;
				if (readCount < length) {
					bab.write(buffer, 0, readNum);
				} else {
					gap = readNum - (readCount - length);
					bab.write(buffer, 0, gap);
					break;
				}
			}
			if (times != null) times[1] = System.currentTimeMillis() - times[1];
		} catch (IOException e) {
			if (times != null) times[1] = System.currentTimeMillis() - times[1];
			throw new IOException(e);
		}
		
		// An IOException is thrown if the stream ends before length bytes have arrived.
		if (readNum == -1 && bab.size() < length) { // error
			throw new IOException("End of stream at index: " + readCount);
		}
		
		return bab.toByteArray();
	}

	/**
	 * Returns null when not connected or when the headers cannot be read. The response object
	 * exists once the headers are read, so a failure while reading the body returns it without a
	 * body and still disconnects. A rejected status line also skips the body.
	 */
	public HttpResponse readResponse(long[] times) {
		
		HttpResponse result = null;
		ArrayList<String> headers = null;
		try {
			if (connected) {
				requestCount++;
				headers = readHeaderLines(times);
				result = new HttpResponse();
				if (result.parseHeaders(headers)) {
					String bodyText = null;
					// A missing or non-numeric Content-Length gives -1, so the body is read to end
					// of stream.
					int contentLength = result.getIntHeader("Content-Length", -1);
					byte[] bodyBytes = null;
					if (contentLength == -1) bodyBytes = readAll(times);
					else bodyBytes = readBytes(contentLength, times);
					// Only a non-empty body is set, decoded with the platform default charset. An
					// empty body leaves getBody null.
					if (bodyBytes != null && bodyBytes.length != 0) {
						bodyText = new String(bodyBytes);
						result.setBody(bodyText);
					}
				}
			}
		} catch (IOException ex) {
			logDebug("", ex.getMessage());
			disconnect();
		} catch (Error | Exception ex) {
			logError("", ex);
			disconnect();
		} 
		return result;
	}
	
	public final boolean isConnected() {
		return connected;
	}
	
	/**
	 * Errors from close are ignored. The socket and both streams are cleared either way.
	 */
	public void disconnect() {
		if (isConnected()) {
			connected = false;
			try {
				if (socket != null) socket.close();
			} catch (IOException ex) {}
			socket = null;
			inStream = null;
			outStream = null;
		}
	}
	
}
