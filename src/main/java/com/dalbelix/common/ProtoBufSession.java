package com.dalbelix.common;

import com.google.common.io.ByteStreams;
import com.google.common.primitives.Ints;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * <p>
 * Class that implements client-side capabilities of a protocol buffer session. A session
 * is a single-socket connection through which requests are sent and responses are
 * received. Closing the session closes the socket.
 * </p>
 * 
 * @param <REQ>
 *           a type that implements {@link Message} and represents a request message
 * @param <RES>
 *           a type that implements {@link Message} and represents a response message
 */
public class ProtoBufSession<REQ extends Message, RES extends Message> {

   /** Interface to the current error classification */
   public static interface ErrorSort {
      /** @return the error sort */
      public String name();
   }

   /**
    * The concrete implementation of an object that can be used by a
    * {@link ProtoBufSession} to indicate the error that has occurred
    */
   public enum ProtoBufSessionErrorSort implements ErrorSort {
      SESSION_INACTIVE,
      INCOMPLETE_MESSAGE,
      REQUEST_RESPONSE_MISMATCH,
      UNABLE_TO_SEND,
      UNABLE_TO_RECEIVE,
      CORRUPT_MESSAGE,
      UNABLE_TO_CLOSE,
      EMPTY_REQUEST
   }

   /**
    * Exception raised by a {@link ProtoBufSession}, carrying the {@link ErrorSort} of the
    * error that occurred
    */
   public static class Exception extends java.lang.Exception {

      private final ErrorSort _error;

      private final String _message;

      /**
       * Uses an empty message, so toString prints only the sort name.
       */
      private Exception(ErrorSort error) {
         super();
         assert error != null;

         _error = error;
         _message = "";
      }

      private Exception(ErrorSort error, String message) {
         super(message);
         assert error != null : "error argument is null";
         assert message != null : "message argument is null";

         _error = error;
         _message = message;
      }

      public ErrorSort errorSort() {
         return _error;
      }

      @Override
      public String getMessage() {
         return _message;
      }

      @Override
      public String toString() {
         return _error.name() + (_message.length() > 0 ? ": " + _message : "");
      }
   }

   protected static Exception newException(ErrorSort error) {
      assert error != null;

      return new Exception(error);
   }

   protected static Exception newException(ErrorSort error, String message) {
      assert error != null;
      assert message != null;

      return new Exception(error, message);
   }

   private static final int _defaultTimeout = 20;

   private final Socket _socket;

   /**
    * Held by a call from its request's write to its response's read. Not the socket itself, whose
    * close takes the socket's own lock, so close can close it under a waiting call.
    */
   private final Object _socketLock = new Object();

   private final InputStream _inStream;

   private final OutputStream _outStream;

   /**
    * Counted down once, by close or by a send or receive I/O failure. It is never reset, so an
    * inactive session stays inactive.
    */
   private final CountDownLatch _active = new CountDownLatch(1);

   /**
    * A single thread, so submitted calls run one at a time in submission order.
    */
   private final ExecutorService _executor = Executors.newSingleThreadExecutor();

   private Message.Builder _responseBuilder;

   private int _requestId;

   /**
    * Creates an object directly tied to the specified socket.
    * 
    * @param socket
    *           fully constructed, connected socket ready to be used by this object
    * @param builder
    *           builder used to build the incoming responses
    * @throws Exception
    */
   protected ProtoBufSession(final Socket socket, final Message.Builder builder)
         throws Exception {
      super();
      assert socket != null : "socket argument is null";
      assert socket.isConnected() : "socket is not connected";
      assert builder != null : "builder argument is null";

      _responseBuilder = builder;

      _socket = socket;

      try {
         _inStream = new BufferedInputStream(_socket.getInputStream());
         _outStream = new BufferedOutputStream(_socket.getOutputStream());
      } catch (IOException ioe) {
         // Wraps the IOException in an Error rather than in this class's Exception.
         throw new Error(ioe.getMessage());
      }

      Random random = new Random(System.currentTimeMillis());
      // The start id is random in [0, Integer.MAX_VALUE - 1]; the later increments may wrap to
      // negative values.
      _requestId = Math.abs(random.nextInt(Integer.MAX_VALUE));
   }

   /**
    * Creates a new ProtoBufSession tied to a {@link Socket} and prepared to process
    * responses in the format given by {@code builder}.
    * 
    * @param socket
    *           connected socket used by the session
    * @param builder
    *           instance of the {@link GeneratedMessage.Builder} for the responses
    * @return a new ProtoBufSession
    * @throws Exception
    */
   public static ProtoBufSession newInstance(final Socket socket,
                                             GeneratedMessage.Builder<?> builder)
         throws Exception {
      assert socket != null;
      assert builder != null;

      return new ProtoBufSession<>(socket, builder);
   }

