package com.mathworks.jmi;

import com.mathworks.util.MatlabThreadException;
import com.mathworks.util.PlatformInfo;

import java.awt.EventQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs reflective calls, constructors and runnables on the AWT event dispatch thread, either
 * queued or waited for. When the caller waits, a failure on the EDT is rethrown on the calling
 * thread.
 */
public class AWTUtilities 
{
   private AWTUtilities() {}

   /**
    * Queues the call and returns at once; its result and any exception it raises are discarded.
    */
   public static void invokeLater(Object inobject, Method inmethod, Object[] inargs)
   {
      Invoker _invoke = new Invoker(false, inobject, inmethod, inargs);
      // invoke(false) only queues and returns, so neither checked exception is raised on this
      // path.
      try {
         _invoke.invoke(false);
      } catch (InterruptedException _ex) {
      } catch (TimeoutException _ex) {
      }
   }

   public static Object invokeAndWait(Object inobject, Method inmethod, Object... inargs) throws Throwable
   {
      Invoker _invoke =invokeAndWaitInternal( false, inobject, inmethod, inargs);
      return _invoke.getResult();
   }


   /**
    * When indispatch is true and the caller waits on the MATLAB thread, pending MATLAB events are
    * processed during the wait.
    */
   static Object invokeAndWait(boolean indispatch, Object inobject, Method inmethod, Object... inargs) throws Throwable
                                                           
   {
      Invoker _invoke = invokeAndWaitInternal(indispatch, inobject, inmethod, inargs);
      return _invoke.getResult();
   }

   static boolean invokeAndWaitBoolean(boolean indispatch, Object inobject, Method inmethod, Object... inargs) throws Throwable
                                                           
   {
      Invoker _invoke = invokeAndWaitInternal(indispatch, inobject, inmethod, inargs);
      return _invoke.getBooleanResult();
   }

   static byte invokeAndWaitByte(boolean indispatch, Object inobject, Method inmethod, Object... inargs) throws Throwable
                                                           
   {
      Invoker _invoke = invokeAndWaitInternal(indispatch, inobject, inmethod, inargs);
      return _invoke.getByteResult();
   }

   static char invokeAndWaitChar(boolean indispatch, Object inobject, Method inmethod, Object... inargs) throws Throwable
                                                           
   {
      Invoker _invoke = invokeAndWaitInternal(indispatch, inobject, inmethod, inargs);
      return _invoke.getCharResult();
   }

   static short invokeAndWaitShort(boolean indispatch, Object inobject, Method inmethod, Object... inargs) throws Throwable
                                                           
   {
      Invoker _invoke = invokeAndWaitInternal(indispatch, inobject, inmethod, inargs);
      return _invoke.getShortResult();
   }

   static int invokeAndWaitInt(boolean indispatch, Object inobject, Method inmethod, Object... inargs) throws Throwable
                                                           
   {
      Invoker _invoke = invokeAndWaitInternal(indispatch, inobject, inmethod, inargs);
      return _invoke.getIntResult();
   }

   static long invokeAndWaitLong(boolean indispatch, Object inobject, Method inmethod, Object... inargs) throws Throwable
                                                           
   {
      Invoker _invoke = invokeAndWaitInternal(indispatch, inobject, inmethod, inargs);
      return _invoke.getLongResult();
   }

   static float invokeAndWaitFloat(boolean indispatch, Object inobject, Method inmethod, Object... inargs) throws Throwable
                                                           
   {
      Invoker _invoke = invokeAndWaitInternal(indispatch, inobject, inmethod, inargs);
      return _invoke.getFloatResult();
   }

   static double invokeAndWaitDouble(boolean indispatch, Object inobject, Method inmethod, Object... inargs) throws Throwable
                                                           
   {
      Invoker _invoke = invokeAndWaitInternal(indispatch, inobject, inmethod, inargs);
      return _invoke.getDoubleResult();
   }

   // Objects tagged for delegation, held as weak references so they can
   // still be garbage collected. Cleared references are pruned on each use.

   private static List<WeakReference> delegationVector=new ArrayList<WeakReference>() ;

   private static int getDelegationVectorSize()
   {
      return delegationVector.size();
   }

