/*
 * Checks TimingProfiler against a mock clock: how nanosecond counts are formatted, the text report
 * over repeated runs of nested steps, and the per-run histogram file.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.profiling.TimingProfiler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;

public class TestTimingProfiler {

    /**
     * The profiler reads time through setClock. Moving this clock by hand makes every measured
     * duration exact and repeatable.
     */
    private static class MockClock implements TimingProfiler.Clock {
        long time = 0;

        public void advance(long delta) { time += delta; }
        
        public void set(long time) { this.time = time; }
        
        public long nanoTime() { return time; }
    }
    
    @Test
    public void testNanosToString() {
        Assert.assertEquals("0ns", TimingProfiler.nanosToString(0));
        Assert.assertEquals("1ns", TimingProfiler.nanosToString(1));
        Assert.assertEquals("123ns", TimingProfiler.nanosToString(123));
        // 1234 still prints in nanoseconds, while 12345 prints as 12us. Larger units show whole
        // units only, so 14111222 prints as 14ms.
        Assert.assertEquals("1234ns", TimingProfiler.nanosToString(1234));

        Assert.assertEquals("12us", TimingProfiler.nanosToString(12345));
        Assert.assertEquals("14ms", TimingProfiler.nanosToString(14111222));
        Assert.assertEquals("14s", TimingProfiler.nanosToString(14111222333L));
    }
    
    @Test
    public void testReport() {
        MockClock clock = new MockClock();
        TimingProfiler profiler = new TimingProfiler();
        profiler.setClock(clock);

        for (int i = 0 ; i < 3 ; i++) {
            // Each loop iteration is one run under the name "LINKER", which report later looks up.
            // stop ends the run.
            profiler.initialize("LINKER", "linker");
    
            Object token0 = profiler.enter("step1");
                clock.advance(123);
            profiler.exit(token0);

            Object token1 = profiler.enter("step2");
            // step2a and step2b are entered inside step2, so the report nests them under it,
            // indented two more spaces.
            Object token2a = profiler.enter("step2a");
                clock.advance(15111222);
            profiler.exit(token2a);
            Object token2b = profiler.enter("step2b");
                clock.advance(18111222);
            profiler.exit(token2b);
            profiler.exit(token1);
            profiler.stop();
        }
        String report = profiler.report("LINKER");
        StringBuffer expected = new StringBuffer();
        // Per run, 123 + 15111222 + 18111222 = 33222567 ns. Three runs give 99667701 ns, which is
        // 99.667701ms.
        expected.append("Total execution time: 99.667701ms\n");
        expected.append("<profiler lifetime>                                         :");
        expected.append("         99ms (  33ms each, 100.00% mean, 100.00% median,   0.00% sigma, 3 samples)\n");
        expected.append("  step1                                                     :");
        expected.append("        369ns ( 123ns each,   0.00% mean,   0.00% median,   0.00% sigma, 3 samples)\n");
        expected.append("  step2                                                     :");
        expected.append("         99ms (  33ms each, 100.00% mean, 100.00% median,   0.00% sigma, 3 samples)\n");
        expected.append("    step2a                                                  :");
        // 15111222 / 33222567 is about 0.45485, shown as 45.48%. step2 itself is 33222444 /
        // 33222567, shown as 100.00%, and step1's 123 ns rounds to 0.00%.
        expected.append("         45ms (  15ms each,  45.48% mean,  45.48% median,   0.00% sigma, 3 samples)\n");
        expected.append("    step2b                                                  :");
        expected.append("         54ms (  18ms each,  54.51% mean,  54.51% median,   0.00% sigma, 3 samples)\n");
        // All three runs are identical, so sigma is 0 and no outliers follow the heading.
        expected.append("Encountered the following outliers:\n");
        expected.append("");

        Assert.assertEquals(expected.toString(), report);
    }

    /** One header of step names, then one row per run of each step's percentage of the run. */
    @Test
    public void testHistograms() throws Exception {
        MockClock clock = new MockClock();
        TimingProfiler profiler = new TimingProfiler();
        profiler.setClock(clock);

        // Run 1 splits 100 ns as 25 and 75, and run 2 as 50 and 50, giving the two percentage rows
        // expected below.
        for (int i = 1; i <= 2; i++) {
            profiler.initialize("LINKER", "linker");
            Object a = profiler.enter("a");
                clock.advance(i == 1 ? 25 : 50);
            profiler.exit(a);
            Object b = profiler.enter("b");
                clock.advance(i == 1 ? 75 : 50);
            profiler.exit(b);
            profiler.stop();
        }
        File file = File.createTempFile("histograms", ".txt");
        // The temporary output file is removed when the JVM exits.
        file.deleteOnExit();
        profiler.histograms("LINKER", file);

        Assert.assertEquals("a b \n25.0 75.0 \n50.0 50.0 \n",
                            new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

}
