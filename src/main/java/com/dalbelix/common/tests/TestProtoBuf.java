/*
 * Starts a ProtoBufServer on a free loopback port before each test and shuts it down after each
 * one. Its handler upper-cases each request's name and throws on "fail", and its error handler
 * records each reported error sort in _errors. Tests reach it through connect, or use connectTo to
 * reach a scripted Peer on its own thread, which reads request frames and writes chosen response
 * frames. As the peer reads and writes them, a frame is an int id, an int payload length and then
 * that many payload bytes.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.ProtoBufServer;
import com.dalbelix.common.ProtoBufSession;

import com.google.protobuf.DescriptorProtos.FileDescriptorProto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test cases for {@link ProtoBufServer} and {@link ProtoBufSession} over loopback. The server
 * answers each request with its name upper-cased, and fails on the name "fail". Where a session
 * needs responses that no server sends, a scripted peer stands in.
 */
public class TestProtoBuf {
  /**
   * Holds the name of each error sort the server reports; it is synchronized because the handler
   * adds to it while the test thread reads it.
   */
  private final List<String> _errors = Collections.synchronizedList(new ArrayList<String>());
  private ServerSocket _serverSocket;
  private ProtoBufServer<FileDescriptorProto, FileDescriptorProto> _server;
  private ServerSocket _peerSocket;
  private Socket _peerClient;

  @Before public void start() throws Exception {
    // Port 0 lets the system pick a free port, which connect reads back through getLocalPort.
    _serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    _server = ProtoBufServer.newInstance(
      new ProtoBufServer.RequestHandler<FileDescriptorProto, FileDescriptorProto>() {
        @Override
        public FileDescriptorProto process(FileDescriptorProto request) {
          if (request.getName().equals("fail")) {
            throw new IllegalStateException("refused");
          }
          return FileDescriptorProto.newBuilder().setName(request.getName().toUpperCase()).build();
        }
      },
      new ProtoBufServer.ErrorHandler() {
        @Override
        public void log(ProtoBufServer.ErrorSort errorSort, String message) {
          _errors.add(errorSort.name());
        }
      },
      Collections.singletonList(_serverSocket),
      FileDescriptorProto.newBuilder());
  }

  @After public void stop() throws IOException {
    _server.shutdown();
    // Only tests that call connectTo set this field, so it is null otherwise.
    if (_peerSocket != null) {
      _peerSocket.close();
    }
  }

  @SuppressWarnings("unchecked")
  private ProtoBufSession<FileDescriptorProto, FileDescriptorProto> connect() throws Exception {
    Socket socket = new Socket(InetAddress.getLoopbackAddress(), _serverSocket.getLocalPort());
    // connect sets a 10-second read timeout before handing the socket to the session; connectTo
    // sets none, so closeWhileWaiting can leave a call pending.
    socket.setSoTimeout(10000);
    return ProtoBufSession.newInstance(socket, FileDescriptorProto.newBuilder());
  }

  private static FileDescriptorProto named(String name) {
    return FileDescriptorProto.newBuilder().setName(name).build();
  }

  @Test(timeout = 20000) public void calls() throws Exception {
    ProtoBufSession<FileDescriptorProto, FileDescriptorProto> one = connect();
    ProtoBufSession<FileDescriptorProto, FileDescriptorProto> two = connect();
    // The handler turns "alpha" into "ALPHA"; each session gets the answer to its own request.
    Assert.assertEquals("ALPHA", one.call(named("alpha")).get(10, TimeUnit.SECONDS).getName());
    Assert.assertEquals("BETA", two.call(named("beta")).get(10, TimeUnit.SECONDS).getName());
    one.close();
    two.close();
  }

  private static void assertRefused(ProtoBufSession.ErrorSort sort, ProtoBufSession.Exception e) {
    Assert.assertNotNull("not refused", e);
    Assert.assertEquals(sort, e.errorSort());
  }

