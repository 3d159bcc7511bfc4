package com.dalbelix.common.profiling;

import com.google.common.base.Charsets;
import com.dalbelix.common.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * <p>
 * A lightweight (low overhead) timing/profiling utility for recording
 * iterative execution times of discrete steps within an algorithm.
 * </p>
 *
 * <p>
 * The API consists of calling these methods:
 * </p>
 *
 * <pre>
 * Object prev = Profiler.enter(String description);
 * // do stuff
 * Profiler.exit(Object prev);
 *
 * Profiler.stop();
 * </pre>
 *
 * <p>
 * All steps are discretely timed and stored in a notion of run. Currently, the
 * reporting feature displays an ascii-tree of the executed portions of the
 * computation and timing information in nanosecond precision.
 * <p>
 *
 * <p>
 * This utility works well when placed within algorithms. Use the Profiler as
 * you are programming parts of your algorithm and remove it or not from the
 * code before releasing.
 * </p>
 *
 * <p>
 * <b>Limitations:</b>
 *
 * Each thread can only populate one report at a time, so if you end up
 * re-initializing or stopping a thread with a report in progress you'll have to
 * start it fresh. Furthermore, if threads are sharing reports, you will need to
 * synchronize around the reset call.
 * </p>
 *
 * <p>
 * There is possible clock skew incurred by the time that it takes to make calls
 * to System.nanoTime(). The profile call only measures time between the enter()
 * and exit() calls, so after each exit() there is time that spent before the
 * next enter() to set-up the next profile node, which may or may not reflect
 * the time that we think it should.
 * </p>
 *
 */
public final class TimingProfiler implements Profiler {

  /**
   * Combines the root trees of several runs into one tree. Each node keeps its time per run name,
   * in insertion order.
   */
  final class MergedNode {
    private String description;

    /**
     * A node absent from a run has no entry for that run, so sample counts can differ between
     * nodes.
     */
    private final Map<String, Long> deltas = new LinkedHashMap<String, Long>();

    private final Map<String, MergedNode> children = new LinkedHashMap<String, MergedNode>();

    MergedNode(String runName, ProfileNode pn) {
      assert runName != null;
      assert pn != null;

      description = pn.description;

      deltas.put(runName, pn.totalTime);

      for (Map.Entry<String, ProfileNode> entry : pn.children.entrySet()) {
        children.put(entry.getKey(), new MergedNode(runName, entry.getValue()));
      }
    }

    final void merge(String runName, ProfileNode pn) {
      assert runName != null;
      assert pn != null;

      // Trees are matched by description at every level. Differing descriptions at the same
      // position abort with an Error.
      if (!description.equals(pn.description)) {
        throw new Error("Profiling trees are out of sync.  Trying to merge "
            + description + " with " + pn.description);
      }

      deltas.put(runName, pn.totalTime);

      for (Map.Entry<String, ProfileNode> entry : pn.children.entrySet()) {
        String childName = entry.getKey();
        ProfileNode child = entry.getValue();

        // Children are matched by description. A child first seen in a later run starts with only
        // that run's time.
        if (children.containsKey(childName)) {
          MergedNode mn = children.get(childName);
          mn.merge(runName, child);
        }
        else {
          children.put(childName, new MergedNode(runName, child));
        }
      }
    }

    final double mean(Collection<Double> values) {
      assert values != null;
      assert values.size() > 0;

      double sum = 0;
      for (Double d : values) {
        sum += d.doubleValue();
      }
      return sum / (double) values.size();
    }

    final long sumL(Collection<Long> values) {
      assert values != null;

      long sum = 0L;
      for (Long l : values) {
        sum += l.longValue();
      }
      return sum;
    }

    final long meanL(Collection<Long> values) {
      assert values != null;
      assert values.size() > 0;

      return sumL(values) / values.size();
    }

    final double standardDeviation(Collection<Double> values) {
      assert values != null;

      return standardDeviation(mean(values), values);
    }

