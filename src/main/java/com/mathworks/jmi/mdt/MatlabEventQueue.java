package com.mathworks.jmi.mdt;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.util.DebugUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

//========================================================================================================
/**
 *
 *  This class exposes mechanism to invoke matlab tasks using Future pattern.
 *
 *  It effectively a proxy for java.util.concurrent.ExecutorService, see javadoc for details
 */
public final class MatlabEventQueue<V>
{
    // Single thread executor that is used by everything else, only one event can be serviced at the time
    private static final ExecutorServiceWrapper executorWrapper = new ExecutorServiceWrapper();

    // ====== MatlabEventQueue ======
    private MatlabEventQueue()
    {
        // not interested in making this instantiable...
    }

    /**
     * Returns null when MATLAB is unavailable, the executor is shut down, or submission is
     * rejected, so callers must check for null. On the MATLAB thread the task runs at once, and
     * the returned Future is already done.
     */
    public static <V> Future<V> invoke(MatlabCallable<V> task)
    {
        if(!Matlab.isMatlabAvailable()) {
            assert DebugUtils.warning("MATLAB is not running");
            return null;
        }
        // This check comes after the availability check, so a null task passed while MATLAB is
        // down just yields null.
        assert task != null : "Precondition violated: argument \"task\" must not be null.";
        if(isMatlabThread()) {
            return new Present<V>(task);
        }
        if(executorWrapper.exec.isShutdown()) { //exit if executor is shutting down. return silently
            return null;
        }
        try {
            FutureTaskProxy<V> ft = new FutureTaskProxy<V>(new CallableProxy<V>(task));
            // The executor may shut down between the check above and this submit; the catch below
            // covers that case. ft is returned instead of submit's own Future so that the cancel
            // and get overrides apply.
            executorWrapper.exec.submit(ft); //this will throw exception if invoked shutdown()
            return ft;
        }
        catch(RejectedExecutionException e) {
            return null; //ignore this silently
        }
    }//end invoke

    public static boolean isMatlabThread() {
        return NativeMatlab.nativeIsMatlabThread();
    }

    private static final class ExecutorServiceWrapper
    {
        /**
         * With a single thread only one proxy runs at a time. Each proxy blocks this thread until
         * MATLAB finishes, so later tasks wait behind it.
         */
        private final ExecutorService exec = Executors.newSingleThreadExecutor();

        private void shutdown() {
            if(!exec.isShutdown()) {
                // shutdownNow interrupts the worker, which is normally blocked in
                // doneSignal.await.
                exec.shutdownNow(); //this can't throw exceptions
            }
        }

        @Override
        protected void finalize() throws Throwable {
            //paranoid code, need to enforce guaranteed execution because, when this method is called, objects referenced by 'exec'
            //might have already been finalized!
            try {
                shutdown();
            }
            finally {
                super.finalize();
            }
        }
    }//end ExecutorServiceWrapper

    /**
     * The executor is static and final and is never recreated. After this call every later invoke
     * returns null.
     */
    public static void shutdown() {
        executorWrapper.shutdown();
    }

    private static final class FutureTaskProxy<V>
        extends java.util.concurrent.FutureTask<V>
    {
        private final CallableProxy<V> callable;
        /**
         * A single MatlabMCR is shared by all proxies and is used only to interrupt MATLAB.
         */
        private static final MatlabMCR matlab = new MatlabMCR();

        // ====== FutureTaskProxy<V> ======
        private FutureTaskProxy(CallableProxy<V> callable)
        {
            super(callable);
            assert callable != null : "Precondition violated";
            this.callable = callable;
        }//end FutureTaskProxy<V>

       @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            if(isCancelled() || isDone()) {
                return false;
            }
            // The proxy is marked canceled first, so a call that has not started yet skips the
            // task. MATLAB is interrupted only if the task is inside call right now.
            if(mayInterruptIfRunning) {
                callable.cancel();
                if(callable.isRunning()) {
                    matlab.interrupt();
                }
            }
            return super.cancel(mayInterruptIfRunning);
        }

