/*
 * Combines a one-shot wait/signal handoff with atomic flags used as try-locks. signal and
 * waitSignal synchronize on the instance: a signal sets a flag that the next waiter consumes, so
 * one pending signal is remembered, but several signals before a wait merge into one. tryAcquire
 * and release guard the state counter. newCounter hands out further counters, kept in a list, that
 * the static acquire and releaseCounter lock with the same 0-to-1 swap.
 */
package unnamed;

import com.dradalia.camerafi.vl;

import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public final class FrameSync {

    public boolean enabled = false;
    public AtomicInteger lockCount = new AtomicInteger();
    private boolean signaled = false;
    public AtomicInteger state = new AtomicInteger();
    Vector handles = new Vector();

    public FrameSync() {
        super();
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns at once when a signal came before the wait; each signal releases one wait.
     */
    public final synchronized void waitSignal() {
        try {
            // The loop checks the flag again after every wakeup, including spurious ones.
            while (!signaled) {
                wait();
            }
            signaled = false;
            return;
        } catch(InterruptedException e) {
            e.printStackTrace();
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
            Thread.currentThread().interrupt();
        }
    }

    public final synchronized void signal() {
        signaled = true;
        // notify wakes a single waiter, which matches the single flag each wait consumes.
        notify();
    }

    private boolean isSignaled() {
        return signaled;
    }

    public final boolean tryAcquire() {
        // Succeeds only when state is 0, setting it to 1 atomically; release resets it
        // unconditionally, so only the caller that acquired should release.
        return state.compareAndSet(0, 1);
    }

    public final void release() {
        state.set(0);
    }

    public final AtomicInteger newCounter() {
        AtomicInteger counter = new AtomicInteger();
        counter.set(0);
        // The vector keeps a reference to each counter it hands out until finalization clears it.
        handles.add(counter);
        return counter;
    }

    private void removeCounter(AtomicInteger counter) {
        Iterator iterator = handles.iterator();
        while(iterator.hasNext()) {
            AtomicInteger current = (AtomicInteger)iterator.next();
            // Compares by identity, so only this exact counter object is removed.
            if(current == counter) {
                iterator.remove();
            }
        }
    }

    public static boolean acquire(AtomicInteger counter) {
        return counter.compareAndSet(0, 1);
    }

    public static void releaseCounter(AtomicInteger counter) {
        counter.set(0);
    }

    @Override
    protected final void finalize() throws Throwable {
        handles.removeAllElements();
        super.finalize();
    }
}