    /**
     * Sample standard deviation, dividing by n - 1. With values 2 and 4 the mean is 3 and the
     * result is sqrt(2 / 1) ≈ 1.41.
     */
    final double standardDeviation(double mean, Collection<Double> values) {
      assert values != null;
      assert values.size() > 0;

      // A single sample would divide by zero, so it is reported as no spread.
      if (values.size() == 1) {
        return 0.0;
      }

      double sum = 0;
      for (Double d : values) {
        double deviation = d.doubleValue() - mean;
        sum += Math.pow(deviation, 2);
      }
      return Math.sqrt(sum / ((double) values.size() - 1));
    }

    final double median(List<Double> values) {
      assert values != null;

      int size = values.size();

      // Sorts the given list in place, so callers pass a copy. With 4, 1, 3, 2 the result is (2 +
      // 3) / 2 = 2.5.
      Collections.sort(values);
      if (size % 2 == 0) {
        return (values.get((size / 2) - 1) + values.get(size / 2)) / 2;
      }
      else {
        return values.get(size / 2);
      }
    }

    final void findOutliers(String description,
                            double mean, double stdDev,
                            Map<String, Long> deltas,
                            Map<String, Double> dist,
                            Set<String> outliers) {
      assert description != null;
      assert deltas != null;
      assert dist != null;
      assert outliers != null;

      double sixStdDev = stdDev * 6;
      for (Map.Entry<String, Double> entry : dist.entrySet()) {
        String runName = entry.getKey();
        Double value = entry.getValue();

        // if the discrepancy is greater than 6 standard deviations, mark it
        // as an outlier. Additionally, ignore negative outliers since they
        // point to runs that executed faster than average, which is good
        // if not ignored, they'll show that we are getting slower
        if (((value.doubleValue() - mean) > 0.0)
            && Math.abs(value.doubleValue() - mean) > sixStdDev) {
          // form a string
          String outlier = runName + " in "
              + description + ": mean is "
              + mean + "%, run is " + value + "%"
              + " / " + deltas.get(runName) + "ns"
              + "/" + (deltas.get(runName) / 1000000.0) + "ms";

          outliers.add(outlier);
        }
      }
    }

    /**
     * Writes one header line naming every node below the root in pre-order, then one line of
     * percentages per run.
     */
    final void histogram(StringBuilder sb) {
      assert sb != null;

      Map<String, List<Double>> results =
        new LinkedHashMap<String, List<Double>>();
      for (MergedNode mn : children.values()) {
        mn.histogram(deltas, results);
      }

      for (String header : results.keySet()) {
        sb.append(header + " ");
      }
      sb.append("\n");
      for (int i = 0; i < deltas.size(); ++i) {
        for (Map.Entry<String, List<Double>> entry : results.entrySet()) {
          String header = entry.getKey();
          List<Double> col = entry.getValue();
          // Output ends at the first column with no value for this row, which happens when a node
          // is absent from some runs.
          if (i >= col.size()) {
            return;
          }
          sb.append(col.get(i) + " ");
        }
        sb.append("\n");
      }
    }

    /**
     * Percentages are relative to the root's time in the same run. total holds every run name
     * because the root appears in all runs.
     */
    final void histogram(Map<String, Long> total,
                         Map<String, List<Double>> results) {
      assert results != null;

      List<Double> dist = new LinkedList<Double>();
      for (Map.Entry<String, Long> entry : deltas.entrySet()) {
        String runName = entry.getKey();

        long a = entry.getValue().longValue();
        long b = total.get(runName).longValue();
        // A run with zero root time yields NaN or infinity rather than an exception.
        double percent = (double) a / (double) b;
        dist.add(percent * 100);
      }

      results.put(description, dist);

      for (MergedNode mn : children.values()) {
        mn.histogram(total, results);
      }
    }

    final void report(StringBuilder sb) {
      assert sb != null;

      // Sums the root time across all runs, not the time of one run.
      long totalTime = 0L;
      for (Long l : deltas.values()) {
        totalTime += l.longValue();
      }
      sb.append("Total execution time: " + (totalTime / 1000000.0)
          + "ms" + "\n");

      Set<String> outliers = new LinkedHashSet<String>();
      // The root itself is printed first, at 100% of each run.
      report(sb, 0, deltas, outliers);

      sb.append("Encountered the following outliers:\n");
      for (String s : outliers) {
        sb.append(s + "\n");
      }
    }