  @Test(timeout = 20000) public void refusedCalls() throws Exception {
    ProtoBufSession<FileDescriptorProto, FileDescriptorProto> session = connect();
    ProtoBufSession.Exception refusal = null;
    try {
      // The default instance sets no field, and call throws at once rather than failing the
      // returned future.
      session.call(FileDescriptorProto.getDefaultInstance());
    } catch (ProtoBufSession.Exception e) {
      refusal = e;
    }
    assertRefused(ProtoBufSession.ProtoBufSessionErrorSort.EMPTY_REQUEST, refusal);

    // After close, both a further call and a second close throw SESSION_INACTIVE.
    session.close();
    refusal = null;
    try {
      session.call(named("late"));
    } catch (ProtoBufSession.Exception e) {
      refusal = e;
    }
    assertRefused(ProtoBufSession.ProtoBufSessionErrorSort.SESSION_INACTIVE, refusal);
    refusal = null;
    try {
      session.close();
    } catch (ProtoBufSession.Exception e) {
      refusal = e;
    }
    assertRefused(ProtoBufSession.ProtoBufSessionErrorSort.SESSION_INACTIVE, refusal);
  }

  /** The server reports the handler's failure and closes the connection with no response. */
  @Test(timeout = 20000) public void handlerFailure() throws Exception {
    ProtoBufSession<FileDescriptorProto, FileDescriptorProto> session = connect();
    try {
      // The handler throws on "fail", so the future ends with an ExecutionException that wraps the
      // session's exception.
      session.call(named("fail")).get(10, TimeUnit.SECONDS);
      Assert.fail("no failure");
    } catch (ExecutionException e) {
      Assert.assertTrue(e.getCause() instanceof ProtoBufSession.Exception);
    }
    // The server's error handler has logged the REQUEST sort.
    Assert.assertTrue(_errors.toString(), _errors.contains("REQUEST"));
    session.close();
  }

  @Test(timeout = 20000) public void shutdown() {
    Assert.assertTrue(_server.isRunning());
    _server.shutdown();
    // await blocks until the server has stopped, so isRunning is false when it returns.
    _server.await();
    Assert.assertFalse(_server.isRunning());
    // Stopping the server is itself reported, as the SHUTDOWN sort.
    Assert.assertTrue(_errors.toString(), _errors.contains("SHUTDOWN"));
  }

  /** What a scripted peer does with the one connection it accepts, in place of a server. */
  private interface Peer {
    void serve(Socket socket, DataInputStream in, DataOutputStream out) throws IOException;
  }

  /** Connects a session, with no read timeout, to peer running on its own thread. */
  @SuppressWarnings("unchecked")
  private ProtoBufSession<FileDescriptorProto, FileDescriptorProto> connectTo(final Peer peer)
      throws Exception {
    // Kept in a field so stop closes it even when a test fails.
    _peerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    new Thread() {
      @Override
      public void run() {
        // When serve returns, try-with-resources closes the accepted socket, and the session sees
        // the connection end.
        try (Socket socket = _peerSocket.accept()) {
          peer.serve(socket, new DataInputStream(socket.getInputStream()),
                     new DataOutputStream(socket.getOutputStream()));
        } catch (IOException e) {
          // The session sees the connection end.
        }
      }
    }.start();
    // Kept in a field so closeAfterReset can check that the session closed it.
    _peerClient = new Socket(InetAddress.getLoopbackAddress(), _peerSocket.getLocalPort());
    return ProtoBufSession.newInstance(_peerClient, FileDescriptorProto.newBuilder());
  }

  /** Reads one request frame and returns its id. */
  private static int readRequest(DataInputStream in) throws IOException {
    int id = in.readInt();
    // The payload length is read first, then that many bytes are skipped; only the id matters to
    // the peer.
    in.readFully(new byte[in.readInt()]);
    return id;
  }

