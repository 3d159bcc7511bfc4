package com.dalbelix.common;

import com.google.common.io.ByteStreams;
import com.google.common.primitives.Ints;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.dalbelix.common.logging.LoggerUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Server that processes incoming client requests represented as protocol buffer messages.
 * The server leverages a {@link RequestHandler} to process the incoming request and an
 * {@link ErrorHandler} to log any errors that would occur within the protocol buffer
 * server.
 * </p>
 *
 * <p>
 * Client requests and server responses <b>must</b> be streamable via java's InputStream
 * and OutputStream classes.
 * </p>
 *
 * <p>
 * A client request precedes a server response such that the server has a
 * protocol of 4 basic steps:
 * <li>receive a request</li>
 * <li>create a response</li>
 * <li>send a response</li>
 * <li>close the connection and await the next request</li>
 * </p>
 * 
 * @param <REQ>
 *           a type that implements {@link Message} and represents a request message
 * @param <RES>
 *           a type that implements {@link Message} and represents a response message
 */
public class ProtoBufServer<REQ extends Message, RES extends Message> {

   /**
    * Sorts passed to the ErrorHandler. Every failure inside a connection or accept loop is
    * reported this way and never thrown to the caller.
    */
   public enum ProtoBufServerErrorSort implements ErrorSort {
      /** error reported when unable to listen for client connections */
      LISTEN,
      /** error reported when unable to completely read the request id & payload size */
      INCOMPLETE_MESSAGE,
      /** error reported when unable to send a response */
      UNABLE_TO_SEND,
      /** error reported when the request handler cannot process a request */
      REQUEST,
      /** error reported when unable to receive a request */
      UNABLE_TO_RECEIVE,
      /** error reported when unable to parse the request */
      CORRUPT_MESSAGE,
      /** error reported when unable to close a Socket */
      UNABLE_TO_CLOSE,
      /** error reported when the {@link ProtoBufServer} is unable to properly shutdown */
      SHUTDOWN
   };

   /**
    * Interface that processes requests and returns responses
    * 
    * @param <REQ>
    *           a type that implements {@link Message} and represents a request message
    * @param <RES>
    *           a type that implements {@link Message} and represents a response message
    */
   public interface RequestHandler<REQ extends Message, RES extends Message> {
      /**
       * Processes the request of type {@code REQ}
       * 
       * @param request
       *           the request to be processed
       * @return the response of type {@code RES}
       */
      public RES process(REQ request);
   }

   /** Interface to the current error classification */
   public interface ErrorSort {
      /** @return the error sort */
      public String name();
   }

   /**
    * Interface for handling errors that occur within the {@link ProtoBufServer}
    */
   public interface ErrorHandler {
      /**
       * Logs the error with the current {@link ErrorSort} and a user supplied message.
       * 
       * @param errorSort
       *           the current class of error
       * @param message
       *           the message providing additional detail for the error
       */
      public void log(ErrorSort errorSort, String message);
   }

   /** 
    * Amount of time in seconds the server will wait for a server socket that is in use
    * before closing it.
    */
   private static final int _shutdownTimeout = 30; 

   /** Latch that is responsible for signaling that the {@link ProtoBufServer} should shutdown */
   private final CountDownLatch _shutdown = new CountDownLatch(1);

   /** Primary latch that signals whether the {@link ProtoBufServer} is running */
   private final CountDownLatch _running = new CountDownLatch(1);

   /** @see {@link ExecutorService} */
   private final ExecutorService _executor = Executors.newCachedThreadPool();

   private final ErrorHandler _errorHandler;

   private final RequestHandler<REQ, RES> _requestHandler;

   /**
    * Prototype builder that is never used to parse directly: each connection gets its own clone.
    * It is cleared to null on shutdown.
    */
   private Message.Builder _requestBuilder;

   private final Collection<ServerSocket> _serverSockets;

   /**
    * Holds a latch for a server socket only while an accepted connection is being handed to the
    * executor. shutdown waits on that latch before closing the socket.
    */
   private final ConcurrentMap<ServerSocket, CountDownLatch> _socketsInUse = new ConcurrentHashMap<>();

   /**
    * Inner Runnable class (tailored toward a client connection) that:</br></br>
    * <li>Reads a request off the incoming socket</li></br></br>
    * <li>Sends the request to the {@link ProtoBufServer.RequestHandler} for processing
    * </li></br></br>
    * <li>Writes the {@code RES} response back into the stream</li>
    */
   private class ConnectionRunnable implements Runnable {

      private final Socket _socket;

      private final Message.Builder _requestBuilder;

      private final InputStream _inStream;

      private final OutputStream _outStream;

      /**
       * Private constructor that stores references to the new client {@link Socket} and
       * a {@link Message.Builder}
       * 
       * @param socket
       *           the client socket
       * @param requestBuilder
       *           the {@link Message.Builder} that will build incoming requests
       * @throws IOException
       */
      private ConnectionRunnable(Socket socket, Message.Builder requestBuilder)
            throws IOException {
         assert socket != null;
         assert requestBuilder != null;

         _socket = socket;
         _requestBuilder = requestBuilder;
         // Starts the connection's builder empty, whatever the cloned prototype held.
         _requestBuilder.clear();
         _inStream = new BufferedInputStream(_socket.getInputStream());
         _outStream = new BufferedOutputStream(_socket.getOutputStream());
      }