   /**
    * Sends a message to the server via the session's socket on a background thread. The
    * request identifier for the message is taken from an internal {@code int} counter
    * that is incremented for every request; the response must carry the same identifier.
    * 
    * @param request
    *           {@link Message} of type REQ to send to the server
    * @return a future containing the server response of type RES
    * @throws Exception 
    *            the session has been closed or the request is empty
    */
   public synchronized Future<? extends RES> call(final REQ request) throws Exception {
      assert request != null : "request argument is null";

      if (!isActive()) {
         throw newException(ProtoBufSessionErrorSort.SESSION_INACTIVE);
      }
      // A request whose fields are all unset serializes to zero bytes and is rejected here, before
      // any id is used.
      if (request.getSerializedSize() == 0) {
         throw newException(ProtoBufSessionErrorSort.EMPTY_REQUEST);
      }

      // Taken under the method's lock, so each call gets a distinct id.
      final int currentId = _requestId++;

      FutureTask<? extends RES> fTask = new FutureTask<RES>(new Callable<RES>() {
         @Override
         public RES call() throws Exception {

            // The socket lock keeps each request's write and its response read together. close
            // takes the same lock only to clear the builder, after closing the socket.
            synchronized (_socketLock) {

               // Checked again because the session may have closed between submission and
               // execution.
               if (!isActive()) {
                  throw newException(ProtoBufSessionErrorSort.SESSION_INACTIVE);
               }

               // write the request to the socket
               try {
                  // write the request id
                  _outStream.write(Ints.toByteArray(currentId));
                  // write the request size
                  _outStream.write(Ints.toByteArray(request.getSerializedSize()));
                  // write the request payload
                  request.writeTo(_outStream);
                  _outStream.flush();
               } catch (IOException ioe) {
                  // A send failure makes the session inactive for all later calls.
                  _active.countDown();
                  throw newException(ProtoBufSessionErrorSort.UNABLE_TO_SEND,
                                     ioe.getMessage());
               }

               try {
                  byte[] resBytes = new byte[4];

                  // before reading the response, read the response id
                  int resRead = Streams.reliableRead(_inStream, resBytes);

                  if (resRead < 4) {
                     throw newException(ProtoBufSessionErrorSort.INCOMPLETE_MESSAGE,
                                        "Only read " + resRead
                                              + " bytes of the response id.");
                  }

                  byte[] sizeBytes = new byte[4];
                  int sizeRead = Streams.reliableRead(_inStream, sizeBytes);

                  // before reading the response, read the response payload size
                  if (sizeRead < 4) {
                     throw newException(ProtoBufSessionErrorSort.INCOMPLETE_MESSAGE,
                                        "Only read " + sizeRead
                                              + " bytes of the response payload size.");
                  }

                  int resId = Ints.fromByteArray(resBytes);

                  // limit stops parsing at the declared payload size, so the next response's bytes
                  // are left on the stream.
                  final InputStream payload = ByteStreams.limit(_inStream,
                                                                Ints.fromByteArray(sizeBytes));

                  // The id is checked before the payload is parsed. A mismatch fails this call only
                  // and does not deactivate the session; its payload is skipped.
                  if (resId != currentId) {
                     ByteStreams.copy(payload, ByteStreams.nullOutputStream());
                     throw newException(ProtoBufSessionErrorSort.REQUEST_RESPONSE_MISMATCH,
                                        resId + " versus " + currentId);
                  }

                  _responseBuilder.clear();
                  try {
                     _responseBuilder.mergeFrom(payload);
                  } catch (InvalidProtocolBufferException ipbe) {
                     // A corrupt payload fails only this call, and what the parser left of it is
                     // skipped. Only I/O failures deactivate the session.
                     ByteStreams.copy(payload, ByteStreams.nullOutputStream());
                     throw newException(ProtoBufSessionErrorSort.CORRUPT_MESSAGE,
                                        ipbe.getMessage());
                  }
                  return (RES) _responseBuilder.build();
               } catch (IOException ioe) {
                  _active.countDown();
                  throw newException(ProtoBufSessionErrorSort.UNABLE_TO_RECEIVE,
                                     ioe.getMessage());
               }
            }
         }
      });

      _executor.execute(fTask);

      return fTask;
   }

   /** @return true if the client session is currently active, false otherwise */
   public boolean isActive() {
      return _active.getCount() > 0;
   }

   /**
    * Synchronously closes the session by closing the socket.
    * 
    * @throws Exception
    *            if the socket cannot be closed or the session is already closed
    */
   public synchronized void close() throws Exception {

      // A second close throws SESSION_INACTIVE. A session that an I/O failure made inactive is
      // not closed yet, so its socket and thread are released here.
      if (_executor.isShutdown()) {
         throw newException(ProtoBufSessionErrorSort.SESSION_INACTIVE);
      }

      // Marked inactive before the socket closes, so queued calls fail with SESSION_INACTIVE
      // rather than an I/O error.
      _active.countDown();

      try {
         // Closed without the socket lock, so a call waiting for a response that never comes
         // fails with an I/O error instead of holding close up.
         _socket.close();
         _executor.shutdown();
      } catch (IOException ioe) {
         throw newException(ProtoBufSessionErrorSort.UNABLE_TO_CLOSE, ioe.getMessage());
      } finally {
         // Cleared even if closing the socket throws, once no call is using it.
         synchronized (_socketLock) {
            _responseBuilder = null;
         }
      }
   }

}