   private static void pruneDelegationVector()
   {
      if (delegationVector == null) return;
     if (delegationVector.isEmpty()) return;

      // Walks backwards so that removing index i does not shift entries not yet visited.
      for(int i= getDelegationVectorSize() - 1; i>=0; i--) {
         WeakReference wr = delegationVector.get(i);
         if(wr.get()==null)
            delegationVector.remove(i);
      }
   }

   /**
    * This takes the object passed to us and stores a weak reference to it.
    * This means that the object can still be GC'd, and we will prune the
    * vector the next time we have to deal with it.
    */
   static void tagForDelegation(Object delegator) {
      // Null is ignored; the same object tagged twice gets two entries.
      if (delegator==null) return;
      // Pruning on every add keeps cleared references from piling up.
      pruneDelegationVector();
      delegationVector.add(new WeakReference(delegator));
   }

   /**
    * @return true if the delegation vector holds an object equal to target.
    */
   static boolean isTaggedForDelegation(Object target) {
      if(delegationVector==null)
         return false;

      pruneDelegationVector();

      for(int i=getDelegationVectorSize()-1; i>=0; i--) {
         WeakReference weakRef=delegationVector.get(i);
         if (weakRef != null) {
            Object wrappedObject=weakRef.get();
            if (wrappedObject != null) {
               // Matches by equals(), not identity, so an equal but distinct object also counts as
               // tagged.
               if(wrappedObject.equals(target)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Shared by the waiting Method variants. The exception captured on the EDT is rethrown here, so
    * callers read a result only when the call raised nothing.
    */
   private static Invoker invokeAndWaitInternal(boolean indispatch, Object inobject, Method inmethod, Object... inargs) throws Throwable
   {
      Invoker _invoke = new Invoker(indispatch, inobject, inmethod, inargs);
      _invoke.invoke(true);
      Throwable _invokeEx = _invoke.getInvokeException();
      if (_invokeEx != null) {
         throw _invokeEx; // NOPMD
      }
      return _invoke;
   }

   /**
    * Same as invokeAndWaitInternal but for a constructor; the result is the new instance.
    */
   static Object constructAndWait(boolean indispatch, Constructor inmethod, Object... inargs) throws Throwable
   {  
      Invoker _invoke = new Invoker(indispatch, inmethod, inargs);
      _invoke.invoke(true);
      Throwable _invokeEx = _invoke.getInvokeException();
      if (_invokeEx != null) {
         throw _invokeEx; // NOPMD
      }
      return _invoke.getResult();
   }

   /**
    * No dispatch mode is set, so a wait on the MATLAB thread processes MATLAB events only if the
    * watchdog switches it on.
    */
   public static void invokeAndWait(Runnable runnable) throws Throwable
   {
      Invoker _invoke = new Invoker(runnable);

       _invoke.invoke(true);
      Throwable _invokeEx = _invoke.getInvokeException();
       if (_invokeEx != null)
           throw _invokeEx; // NOPMD
   }

    /**
     * Runs a desktop initialization task on the event dispatch thread and waits for it.
     * <p>
     * On Windows, pending MATLAB events are processed while waiting.
     * <p>
     * Only runnables declared inside com.mathworks.mde.desk.MLDesktop are accepted.
     */
    public static void invokeAndWaitWithDispatch(Runnable runnable) throws Throwable
    {
        // Anonymous and nested classes of MLDesktop have binary names beginning with "MLDesktop$",
        // so only those pass. The check runs before anything is queued.
        if (!runnable.getClass().getName().startsWith("com.mathworks.mde.desk.MLDesktop$")) {
            throw new IllegalStateException("This method is only for desktop initialization");
        }

        Invoker _invoke = new Invoker(runnable);
        // On other platforms dispatch stays off unless the watchdog turns it on.
        if (PlatformInfo.isWindows()) {
            _invoke.setDispatch(true);
        }
        _invoke.invoke(true);

        Throwable _invokeEx = _invoke.getInvokeException();
        if (_invokeEx != null) {
            throw _invokeEx; 
        }
    }

   public static Object invokeAndWait(InvocationRunnable AnInvocationRunnable) throws Throwable
   {
      Invoker invoke = new Invoker(AnInvocationRunnable);

       invoke.invoke(true);
      Throwable _invokeEx = invoke.getInvokeException();
       if (_invokeEx != null)
           throw _invokeEx; // NOPMD
       return invoke.getResult();
   }

   private static class TimeoutRangeException
       extends Exception
   {
       private static final String MSG = "\nTimeout must be in range [0:1].\n" +
                                         "0 means wait forever (default). \n" +
                                         "1 means wait for 60 seconds.";
       TimeoutRangeException() {
           super(MSG);
       }
   }
   
   /**
    * 0 means acquire() without limit; any other value is the limit passed to attempt().
    */
   private static int sTimeout = 0;		// in milliseconds
   /**
    * Both counters are incremented only on the EDT.
    */
   private static int sInvokeCount;
   private static int sWatchDogCount;

   /**
    * Sets timeout in 0 to 1 minutes. Throws an exception for out of range
    * values. 0 means wait forever (default). 1 means wait for 60 seconds.
    */
   public static void setTimeout(double t) throws TimeoutRangeException {
       // NaN fails both comparisons and is rejected. Example: t=0.5 gives 30000 ms and t=1 gives
       // 60000 ms; fractions of a millisecond are truncated.
       if (t >= 0 && t <= 1) {
           sTimeout = (int) (t * 60000.0);
       } else {
           throw new TimeoutRangeException();
       }
   }

   public static int getInvokeCount() {
       return sInvokeCount;
   }

   public static int getWatchDogCount() {
       return sWatchDogCount;
   }

   /**
    * Helper Exception - Failure to convert return value to java.
    */
   private static class ConversionException
       extends Exception
   {
      private static final String MSG = "Improper return value conversion while dispatching java method.";
      ConversionException() {
         super ( MSG );
      }
   }

   /**
    * Helper Exception - EDT Timeout
    */
   private static class TimeoutException
       extends Exception
   {
      private static final String MSG = "Timeout waiting for Event Dispatch Thread to finish.";
      TimeoutException( long millis) {
         super(MSG + "(" + millis + ")" );
      }
   }

   /**
    * Queued on the EDT after an Invoker's runnable; if that runnable has not
    * finished by the time this runs, the Invoker switches to dispatch mode.
    */
   private abstract static class WatchDog
       implements Runnable
   {
      public abstract void run();
      /**
       * Cleared by WatchedRunnable once the runnable ends, so a watchdog that runs afterwards does
       * nothing.
       */
      protected boolean watching = true;

      /**
       * Called once per watchdog; a second call trips the assertion when assertions are enabled.
       */
      public void finished() { assert(watching); watching = false; }
   }

   /**
    * Helper man to make sure that watchdog gets told when
    * the InvocationRunnable finishes EDT
    */
   private abstract static class WatchedRunnable
       implements Runnable
   {
      private WatchDog watchdog;

      public WatchedRunnable(WatchDog a) { watchdog = a; }
      public abstract void watchedRun();

      public void run()
      {
          try {
              watchedRun();
          } finally {
              // In finally so the watchdog is disarmed even when watchedRun throws.
              watchdog.finished();
          }
      }
   }

   /**
    * Helper man for the override-Invokers
    */
   private static class Invoker
       extends MatlabLatch
   {
      /**
       * fResult and fInvokeException are written on the EDT and read by the waiting thread.
       * release() and isLatched() both hold latchLock, which orders these writes before the
       * waiter's reads.
       */
      private Object fResult;
      private InvocationRunnable fInvocationRunnable = null;
      // Holds the exception produced on the EDT
      private Throwable fInvokeException;

      /**
       * Runs the invocation on the EDT. When inwait is true, waits for it
       * to finish (or for the timeout set by setTimeout).
       */
      public void invoke(boolean inwait)
          throws java.lang.InterruptedException,
                 com.mathworks.jmi.AWTUtilities.TimeoutException
      {
          // Runs on the EDT after the runnable's event. Events run in posting order, so this can
          // find watching still true only while the runnable is pumping events itself, such as
          // from a modal dialog. The waiter then switches to dispatch mode so pending MATLAB
          // events are processed while it waits.
          WatchDog watchDog = new WatchDog() {
              @Override
              public void run() {
                  if(watching) {
                      sWatchDogCount++;
                      setDispatch(true);
                  }
              }
          };

          WatchedRunnable runnable = new WatchedRunnable(watchDog) {
              @Override
              public void watchedRun() {
                  // this is where Runnable gets processed

                  sInvokeCount++;

                  try {
                      fResult = fInvocationRunnable.runWithOutput();
                  }
                  catch (Throwable e) {
                      // The cause is reported when there is one, so a wrapped failure surfaces as
                      // the original exception; otherwise the exception itself.
                      fInvokeException = e.getCause();
                      if (fInvokeException == null)
                          fInvokeException = e;
                  }
                  finally {
                      // Released in finally so the waiting thread is woken on success and on
                      // failure alike.
                      release();
                  }
              }
          };

          // Asynchronous invocation: queue and return
          if(!inwait) {
              // The watchdog is not queued on this path; the runnable still disarms it when done.
              EventQueue.invokeLater(runnable);
              return;
          }

          // Already on the EDT: run directly, since waiting for the EDT
          // from the EDT would never finish.
          if (EventQueue.isDispatchThread()) {
              runnable.run();
              return;
          }

          // Queue the runnable followed by the watchdog; if the watchdog runs
          // before the runnable has finished, waiting switches to dispatch mode.
          EventQueue.invokeLater(runnable);
          // Must be queued after the runnable; queued first, it would always find watching true.
          EventQueue.invokeLater(watchDog);
          
          // With no timeout the wait is unbounded. Otherwise TimeoutException follows after
          // sTimeout ms, and the runnable stays queued and may still run later.
          if(sTimeout==0) {
              acquire();
          } else {
              if(!attempt(sTimeout))
                  throw new TimeoutException(sTimeout);
          }

      }
      
      /**
       * indispatch here sets the latch's dispatch mode; it is unrelated to the argument of
       * invoke(), which decides whether to wait.
       */
      Invoker(boolean indispatch, final Object inobject, final Method inmethod, final Object... inargs)
      {
         fInvocationRunnable = new InvocationRunnable() {
            public Object runWithOutput() {
               Object result = null;
               try {
                  // Method.invoke wraps exceptions from the target in InvocationTargetException,
                  // so getCause() yields the target's own exception. On failure the result stays
                  // null.
                  result = inmethod.invoke(inobject, inargs);
               }
               catch ( Exception e ) {
                  fInvokeException = e.getCause();
                  if ( fInvokeException == null)
                     fInvokeException = e;
               }
               return result;
            }
         };
         setDispatch(indispatch);
      }

      Invoker(boolean indispatch, final Constructor inmethod, final Object... inargs)
      {
         fInvocationRunnable = new InvocationRunnable() {
            public Object runWithOutput() {
               Object result = null;
               try {
                  // Constructor.newInstance wraps the constructor's exceptions the same way.
                  result = inmethod.newInstance(inargs);
               }
               catch ( Exception e ) {
                  fInvokeException = e.getCause();
                  if ( fInvokeException == null)
                     fInvokeException = e;
               }
               return result;
            }
         };
         setDispatch(indispatch);
      }

      /**
       * Runnable invokers leave dispatch mode off; callers may set it.
       */
      Invoker(final Runnable runnable)
      {
         fInvocationRunnable = new InvocationRunnable() {
            public Object runWithOutput() {
               try {
                  runnable.run();
               }
               catch ( Exception e ) {
                  fInvokeException = e.getCause();
                  if ( fInvokeException == null)
                     fInvokeException = e;
               }
               return null;
            }
         };
      }

      /**
       * Anything the supplied runnable throws is captured by watchedRun, with its cause unwrapped
       * when present.
       */
      Invoker( InvocationRunnable aInvocationRunnable)
      {
         fInvocationRunnable = aInvocationRunnable;
      }

      // Returns the exception produced on the EDT
      public Throwable getInvokeException() {
         return fInvokeException;
      }

      public Object getResult() {
         return fResult;
      }

      
      /**
       * Each getter accepts only the exact wrapper type. Anything else, including null from a void
       * method, throws ConversionException, so an Integer result cannot be read as a long.
       */
      public boolean getBooleanResult() throws ConversionException {
         if (fResult instanceof Boolean)
            return ((Boolean)fResult).booleanValue();
          else
            throw new ConversionException();
      }

      public byte getByteResult() throws ConversionException {
         if (fResult instanceof Byte)
            return ((Byte)fResult).byteValue();
          else
            throw new ConversionException();
      }

      public char getCharResult() throws ConversionException {
         if (fResult instanceof Character)
            return ((Character)fResult).charValue();
          else
            throw new ConversionException();
      }

      public short getShortResult() throws ConversionException {
         if (fResult instanceof Short)
            return ((Short)fResult).shortValue();
          else
            throw new ConversionException();
      }

      public int getIntResult() throws ConversionException {
         if (fResult instanceof Integer)
            return ((Integer)fResult).intValue();
          else
            throw new ConversionException();
      }

      public long getLongResult() throws ConversionException {
         if (fResult instanceof Long)
            return ((Long)fResult).longValue();
          else
            throw new ConversionException();
      }

      public float getFloatResult() throws ConversionException {
         if (fResult instanceof Float)
            return ((Float)fResult).floatValue();
          else
            throw new ConversionException();
      }

      public double getDoubleResult() throws ConversionException {
         if (fResult instanceof Double)
            return ((Double)fResult).doubleValue();
          else
            throw new ConversionException();
      }
   }


   /**
    * One-shot latch. acquire() blocks until release() has been called;
    * once released, acquire() and attempt() return immediately.
    * All latches share a single monitor, which release() notifies.
    * <p>
    * The base class refuses to be used on the MATLAB thread.
    * @see MatlabLatch for a subclass that does the right thing in a MATLAB
    * environment. 
    */
   public static class Latch implements AWTUtilities.Synchronizer 
   {
      /**
       * Only goes from false to true; a released latch stays released.
       */
      private boolean fLatched = false;
      /**
       * Static, so every latch shares one monitor. A release wakes waiters of all latches, and
       * each waiter re-checks its own flag.
       */
      private static final Object latchLock = new Object();
      private static final long INFINITE = -1;

      /**
       * Constructs a new Latch.
       */
      public Latch() {
      }

      /**
       * Blocks until release() has been called on this Latch. Returns
       * immediately if it has already been released.
       * 
       * @throws InterruptedException, never if
       *             Thread.interrupted()==false.
       */
      public void acquire() throws InterruptedException {
         // Checked before the interrupt flag, so use on a refused thread fails even when
         // uninterrupted.
         String message = threadCheckFcn();
         if (message != null)
            throw new InterruptedException(message);

         // Thread.interrupted() clears the flag, so the caller sees the interrupt only as this
         // exception.
         if (Thread.interrupted())
            throw new InterruptedException();
         boolean condition = isLatched();
         // Loops because a wake-up may come from another latch's release or be spurious.
         while (!condition) {
            waitFcn(INFINITE);
            condition = isLatched();
            if (Thread.interrupted())
               throw new InterruptedException();
         }
      }

      /**
       * Waits at most msecs milliseconds for release() to be called on this
       * Latch. Returns immediately if it has already been released.
       * 
       * @param msecs - timeout in milliseconds
       * @return true if the Latch was released, false otherwise.
       * @throws InterruptedException, never if
       *             Thread.interrupted()==false.
       */
      public boolean attempt(long msecs) throws InterruptedException {
         String message = threadCheckFcn();
         if (message != null)
            throw new InterruptedException(message);

         if (Thread.interrupted())
            throw new InterruptedException();
         if (isLatched())
            return true;
         // After the latched check, a zero or negative timeout polls once without waiting.
         if (msecs <= 0)
            return false;
        
         long totalWaitTime = msecs;

         long startTime = System.currentTimeMillis(); 
         for (;;) { 
            waitFcn(totalWaitTime);
            if (isLatched())
               return true;
           
            // recompute the remaining time after each wake-up
            totalWaitTime = msecs - (System.currentTimeMillis() - startTime);
            // Example: msecs=100 with 30 ms elapsed gives 70 ms for the next wait. The deadline
            // stays fixed from startTime however many wake-ups occur.
            if (totalWaitTime <= 0)
               return false;          
            // Tested only after the deadline, so an interrupt arriving at expiry yields false
            // rather than an exception.
            if (Thread.interrupted())
               throw new InterruptedException();
         }
      }

      //this method can be subclassed.  For example, you would not want to wait on the event thread.
      //in some cases, you might be willing to do some UI stuff for a bit while waiting.            
      protected void waitFcn(long timeout) throws InterruptedException {
         // The flag is read again under latchLock, so a release() between the caller's own check
         // and this wait is not missed.
         synchronized (latchLock) {
            if (!fLatched)
               defaultWaitFcn(timeout);
         }
      } 
      
      protected static void defaultWaitFcn(long timeout) throws InterruptedException{
         synchronized (latchLock) { 
            // INFINITE is -1; it must not reach wait(long), which throws IllegalArgumentException
            // for negative values.
            if (timeout == INFINITE) {
               latchLock.wait();
            }
            else {
               latchLock.wait(timeout);
            }
         }
      }

      /**
       * Helper method to read the latched state in a thread safe
       * manner.
       */
      protected boolean isLatched() {
         synchronized (latchLock) {
            return fLatched;
         }
      }

      /**
       * Helper method to set the latched state in a thread safe
       * manner.
       */
      private void setLatched() {
         synchronized (latchLock) {
            fLatched = true;
            // notifyAll rather than notify, since waiters of other latches share this monitor and
            // a single notify could wake the wrong one.
            latchLock.notifyAll();
         }
      }

      /**
       * Releases the Latch, waking threads waiting in acquire() or attempt().
       */
      public void release() {
         setLatched();
      }

      // refuses use on the MATLAB thread; MatlabLatch overrides this
      protected String threadCheckFcn() {
         if (NativeMatlab.nativeIsMatlabThread())
            return "Use MatlabLatch to synchronize with the MATLAB thread";
         return null;
      }
   }

   /**
    * Latch that may be used on the MATLAB thread. It waits in short slices
    * and, when on the MATLAB thread, also waits on MATLAB; with
    * setDispatch(true) it processes pending MATLAB events while waiting.
    * release() wakes the host thread when called on any other thread.
    * <p>
    * This object is thread safe.
    */
   public static class MatlabLatch extends Latch 
   {
      /**
       * Length in milliseconds of each wait on latchLock.
       */
      private static final int WAIT_TIME = 10;
      private boolean fDispatch = false;

      /**
       * Creates a new MatlabLatch.
       */
      public MatlabLatch() {
      }

      private void safeWait() 
      {
         // Off the MATLAB thread a wait is only the 10 ms slice.
         if (NativeMatlab.nativeIsMatlabThread()) {
            // the latch may already have been released while waiting above
            if(!isLatched()) {
               // A MatlabThreadException is swallowed; the caller's loop re-checks the latch on
               // the next pass.
               try {
                  NativeMatlab.matlabWait();
                  // Events are processed only in dispatch mode and only while the latch is still
                  // unreleased.
                  if (fDispatch && !isLatched())
                     NativeMatlab.processPendingEvents();
               }
               catch (MatlabThreadException ex) {
               }
            }
         }
      }

      protected void waitFcn(long timeout) throws InterruptedException {
         // The timeout argument is ignored and each call waits one slice. acquire() and attempt()
         // loop and re-check, and attempt() measures its deadline from the clock.
         defaultWaitFcn(WAIT_TIME);
         safeWait();
      } 
      
      /***
       * Override - MatlabLatch is OK to use on this thread
       */
      protected String threadCheckFcn() {
         return null;
      }

      /***
       * Releases the latch and, off the host thread, wakes the host thread from matlabWait().
       */
      public void release() {
         super.release();
         // latchLock has already been notified inside super.release().
         if (!NativeMatlab.nativeIsMatlabThread())
            NativeMatlab.matlabNotify();
      }

      protected void setDispatch(boolean value) {
         // May be switched on by the watchdog on the EDT while another thread waits; safeWait
         // reads it on every slice.
         this.fDispatch = value;
      }
   }

   /**
    * Interfaces implemented by a developer that are invoked through
    * <code>AWTUtilities</code>' invokeAndWait( InvocationRunnable )
    * method.
    */
   public interface InvocationRunnable
   {
      /**
       * This method is implemented by the developer. It is called on the
       * event dispatch thread by <code>AWTUtilities</code>' invokeAndWait( InvocationRunnable )
       * method. It produces a result and returns the value.
       * 
       * @return an object result, as specified by the implementation.
       */
      public Object runWithOutput();
   }
   
   /**
    * Interface that represents an object that manages blocking
    * concurrency.
    * 
    * @see AWTUtilities.Latch
    * @see AWTUtilities.MatlabLatch
    */
   public interface Synchronizer
   {
      /**
       * Blocks until the Synchronizer is released.
       * 
       * @throws InterruptedException, never if
       *             Thread.interrupted()==false.
       */
      public void acquire() throws InterruptedException;

      /**
       * Waits at most msecs milliseconds for the Synchronizer to be released.
       * 
       * @throws InterruptedException, never if
       *             Thread.interrupted()==false.
       */
      public boolean attempt(long msecs) throws InterruptedException;

      /**
       * Releases or frees the Synchronizer.
       */
      public void release();
   }
}
