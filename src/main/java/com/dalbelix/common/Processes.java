/*
 * Runs an external process to completion and builds command lines for it. runToCompletion starts
 * the process and closes its stdin. It reads stdout and stderr on pool threads, then waits for the
 * exit code and joins both reads into one tuple. CommandBuilder holds the command's parts, and
 * each add returns a new builder over the joined list.
 */
package com.dalbelix.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Processes {

   public static Tuple3<Integer, String, String> runToCompletion(ProcessBuilder pb) throws IOException {
      assert pb != null;

      final ExecutorService executor = Executors.newFixedThreadPool(3);

      final Process p = pb.start();
      // Nothing is written to the child, so its stdin is closed at once: a child that reads it to
      // its end then finishes.
      p.getOutputStream().close();
      final InputStream stdOut = p.getInputStream();
      final InputStream stdErr = p.getErrorStream();

      // Both streams are drained at the same time, so a child that fills one pipe's buffer is not
      // blocked while the other is read.
      final Future<String> stdOutAsString = executor.submit(new Callable<String>() {
         @Override
         public String call() throws IOException {
            return Streams.readAll(stdOut);
         }
      });

      final Future<String> stdErrAsString = executor.submit(new Callable<String>() {
         @Override
         public String call() throws IOException {
            return Streams.readAll(stdErr);
         }
      });

      final Tuple3<Integer, String, String> result;
      try {
         // The tuple holds the exit code, then stdout, then stderr.
         result =
               Tuples.create(p.waitFor(), stdOutAsString.get(), stdErrAsString.get());
      } catch (java.lang.InterruptedException e) {
         // An interrupted wait, or a failed read in either task, is rethrown unchecked.
         throw new RuntimeException(e);
      } catch (ExecutionException e) {
        throw new RuntimeException(e);
      } finally {
         p.getOutputStream().close();
         // Shutting the pool down lets its non-daemon threads end once the reads finish.
         executor.shutdown();
      }

      return result;
   }

   public static final class CommandBuilder {
      final List<String> _cmdParts;

      private CommandBuilder(List<String> l) {
         _cmdParts = l;
      }

      public static CommandBuilder newInstance(String... parts) {
         // The varargs are copied into a fresh list, so later changes to the caller's array do not
         // reach this builder.
         return new CommandBuilder(new ArrayList<String>(java.util.Arrays.asList(parts)));
      }

      public CommandBuilder add(String... parts) {
         return add(java.util.Arrays.asList(parts));
      }

      public CommandBuilder add(List<String> parts) {
         return new CommandBuilder(Lists.concat(_cmdParts, parts));
      }

      public CommandBuilder maybeAdd(boolean shouldAdd, String... parts) {
         // When shouldAdd is false, this same builder is returned.
         return shouldAdd ? add(parts) : this;
      }

      public String[] asArray() {
         return _cmdParts.toArray(new String[_cmdParts.size()]);
      }

      public String asString() {
         // Parts are joined with single spaces as they are, without quoting.
         return Strings.join(_cmdParts, " ");
      }
   }
}