    final void report(StringBuilder sb,
                      int depth,
                      Map<String, Long> total,
                      Set<String> outliers) {
      assert sb != null;
      assert total != null;
      assert outliers != null;

      // Same per-run percentage as the histogram: 5ms out of a 20ms root run gives 25.0.
      Map<String, Double> dist = new LinkedHashMap<String, Double>();
      for (Map.Entry<String, Long> entry : deltas.entrySet()) {
        String runName = entry.getKey();

        long a = entry.getValue().longValue();
        long b = total.get(runName).longValue();
        double percent = (double) a / (double) b;
        dist.put(runName, percent * 100);
      }

      for (int i = 0; i < depth; ++i) {
        sb.append(" ");
      }

      Formatter formatter = new Formatter(sb);

      // Keeps the time columns aligned by shrinking the description field by the indent. A width
      // below 1 is not a valid format width, so it is clamped.
      int padding = 60 - depth;

      long sumTime = sumL(deltas.values());
      long meanTime = meanL(deltas.values());
      double meanPercent = mean(dist.values());
      double medianPercent = median(new LinkedList<Double>(dist.values()));
      double deviationPercent = standardDeviation(meanPercent, dist.values());

      findOutliers(description, meanPercent, deviationPercent, deltas, dist,
                   outliers);

      // format: description, total time, mean time, mean, median, std.dev.,
      // samples
      //
      // left justify the description and set minimum field widths
      formatter.format("%-" + (padding > 0 ? padding : 1)
                       + "s: %12s (%6s each, %6.2f%% mean, %6.2f%% median, %6.2f%% sigma, %d samples)\n",
                       description,
                       nanosToString(sumTime),
                       nanosToString(meanTime),
                       meanPercent,
                       medianPercent,
                       deviationPercent,
                       dist.size());

      // Each level indents two more spaces.
      for (MergedNode mn : children.values()) {
        mn.report(sb, depth + 2, total, outliers);
      }
    }
  }

  /**
   * One timed step in a single run. Children are keyed by description, so entering the same step
   * twice under one parent reuses one node.
   */
  final class ProfileNode {
    private final String description;

    private long totalTime = 0L;

    private long startTime = 0L;

    private long endTime = 0L;

    private boolean started = false;

    private boolean ended = false;

    private Map<String, ProfileNode> children
      = new LinkedHashMap<String, ProfileNode>();

    ProfileNode(String description) {
      assert description != null;
      this.description = description;
    }

    final void start() {
      // A stopped node may be started again, and totalTime accumulates over every start/stop pair:
      // 3ms and then 4ms give 7ms.
      if ((!started && !ended) || (started && ended)) {
        started = true;
        ended = false;
        startTime = currentNanos();
      }
      else if (started && !ended) {
        throw new Error("Trying to starting "
            + description + " after it has already been started.");
      }
    }

    /**
     * Only a node that is started and not yet stopped can stop. Any other state aborts with an
     * Error.
     */
    final void stop() {
      if (started && !ended) {
        endTime = currentNanos();
        totalTime += endTime - startTime;
        ended = true;
      }
      else if (!started && !ended) {
        throw new Error("Stopping "
            + description + " before it has been started.");
      }
      else if (ended) {
        throw new Error("Stopping "
            + description + " after it has already been stopped.");
      }
    }

    final boolean ended() {
      return ended;
    }

    final ProfileNode getChild(String description) {
      assert description != null;

      if (!children.containsKey(description)) {
        ProfileNode pn = new ProfileNode(description);
        children.put(description, pn);
        return pn;
      }
      else {
        return children.get(description);
      }
    }
  }

  /**
   * Shared by all threads so run names stay distinct: run "a" stopped twice records "a-0" and
   * "a-1".
   */
  private int _counter = 0;

  final synchronized int getCounter() {
    return _counter;
  }

  final synchronized void incCounter() {
    _counter++;
  }

  /**
   * Maps each context to its finished runs, keyed by run name plus counter, in completion order.
   */
  private Map<String, Map<String, ProfileNode>> _histories =
    new LinkedHashMap<String, Map<String, ProfileNode>>();