        @Override
        public V get() {
            // Results must be taken in callOnEdt. The timed get(long, TimeUnit) is not overridden
            // here, so it still blocks its caller for up to the timeout.
            throw new UnsupportedOperationException("This call will block EDT and is not allowed.");
        }

    }//end FutureTaskProxy<V>

    /**
     * The task runs inside the constructor, so the object is already done when it is returned.
     * callOnEdt is posted from finally, even when call throws.
     */
    private static final class Present<V>
        implements java.util.concurrent.Future<V>
    {
        private final MatlabCallable<V> task;
        private final AtomicReference<V> result = new AtomicReference<V>();
        private final AtomicReference<Exception> exception = new AtomicReference<Exception>();
        private volatile boolean isDone;

        // ====== Present<V> ======
        private Present(MatlabCallable<V> task)
        {
            assert task != null : "Precondition violated";
            this.task = task;
            isDone = false;
            final AtomicBoolean completedNormally = new AtomicBoolean(false);
            try {
                V v = task.call();
                result.set(v);
                completedNormally.set(true);
            }
            catch (Exception e) {
                exception.set(e);
                if(!(e instanceof InterruptedException || e instanceof CancellationException)) {
                    assert DebugUtils.outputException(e);
                }
            }
            catch(Error e) {
                assert DebugUtils.warning(e.getMessage());
                throw e;
            }
            finally {
                isDone = true;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Present.this.task.callOnEdt(result.get(), completedNormally.get());
                    }
                });
            } //end try/catch
        }//end Present<V>

        public boolean cancel(boolean ignore)
        {
            throw new UnsupportedOperationException();
        }//end cancel

        public V get() throws InterruptedException, ExecutionException
        {
            // InterruptedException and ExecutionException are rethrown; any other exception is
            // reported wrapped in an ExecutionException.
            if(exception.get() != null) {
                if(exception.get() instanceof InterruptedException) {
                    InterruptedException ie = new InterruptedException();
                    ie.initCause(exception.get());
                    throw ie;
                }
                else if(exception.get() instanceof ExecutionException) {
                    throw (ExecutionException)exception.get();
                }
                else {
                    throw new ExecutionException(exception.get());
                }
            }
            return result.get();
        }//end get

        public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
        {
            // The timeout is ignored because the result already exists.
            return get();
        }//end get

        public boolean isCancelled()
        {
            return false;
        }//end isCancelled

        public boolean isDone()
        {
            return isDone;
        }//end isDone

    }//end class Present

    // CallableProxy to handle current MATLAB events
    private static final class CallableProxy<V>
        implements java.util.concurrent.Callable<V>
    {
        private final MatlabCallable<V> task;
        private volatile boolean isCanceled;
        private volatile V result;
        private volatile boolean isRunning;
        private volatile Exception exception;

        private CallableProxy(MatlabCallable<V> task) {
            assert task != null;
            this.task = task;
            this.isCanceled = false;
        }

        public boolean isRunning() {
            return isRunning;
        }

        // Called from arbitrary thread -- wacky semi-synchronized cancel?
        public void cancel() {
            // The test-and-set on isCanceled is only semi-synchronized (it might be hard to get sub-nanosecond timing)
            // But if it does happen differently from what is desired, then it is a benign error. The call to cancel will
            // either execute normally or not; MATLAB will be interrupted or not; and the task future will be notified of
            // the cancellation or not.
            if (!isCanceled) {
                // This posts callOnEdt with a null value and false, marking the task as not
                // completed normally.
                isCanceled = true;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        task.callOnEdt(null, false);
                    }
                });
            }
        }

        public V call() throws Exception {
           // If this call is the first one in the AWT event queue and MATLAB
           // is idle, then the task will be invoked immediately;
           // Otherwise it will be invoked after MATLAB is idle again.
            if(isCanceled) { // this code only executes if task was canceled before it ever ran
                // This is reached only when cancel ran before the executor started this proxy. The
                // EDT callback is posted and CancellationException is recorded by the FutureTask.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        task.callOnEdt(null, false);
                    }
                });
                throw new CancellationException();
            }
            final CountDownLatch doneSignal = new CountDownLatch(1);
            final AtomicBoolean completedNormally = new AtomicBoolean(false);
            // The runnable runs later on the MATLAB thread, while the executor thread waits on
            // doneSignal.
            Matlab.whenMatlabIdle(new Runnable() {
                public void run() {
                    // isRunning is set before the cancel check, so a concurrent cancel sees it and
                    // interrupts MATLAB.
                    isRunning = true;
                    try {
                        if (isCanceled) {
                            // do not call MATLAB after InterruptedException was thrown
                            return;
                        }
                        result = task.call();
                        // Set before the latch is released below, so the executor thread reads it.
                        completedNormally.set(true);
                    } catch (Exception e) {
                        exception = e;
                        if(!(e instanceof InterruptedException || e instanceof CancellationException)) {
                            assert DebugUtils.outputException(e);
                        }
                    }
                    catch(Error e) {
                        assert DebugUtils.warning(e.getMessage());
                        throw e;
                    }
                    finally {
                        // The latch is released in finally, so the executor thread is freed even
                        // if the task throws an Error.
                        doneSignal.countDown();
                        isRunning = false;
                    }
                }
            });
            // Now block here until the MATLAB call is finished.
            doneSignal.await();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    task.callOnEdt(result, completedNormally.get());
                }
            });
            // Rethrowing lets the FutureTask record the failure; get would report it wrapped in
            // ExecutionException.
            if (exception != null) {
                throw exception;
            } else {
                return result;
            }
        }

    }//end class CallableProxy
}//end class MatlabEventQueue
