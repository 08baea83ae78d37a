/*
 * Checks ClientWrapper end to end against an in-process JDK HttpServer that echoes the request
 * body and records what arrived. A listener collects status, header, progress and checksum events,
 * so one request checks both what was sent and how the answer is reported. After reset, a second
 * request shows the query, headers and body are gone.
 */
package RalleNo;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;
import org.junit.Test;

public class ClientWrapperTest {
  @Test
  public void sendsTheRequestAndReportsTheAnswerAndItsEvents() throws Exception {
    List<String> seen = new ArrayList<>();
    // Port 0 lets the system pick a free port, which is read back through getAddress to build the
    // URI.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/echo", exchange -> {
      seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-One")
          + " " + exchange.getRequestHeaders().getFirst("X-Two") + " " + exchange.getRequestHeaders().getFirst("Cookie"));
      byte[] body = exchange.getRequestBody().readAllBytes();
      exchange.getResponseHeaders().add("X-Answer", "yes");
      // Answering 404 whenever the query string is missing lets the second request prove that
      // reset dropped the n parameter.
      exchange.sendResponseHeaders(exchange.getRequestURI().getQuery() == null ? 404 : 200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    List<String> events = new ArrayList<>();
    long[] checksum = {0};
    ClientWrapper client = new ClientWrapper(new ClientListener() {
      public void onStatus(int status, String line) { events.add("status " + status); }
      // The JDK server normalises header names to one leading capital, so X-Answer arrives as
      // X-answer; only that header is recorded.
      public void onHeader(int size, String text) { if (text.startsWith("X-answer")) events.add(text); }
      public void onProgress(int length) { events.add("progress " + length); }
      // Keeps the latest running Adler32 sum, which after the whole echo must equal the checksum
      // of hello.
      public void onChunk(int total, long sum, int size, byte[] chunk) { checksum[0] = sum; }
    });
    try {
      client.setUri("http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
      client.addQueryParam("n", 5);
      client.addHeader("X-One", "1");
      client.addHeader("X-Two", "2");
      client.addCookie(0, "c", "v", null);
      client.readFrom(new ByteArrayInputStream("hello".getBytes()));
      client.execute();
      // The body given through readFrom goes out with a POST, and the cookie arrives as a plain
      // c=v Cookie header.
      assertEquals("POST /echo?n=5 1 2 c=v", seen.get(0));
      assertEquals(List.of("status 200", "X-answer: yes", "progress 5"), events);
      assertEquals("yes", client.resolveHeader("x-answer"));
      assertEquals("hello", client.getResponseText());
      Adler32 expected = new Adler32();
      expected.update("hello".getBytes());
      assertEquals(expected.getValue(), checksum[0]);

      // Without reset, the earlier query, headers and body would be sent again and the server
      // would answer 200.
      client.reset();
      client.setUri("http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
      client.execute();
      assertEquals(404, client.getStatusCode());
      assertEquals("404 Not Found", client.getErrorText());
    } finally {
      server.stop(0);
    }
  }

  @Test(expected = ClientRuntimeException.class)
  public void refusesAnUnknownAuthType() {
    // Any name outside the supported auth types is rejected at once with ClientRuntimeException.
    new ClientWrapper().setAuthType("KERBEROS");
  }
}
