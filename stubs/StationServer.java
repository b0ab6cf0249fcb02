package com.evronor.radiocapitalfm.stubs;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Stand-in for the stations' streaming server, local only (binds 127.0.0.1). It serves the
 * stations' playlist files (/playlists/capital.pls and .m3u), a bounded ICY-style live stream per
 * station (/live/capital1 and /live/capital2, with StreamTitle metadata when asked with
 * "Icy-MetaData: 1"), generated audio files for download (/files/NAME.mp3) and a small web page
 * (/page.html). Everything is generated; nothing is fetched. Anything else is 404.
 */
public class StationServer {
	public static final int DEFAULT_PORT = 18765;
	/** Audio bytes between two metadata blocks. */
	static final int META_INT = 8192;
	/** Audio bytes sent per stream before it ends. */
	static final int STREAM_LENGTH = 64 * 1024;
	/** Size of a downloadable audio file. */
	static final int FILE_LENGTH = 4096;

	private final int port;
	private ServerSocket serverSocket;
	private Thread acceptor;

	/** Runs the server on DEFAULT_PORT, or on the port given as the first argument, until killed. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new StationServer(port).start();
		System.out.println("StationServer on http://127.0.0.1:" + port + "/");
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			// stop
		}
	}

	public StationServer(int port) {
		this.port = port;
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		final ServerSocket socket = serverSocket;
		acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket client = socket.accept();
						Thread handler = new Thread(new Runnable() {
							@Override
							public void run() {
								handle(client);
							}
						}, "StationServer-client");
						handler.setDaemon(true);
						handler.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "StationServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Closes the listening socket and waits until the port is released, so it can be bound again. */
	public void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
				acceptor.join();
			}
		} catch (IOException e) {
			// nothing to do
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	void handle(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
			String requestLine = in.readLine();
			boolean wantsMeta = false;
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("icy-metadata:") && line.substring(13).trim().equals("1")) {
					wantsMeta = true;
				}
			}
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			String path = parts.length > 1 ? parts[1] : "";
			int query = path.indexOf('?');
			if (query >= 0) {
				path = path.substring(0, query);
			}
			OutputStream out = new BufferedOutputStream(client.getOutputStream());
			String base = "http://127.0.0.1:" + serverSocket.getLocalPort();
			if (path.equals("/live/capital1")) {
				stream(out, wantsMeta, "Capital FM 1", "Pop", "Capital FM hits, live", "Capital FM 1 - Morning Hits");
			} else if (path.equals("/live/capital2")) {
				stream(out, wantsMeta, "Capital FM 2", "Talk", "Capital FM talk and news, live", "Capital FM 2 - News Hour");
			} else if (path.equals("/playlists/capital.pls")) {
				send(out, "audio/x-scpls", text("[playlist]\nFile1=" + base + "/live/capital1\nTitle1=Capital FM 1\nLength1=-1\n"
						+ "File2=" + base + "/live/capital2\nTitle2=Capital FM 2\nLength2=-1\nNumberOfEntries=2\nVersion=2\n"));
			} else if (path.equals("/playlists/capital.m3u")) {
				send(out, "audio/x-mpegurl", text("#EXTM3U\n#EXTINF:-1,Capital FM 1\n" + base + "/live/capital1\n"
						+ "#EXTINF:-1,Capital FM 2\n" + base + "/live/capital2\n"));
			} else if (path.startsWith("/files/") && path.endsWith(".mp3")) {
				byte[] body = new byte[FILE_LENGTH];
				new Random(path.hashCode()).nextBytes(body);
				send(out, "audio/mpeg", body);
			} else if (path.equals("/page.html")) {
				send(out, "text/html", text("<html><head><title>Capital FM</title></head><body>"
						+ "<p><a href=\"/files/sample.mp3\">Download sample.mp3</a></p></body></html>"));
			} else {
				out.write(text("HTTP/1.0 404 Not Found\r\nContent-Type: text/plain\r\nContent-Length: 10\r\n"
						+ "Connection: close\r\n\r\nNot Found\n"));
			}
			out.flush();
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(OutputStream out, String contentType, byte[] body) throws IOException {
		out.write(text("HTTP/1.0 200 OK\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n"));
		out.write(body);
	}

	/**
	 * Sends STREAM_LENGTH bytes of silent MPEG frames (128 kbit/s, 44.1 kHz), with a StreamTitle
	 * metadata block after every META_INT audio bytes if the client asked for metadata.
	 */
	private static void stream(OutputStream out, boolean wantsMeta, String name, String genre, String description,
			String title) throws IOException {
		out.write(text("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + name + "\r\nicy-genre: " + genre
				+ "\r\nicy-description: " + description + "\r\nicy-url: http://127.0.0.1/\r\nicy-br: 128\r\n"
				+ (wantsMeta ? "icy-metaint: " + META_INT + "\r\n" : "") + "Connection: close\r\n\r\n"));
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		byte[] meta = text("StreamTitle='" + title + "';");
		byte[] block = new byte[1 + (meta.length + 15) / 16 * 16];
		block[0] = (byte) ((meta.length + 15) / 16);
		System.arraycopy(meta, 0, block, 1, meta.length);
		for (int sent = 0; sent < STREAM_LENGTH; sent++) {
			out.write(frame[sent % frame.length]);
			if (wantsMeta && (sent + 1) % META_INT == 0) {
				out.write(block);
			}
		}
	}
}