  /**
   * Writes a frame in the same layout readRequest reads: id, length, payload, then flush so it
   * reaches the session at once.
   */
  private static void respond(DataOutputStream out, int id, byte[] payload) throws IOException {
    out.writeInt(id);
    out.writeInt(payload.length);
    out.write(payload);
    out.flush();
  }

  /**
   * Returns null when the call succeeds within 10 seconds, which makes assertRefused fail with
   * "not refused".
   */
  private static ProtoBufSession.Exception failure(Future<?> call) throws Exception {
    try {
      call.get(10, TimeUnit.SECONDS);
      return null;
    } catch (ExecutionException e) {
      return (ProtoBufSession.Exception) e.getCause();
    }
  }

  /**
   * A response with another id, and one whose payload does not parse, fail their own calls only:
   * their payloads are passed over, so the next response is read whole.
   */
  @Test(timeout = 20000) public void misfitResponses() throws Exception {
    ProtoBufSession<FileDescriptorProto, FileDescriptorProto> session = connectTo(new Peer() {
      @Override
      public void serve(Socket socket, DataInputStream in, DataOutputStream out) throws IOException {
        // If the request id is n, the response carries n + 100, which differs from the one pending
        // call's id.
        respond(out, readRequest(in) + 100, named("STRAY").toByteArray());
        // 5000 zero bytes: a zero tag is refused in the first buffer the parser reads.
        respond(out, readRequest(in), new byte[5000]);
        // The third response carries the matching id and a payload that parses, so the call
        // succeeds.
        respond(out, readRequest(in), named("OK").toByteArray());
        // Blocks until the session closes its end, so the peer's socket stays open while the
        // session reads the last response.
        in.read();
      }
    });
    // Each call is awaited before the next one starts, so the peer sees the three requests one at
    // a time, in order.
    assertRefused(ProtoBufSession.ProtoBufSessionErrorSort.REQUEST_RESPONSE_MISMATCH,
                  failure(session.call(named("one"))));
    assertRefused(ProtoBufSession.ProtoBufSessionErrorSort.CORRUPT_MESSAGE,
                  failure(session.call(named("two"))));
    Assert.assertEquals("OK", session.call(named("three")).get(10, TimeUnit.SECONDS).getName());
    session.close();
  }

  /** close does not wait for a response that never comes; the waiting call fails. */
  @Test(timeout = 20000) public void closeWhileWaiting() throws Exception {
    // Lets the test close the session only after the peer has read the request, so the call is
    // surely still waiting.
    final CountDownLatch received = new CountDownLatch(1);
    ProtoBufSession<FileDescriptorProto, FileDescriptorProto> session = connectTo(new Peer() {
      @Override
      public void serve(Socket socket, DataInputStream in, DataOutputStream out) throws IOException {
        readRequest(in);
        received.countDown();
        // Keeps the connection open without responding until the session closes it.
        in.read();
      }
    });
    Future<? extends FileDescriptorProto> call = session.call(named("one"));
    received.await();
    session.close();
    assertRefused(ProtoBufSession.ProtoBufSessionErrorSort.UNABLE_TO_RECEIVE, failure(call));
  }

  /** A session that a reset connection made inactive still closes its socket. */
  @Test(timeout = 20000) public void closeAfterReset() throws Exception {
    ProtoBufSession<FileDescriptorProto, FileDescriptorProto> session = connectTo(new Peer() {
      @Override
      public void serve(Socket socket, DataInputStream in, DataOutputStream out) throws IOException {
        readRequest(in);
        // A linger time of 0 makes the close at the end of try-with-resources reset the connection
        // instead of ending it normally.
        socket.setSoLinger(true, 0);
      }
    });
    assertRefused(ProtoBufSession.ProtoBufSessionErrorSort.UNABLE_TO_RECEIVE,
                  failure(session.call(named("one"))));
    // The reset leaves the session inactive, yet the close below must still close the client
    // socket.
    Assert.assertFalse(session.isActive());
    session.close();
    Assert.assertTrue(_peerClient.isClosed());
  }
}
