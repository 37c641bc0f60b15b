/*
 * Stand-in for the activation server (licence and provisioning), not the real one: it refuses every
 * activation code. Each request that ActivationProcess posts to /activationserver/activation gets the
 * JSON of an ActivationResponseModel whose retCode is RET_CODE_ERR_ACTIVATION_CODE_NOT_FOUND (1002), so
 * the app ends in its activation-code error callback.
 *
 * Run: java ... com.belsaro.mdc.stubs.activation.ActivationServer PORT (loopback only), and start the
 * app with -Dmdc.activation.url=http://localhost:PORT/activationserver/activation.
 * Tests: new ActivationServer(0), start(), point mdc.activation.url at getUrl(), stop().
 */
package com.belsaro.mdc.stubs.activation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ActivationServer {

	public static final String PATH = "/activationserver/activation";
	/** ActivationResponseModel.RET_CODE_ERR_ACTIVATION_CODE_NOT_FOUND */
	static final int RET_CODE_ERR_ACTIVATION_CODE_NOT_FOUND = 1002;

	private final HttpServer server;

	/** Port 0 takes any free port; getUrl tells which. */
	public ActivationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				refuse(exchange);
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The URL to give the app in mdc.activation.url. */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + PATH;
	}

	private void refuse(HttpExchange exchange) throws IOException {
		// The request (an ActivationRequestModel: commandCode and activationCode) is read and ignored.
		InputStream in = exchange.getRequestBody();
		while (in.read() != -1) {
		}
		in.close();
		byte[] body = ("{\"retCode\":" + RET_CODE_ERR_ACTIVATION_CODE_NOT_FOUND + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		ActivationServer activationServer = new ActivationServer(Integer.parseInt(args[0]));
		activationServer.start();
		System.out.println("Activation server stand-in (refuses every code) at " + activationServer.getUrl());
	}
}
