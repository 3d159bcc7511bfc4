package com.dalbelix.common.tests;

import com.dalbelix.common.ProtoBufServer;
import com.dalbelix.common.ProtoBufSession;

import com.google.protobuf.DescriptorProtos.FileDescriptorProto;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test cases for {@link ProtoBufServer} and {@link ProtoBufSession} over loopback. The server
 * answers each request with its name upper-cased, and fails on the name "fail".
 */
public class TestProtoBuf {
  private final List<String> _errors = Collections.synchronizedList(new ArrayList<String>());
  private ServerSocket _serverSocket;
  private ProtoBufServer<FileDescriptorProto, FileDescriptorProto> _server;

  @Before public void start() throws Exception {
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

  @After public void stop() {
    _server.shutdown();
  }

  @SuppressWarnings("unchecked")
  private ProtoBufSession<FileDescriptorProto, FileDescriptorProto> connect() throws Exception {
    Socket socket = new Socket(InetAddress.getLoopbackAddress(), _serverSocket.getLocalPort());
    socket.setSoTimeout(10000);
    return ProtoBufSession.newInstance(socket, FileDescriptorProto.newBuilder());
  }

  private static FileDescriptorProto named(String name) {
    return FileDescriptorProto.newBuilder().setName(name).build();
  }

  @Test(timeout = 20000) public void calls() throws Exception {
    ProtoBufSession<FileDescriptorProto, FileDescriptorProto> one = connect();
    ProtoBufSession<FileDescriptorProto, FileDescriptorProto> two = connect();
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
      session.call(FileDescriptorProto.getDefaultInstance());
    } catch (ProtoBufSession.Exception e) {
      refusal = e;
    }
    assertRefused(ProtoBufSession.ProtoBufSessionErrorSort.EMPTY_REQUEST, refusal);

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
      session.call(named("fail")).get(10, TimeUnit.SECONDS);
      Assert.fail("no failure");
    } catch (ExecutionException e) {
      Assert.assertTrue(e.getCause() instanceof ProtoBufSession.Exception);
    }
    Assert.assertTrue(_errors.toString(), _errors.contains("REQUEST"));
    session.close();
  }

  @Test(timeout = 20000) public void shutdown() {
    Assert.assertTrue(_server.isRunning());
    _server.shutdown();
    _server.await();
    Assert.assertFalse(_server.isRunning());
    Assert.assertTrue(_errors.toString(), _errors.contains("SHUTDOWN"));
  }
}
