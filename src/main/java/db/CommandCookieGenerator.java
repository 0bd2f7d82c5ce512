package db;

import java.util.concurrent.atomic.AtomicInteger;

/** Cookies that tell a command's response apart from others: 1, 2, 3 ... for this run of the app. */
public class CommandCookieGenerator {
    private static final AtomicInteger last = new AtomicInteger();

    public static int nextCookie() {
        return last.incrementAndGet();
    }
}
