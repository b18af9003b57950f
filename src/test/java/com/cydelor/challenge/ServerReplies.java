package com.cydelor.challenge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A test server that answers by path, and a wait for its replies: Retrofit hands them to the main
 * thread, so the main looper runs while they come in.
 */
public final class ServerReplies {

    /** Pairs of path part and JSON body; a request whose path holds none of the parts gets a 404. */
    public static Dispatcher answering(String... pathsAndBodies) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (int i = 0; i < pathsAndBodies.length; i += 2) {
                    if (request.getPath().contains(pathsAndBodies[i])) {
                        return new MockResponse().setBody(pathsAndBodies[i + 1]);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        };
    }

    /** Runs the main looper, its clock moving by step each round, until done holds (about 10 s at most). */
    public static void runUntil(Duration step, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }
}
