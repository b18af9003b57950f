// A stand-in for a Firebase Performance Monitoring trace: it counts its metrics in memory and sends nothing.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Metrics are kept in memory only; stop sends nothing, where a real trace is uploaded.
 */
public class Trace {
    private final String name;
    private final Map<String, Long> metrics = new HashMap<>();
    private long startTime = -1;
    private long stopTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        if (startTime >= 0 && stopTime < 0) {
            stopTime = System.currentTimeMillis();
        }
    }

    public void incrementCounter(String counterName) {
        incrementMetric(counterName, 1);
    }

    public void incrementMetric(String metricName, long incrementBy) {
        if (stopTime < 0) {
            Long old = metrics.get(metricName);
            metrics.put(metricName, (old == null ? 0L : old) + incrementBy);
        }
    }
}
