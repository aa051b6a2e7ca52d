package com.garlanix.confluence.plugin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import host.ConfluenceHost;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Starts the host on a free loopback port for each test and calls it over HTTP as a user would.
 */
abstract class HostTest {
	ConfluenceHost host;

	@BeforeEach
	void startHost() throws Exception {
		// Port 0 lets the host take any free port. call() reads the chosen one back through
		// getPort().
		host = new ConfluenceHost(0);
	}

	@AfterEach
	void stopHost() throws Exception {
		host.stop();
	}

	/**
	 * Calls the path under /rest/garlanix/1.0/ as the user (null: no sign-in) and gives the status.
	 */
	int status(String user, String path) throws Exception {
		return call(user, path).statusCode();
	}

	/**
	 * Calls the path as the user, expects 200 and gives the JSON answer.
	 */
	JsonNode get(String user, String path) throws Exception {
		HttpResponse<String> response = call(user, path);
		// The body is the failure message, so a wrong status shows what the host answered.
		assertEquals(200, response.statusCode(), response.body());
		return new ObjectMapper().readTree(response.body());
	}

	/**
	 * The field of each of the answer's results, as text.
	 */
	static List<String> each(JsonNode answer, String field) {
		List<String> values = new ArrayList<>();
		// path() and asText(null) give null for a result without the field instead of throwing.
		answer.get("results").forEach(result -> values.add(result.path(field).asText(null)));
		return values;
	}

	/**
	 * The answer's next link with the REST base cut off, or null on the last page.
	 */
	static String next(JsonNode answer) {
		JsonNode next = answer.get("_links").get("next");
		// The next field must be present, as JSON null on the last page. A missing field makes
		// get() return null and this line throw. Cutting the prefix gives a path that get() and
		// status() accept again.
		return next.isNull() ? null : next.asText().substring("/rest/garlanix/1.0/".length());
	}

	private HttpResponse<String> call(String user, String path) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort() + "/rest/garlanix/1.0/" + path));

		if (user != null)
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":any").getBytes(StandardCharsets.UTF_8)));

		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
}