  final synchronized void extendHistory(String ctx, String runName,
                                        ProfileNode pn) {
    assert ctx != null;
    assert pn != null;

    _histories.get(ctx).put(runName, pn);
  }

  final synchronized Map<String, ProfileNode> getHistory(String ctx) {
    assert ctx != null;
    return _histories.get(ctx);
  }

  /**
   * Per-thread stack of open nodes for the current run. The root stays at the bottom while the run
   * is open.
   */
  final class ProfileState {
    private String ctx;

    private final Stack<ProfileNode> pnStack;

    private String runName = null;

    private ProfileNode rootPNode = null;

    public ProfileState() {
      pnStack = new Stack<ProfileNode>();
    }

    public final void initialize(String ctx, String runName) {
      assert ctx != null;
      assert runName != null;

      // Expects a fresh state. TimingProfiler.initialize removes the old one before calling this.
      assert rootPNode == null;
      assert this.runName == null;

      // Under the profiler's lock, like every other use of _histories.
      synchronized (TimingProfiler.this) {
        if (!_histories.containsKey(ctx)) {
          _histories.put(ctx, new LinkedHashMap<String, ProfileNode>());
        }
      }

      this.ctx = ctx;
      this.runName = runName;
      rootPNode = new ProfileNode("<profiler lifetime>");
      pnStack.push(rootPNode);
      rootPNode.start();
    }

    private void printStack() {
      int depth = 0;
      System.err.println("==========================================================");
      for (ProfileNode pn : pnStack) {
        for (int i = 0; i < depth; ++i) {
          System.err.print(" ");
        }
        System.err.println(pn.description);
        depth += 2;
      }
      System.err.println("==========================================================");
    }

    /**
     * Needs initialize on this thread first, because an uninitialized state has an empty stack and
     * cannot enter steps.
     */
    public Object enter(String description){
      assert description != null;
      assert !pnStack.isEmpty();

      ProfileNode top = pnStack.peek();
      ProfileNode pn = top.getChild(description);
      pnStack.push(pn);
      pn.start();

      return pn;
    }

    public final void exit(Object o){
      assert o != null;
      assert !pnStack.isEmpty();

      if (o instanceof ProfileNode) {
        ProfileNode pn = (ProfileNode)o;

        if (!rootPNode.ended()) {
          if (pnStack.contains(pn)) {
            // Nodes entered after pn but not exited are stopped and popped with it, so a skipped
            // exit never leaves a node running.
            while(pnStack.peek() != pn) {
              pnStack.peek().stop();
              pnStack.pop();
            }
            pn.stop();
            pnStack.pop();
            assert !pnStack.isEmpty();
            return;
          }
          else {
            // Dumps the open steps to stderr before failing, to show what the stack held.
            printStack();
            throw new Error("tried to call stop on node for "
                + pn.description
                + ", but it is not in the current profile stack.");
          }
        }
        else {
          throw new Error("tried to call stop on node for "
              + pn.description + " after profiling has ended.");
        }
      }
      else {
        throw new Error("stop given an object that is not a ProfileNode.");
      }
    }

    /**
     * Closes every open step, then records the root tree. Nothing is recorded if initialize never
     * ran.
     */
    public final void stop(){
      assert !pnStack.isEmpty();

      if (rootPNode != null) {
        while(pnStack.peek() != rootPNode) {
          pnStack.peek().stop();
          pnStack.pop();
        }
        rootPNode.stop();
        // One lock over the read and the increment, so two runs never take the same counter.
        synchronized (TimingProfiler.this) {
          extendHistory(ctx, runName + "-" + getCounter(), rootPNode);
          incCounter();
        }
      }
    }
  };

  /**
   * Each thread gets its own ProfileState, so runs on different threads never share a stack.
   */
  private ThreadLocal<ProfileState> ps = new ThreadLocal<ProfileState>() {
    @Override
    protected ProfileState initialValue() {
      return new ProfileState();
    }
  };

  @Override
  public void reset() {
    // Replacing the ThreadLocal drops the in-progress state on every thread, not just this one,
    // along with all recorded history.
    ps = new ThreadLocal<ProfileState>() {
      @Override
      protected ProfileState initialValue() {
        return new ProfileState();
      }
    };
    _histories = new LinkedHashMap<String, Map<String, ProfileNode>>();
  }