      /**
       * Implementation of {@link Runnable#run()} which executes off the main thread. The
       * following semantics are observed:</br>
       * <li>A client request must include an {@code int} request id and {@code int} size
       * followed by the encoded {@link Message}</li>
       * <li>An incoming request is processed and the resulting response is streamed back
       * to the client with the same request id followed by the response size</li>
       * <li>Any errors during any step are reported to the
       * {@link ProtoBufServer.ErrorHandler}</li>
       * <li>When done, the connection streams and socket are closed.</li>
       */
      @Override
      public void run() {

         try {

            // Kept for the whole run because these exact four bytes are written back as the
            // response id.
            byte[] reqBytes = new byte[4];

            // This block awaits a client request
            try {
               // read the request id
               int reqRead = Streams.reliableRead(_inStream, reqBytes);

               // A count below 4 means the stream ended early. The connection is dropped without a
               // response, and the finally block still closes it.
               if (reqRead != 4) {
                  _errorHandler.log(ProtoBufServerErrorSort.INCOMPLETE_MESSAGE,
                                    "Only read " + reqRead
                                          + " bytes of the request id.");
                  return;
               }

               byte[] sizeBytes = new byte[4];
               int sizeRead = Streams.reliableRead(_inStream, sizeBytes);

               // read the request payload size
               if (sizeRead != 4) {
                  _errorHandler.log(ProtoBufServerErrorSort.INCOMPLETE_MESSAGE,
                                    "Only read " + sizeRead
                                          + " bytes of the response payload size.");
                  return;
               }

               _requestBuilder.clear();
               // The size is a 4-byte big-endian int, so bytes 00 00 01 00 give 256. limit stops
               // mergeFrom at the payload boundary instead of reading to the end of the stream.
               _requestBuilder.mergeFrom(ByteStreams.limit(_inStream,
                                                           Ints.fromByteArray(sizeBytes)));
            } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
               // A negative payload size makes limit throw IllegalArgumentException.
               _errorHandler.log(ProtoBufServerErrorSort.CORRUPT_MESSAGE,
                                 e.getMessage());
               return;
            } catch (IOException ioe) {
               _errorHandler.log(ProtoBufServerErrorSort.UNABLE_TO_RECEIVE,
                                 ioe.getMessage());
               return;
            }

            final RES response;

            // This block process the request and generates the response
            try {
               // Any exception from the handler, runtime ones included, is logged with its stack
               // trace. No response is sent; the client only sees the socket close.
               response = _requestHandler.process((REQ) _requestBuilder.build());
            } catch (Exception e) {
               _errorHandler.log(ProtoBufServerErrorSort.REQUEST,
                                 e.getMessage() + "\n"
                                                              + LoggerUtils.createStackTraceMessage(e));
               return;
            }

            // This block writes the response back to the client
            try {
               // Response frame: the request's id bytes unchanged, then the 4-byte big-endian
               // payload size, then the payload. The flush is needed because the stream is
               // buffered.
               _outStream.write(reqBytes);
               _outStream.write(Ints.toByteArray(response.getSerializedSize()));
               response.writeTo(_outStream);
               _outStream.flush();
            } catch (IOException ioe) {
               _errorHandler.log(ProtoBufServerErrorSort.UNABLE_TO_SEND,
                                 ioe.getMessage());
               return;
            }
         } finally {
            // Streams are closed before the socket. If one close throws, the rest are skipped and
            // the failure is logged.
            try {
               _inStream.close();
               _outStream.close();
               _socket.close();
            } catch (IOException ioe) {
               _errorHandler.log(ProtoBufServerErrorSort.UNABLE_TO_CLOSE,
                                 ioe.getMessage());
            }
         }
      }
   }

   /**
    * Runnable class that accepts client connections on a single {@link ServerSocket}
    * until the server shuts down
    */
   private class ServerRunnable implements Runnable {

      private final ServerSocket _serverSocket;

      private ServerRunnable(ServerSocket serverSocket) {
         assert serverSocket != null;

         _serverSocket = serverSocket;
      }

      @Override
      public void run() {

         try {
            // The shutdown flag is only checked between accepts. A blocked accept ends when
            // shutdown closes the server socket, and that shows up as a SocketException logged as
            // LISTEN.
            while (_shutdown.getCount() > 0) {
               Socket socket = _serverSocket.accept();
               // Marks the server socket as busy for the hand-off only. The latch is released as
               // soon as the connection task is submitted, not when it finishes.
               _socketsInUse.put(_serverSocket, new CountDownLatch(1));
               try {
                  // Each connection gets its own clone, so concurrent connections never share a
                  // builder.
                  _executor.submit(new ConnectionRunnable(socket,
                                                          _requestBuilder.clone()));
               } catch (IOException | RejectedExecutionException e) {
                  // A connection that fails before it starts, or arrives during shutdown, is
                  // closed and reported; the loop goes on accepting.
                  _errorHandler.log(ProtoBufServerErrorSort.UNABLE_TO_RECEIVE, e.getMessage());
                  socket.close();
               } finally {
                  CountDownLatch latch = _socketsInUse.remove(_serverSocket);
                  latch.countDown();
               }
            }
         } catch (SocketException se) {
            _errorHandler.log(ProtoBufServerErrorSort.LISTEN, se.getMessage()
                                                                    + " on " + _serverSocket);
         } catch (IOException ioe) {
            _errorHandler.log(ProtoBufServerErrorSort.LISTEN, ioe.getMessage()
                                                                    + " on " + _serverSocket);
         } finally {
            try {
               // The server socket is closed whichever way the loop ends.
               _serverSocket.close();
            } catch (IOException ioe) {
               _errorHandler.log(ProtoBufServerErrorSort.UNABLE_TO_CLOSE,
                                 ioe.getMessage());
            }
         }
      }

   }

   /**
    * The server is already accepting when the constructor returns: one accept loop is started per
    * server socket.
    */
   private ProtoBufServer(RequestHandler<REQ, RES> requestHandler,
         ErrorHandler errorHandler, Collection<ServerSocket> serverSockets,
         Message.Builder requestBuilder) {

      assert requestHandler != null;
      assert errorHandler != null;
      assert serverSockets != null;
      assert serverSockets.size() > 0;
      assert requestBuilder != null;

      _requestHandler = requestHandler;
      _errorHandler = errorHandler;
      _requestBuilder = requestBuilder;
      _serverSockets = serverSockets;

      for (ServerSocket serverSocket : _serverSockets) {
         _executor.submit(new ServerRunnable(serverSocket));
      }
   }

   /**
    * Creates a new {@link ProtoBufServer} in a running state with a
    * {@link RequestHandler} for processing the requests created by the
    * supplied {@link Message.Builder} on the supplied server sockets and an error handler
    * for logging errors using the supplied strategy.
    * 
    * @param requestHandler
    *           the {@link RequestHandler} for processing incoming requests
    * @param errorHandler
    *           the strategy for logging different errors
    * @param serverSockets
    *           the server sockets on which to accept client connections
    * @param requestBuilder
    *           builds the requests in the given protocol
    * @param <REQ>
    *           the request type created by the {@link Message.Builder}
    * @param <RES>
    *           the response type returned by the {@link RequestHandler}
    * @return a new {@link ProtoBufServer}
    */
   public static <REQ extends Message, RES extends Message>//
        ProtoBufServer<REQ, RES> newInstance(RequestHandler<REQ, RES> requestHandler,
                                             ErrorHandler errorHandler, Collection<ServerSocket> serverSockets,
                                             Message.Builder requestBuilder) {

      return new ProtoBufServer<>(requestHandler, errorHandler, serverSockets,
                                     requestBuilder);

   }

   /**
    * Returns whether the {@link ProtoBufServer} is running.
    * 
    * @return true if running, false otherwise
    */
   public boolean isRunning() {
      // Stays true until shutdown reaches its final step.
      return _running.getCount() > 0;
   }

   /**
    * Method that will synchronously wait for the server to shutdown.
    */
   public void await() {

      try {
         // An interrupt ends the wait early, so the server may still be running when this returns;
         // check isRunning. The interrupt is kept for the caller.
         _running.await();
      } catch (InterruptedException ie) {
         Thread.currentThread().interrupt();
      }
   }

   /**
    * Synchronously shuts down the server by closing all {@code ServerSocket}s, waiting
    * for sockets still in use before closing them.
    */
   public void shutdown() {

      // signal the server runnables of pending shutdown
      _shutdown.countDown();

      // perform all bookkeeping required to shutdown
      _executor.shutdown();
      try {
         for(ServerSocket serverSocket : _serverSockets){
            _errorHandler.log(ProtoBufServerErrorSort.SHUTDOWN, "closing socket " + serverSocket);

            CountDownLatch latch = _socketsInUse.get(serverSocket);
            
            if(latch != null){
               _errorHandler.log(ProtoBufServerErrorSort.SHUTDOWN,
                     serverSocket + " is still in use waiting before closing");
               // Waits at most _shutdownTimeout seconds (30). The socket is then closed whether or
               // not the hand-off finished.
               latch.await(_shutdownTimeout, TimeUnit.SECONDS);
            }

            serverSocket.close();
         }
         
         // Interrupts connection tasks that are still running. This is reached only if every
         // server socket closed without an exception.
         _executor.shutdownNow();
      } catch (IOException ioe) {
         _errorHandler.log(ProtoBufServerErrorSort.SHUTDOWN, ioe.getMessage());
      } catch (InterruptedException ie) {
         _errorHandler.log(ProtoBufServerErrorSort.SHUTDOWN, ie.getMessage());
      }

      // Drops the prototype builder; no new connections are expected past this point.
      _requestBuilder = null;

      // Released even when closing failed, so callers blocked in await always wake.
      _running.countDown();
   }


}
