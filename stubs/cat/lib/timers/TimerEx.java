// Stand-in for the maker's utility library cat.lib (not served by any reachable registry):
// a repeating timer on its own daemon thread.
package cat.lib.timers;

public class TimerEx {

    private Thread thread = null;

    /** Calls t.onTimer(this) every ms milliseconds until stop(); a running timer is restarted. */
    public synchronized void start(final Timezable t, final long ms) {
        stop();
        final long period = Math.max(1, ms);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                long next = System.currentTimeMillis() + period;
                while (isCurrent(Thread.currentThread())) {
                    long wait = next - System.currentTimeMillis();
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException ex) {
                            return;
                        }
                    }
                    if (!isCurrent(Thread.currentThread())) return;
                    t.onTimer(TimerEx.this);
                    next += period;
                    // After a long stall, do not fire a burst of late ticks
                    if (System.currentTimeMillis() - next > period * 10) next = System.currentTimeMillis() + period;
                }
            }
        }, "TimerEx");
        th.setDaemon(true);
        thread = th;
        th.start();
    }

    /** Stops the timer; does nothing when it is not running. */
    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private synchronized boolean isCurrent(Thread th) {
        return thread == th;
    }
}