  @Override
  public void initialize(String ctx, String runName) {
    assert ctx != null;
    assert runName != null;

    // Discards any run in progress on this thread, so ProfileState.initialize starts from an empty
    // state.
    ps.remove();
    ps.get().initialize(ctx, runName);
  }

  @Override
  public Object enter(String description){
    assert description != null;
    return ps.get().enter(description);
  }

  @Override
  public void exit(Object o){
    assert o != null;
    ps.get().exit(o);
  }

  @Override
  public void stop(){
    ps.get().stop();
    // The next enter on this thread needs a new initialize.
    ps.remove();
  }

  @Override
  public void discard() {
    // Drops the current run without recording it.
    ps.remove();
  }

  /**
   * The first recorded run seeds the merged tree, and later runs merge into it in completion
   * order. ctx must have been initialized since the last reset. Returns none when the context has
   * no finished runs. Holds the profiler's lock, so runs that stop meanwhile wait for the
   * iteration over the history.
   */
  private synchronized Option<MergedNode> merge(String ctx) {
    assert ctx != null;

    final Map<String, ProfileNode> history = getHistory(ctx);

    Iterator<Map.Entry<String, ProfileNode>> it = history.entrySet().iterator();

    if (it.hasNext()) {
      Map.Entry<String, ProfileNode> first = it.next();
      MergedNode mn = new MergedNode(first.getKey(), first.getValue());

      while (it.hasNext()) {
        Map.Entry<String, ProfileNode> entry = it.next();
        mn.merge(entry.getKey(), entry.getValue());
      }
      return Option.some(mn);
    }
    return Option.none();
  }

  public static String nanosToString(long nanos) {
    StringBuffer res = new StringBuffer();
    // Integer division truncates within each unit: 9999 gives "9999ns", 12,345,678 gives "12ms",
    // 10^10 gives "10s".
    if (nanos < 10000) {
      res.append(nanos);
      res.append("ns");
    }
    else if (nanos < 10000000) {
      res.append(nanos / 1000);
      res.append("us");
    }
    else if (nanos < 10000000000l) {
      res.append(nanos / 1000 / 1000);
      res.append("ms");
    }
    else {
      res.append(nanos / 1000 / 1000 / 1000);
      res.append("s");
    }
    return res.toString();
  }

  @Override
  public String report(String ctx) {
    assert ctx != null;

    Option<MergedNode> optMn = merge(ctx);

    StringBuilder sb = new StringBuilder();
    if (optMn.isSome()) {
      optMn.unwrap().report(sb);
    }
    else {
      sb.append("No profiling data to report.");
    }

    return sb.toString();
  }

  @Override
  public void histograms(String ctx, File file) {
    assert ctx != null;
    assert file != null;

    Option<MergedNode> optMn = merge(ctx);

    if (optMn.isSome()) {
      try {
        // Appends to an existing file, so repeated calls add further tables. Any failure is
        // rethrown as an Error.
        FileOutputStream fos = new FileOutputStream(file, true);
        OutputStreamWriter osw = new OutputStreamWriter(fos, Charsets.UTF_8);

        StringBuilder sb = new StringBuilder();
        optMn.unwrap().histogram(sb);
        osw.append(sb.toString());

        osw.close();
      }
      catch (Exception e) {
        throw new Error(e);
      }
    }
    else {
      System.err.println("No profiling data to report.");
    }
  }

	enum SystemClock implements Clock {
		INSTANCE;

		@Override
		public long nanoTime() {
			return System.nanoTime();
		}
	}

	/**
	 * Read on every node start and stop.
	 */
	private Clock clock = SystemClock.INSTANCE;

  /**
   * A node started before the switch is stopped with the new clock, so its time mixes both
   * sources.
   */
  public void setClock(Clock clock) {
		assert clock != null;
		this.clock = clock;
  }

  private long currentNanos() {
		return clock.nanoTime();
  }

  /**
   * Source of nanosecond timestamps used for timing profile nodes.
   */
  public interface Clock {
	  long nanoTime();
  }
}
