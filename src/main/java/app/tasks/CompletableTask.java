/*
 * Holds a one-shot outcome, either a result or an exception, that can be set only once. Every
 * setter marks the task complete under a shared lock and then hands the task to the listener
 * queue's flush. The throwing setters reject a second completion, while the try variants report it
 * by returning false.
 */
package app.tasks;

import com.google.android.gms.common.internal.Preconditions;

final class CompletableTask<TResult> extends Task<TResult> {
   private boolean complete;
   /**
    * Guards complete, result and exception so that each outcome is written and read as a unit.
    */
   private final Object lock = new Object();
   private final ListenerQueue<TResult> listeners = new ListenerQueue<>();
   private TResult result;
   private Exception exception;

   /**
    * Throws IllegalStateException after completion, so a second setResult or setException fails
    * instead of overwriting the first outcome.
    */
   private final void checkNotComplete() {
      Preconditions.checkState(!this.complete, "Task is already complete");
   }

   public final void setException(Exception exception) {
      Preconditions.checkNotNull(exception, "Exception must not be null");
      synchronized (this.lock) {
         this.checkNotComplete();
         this.complete = true;
         this.exception = exception;
      }

      // Flush runs only after the lock is released, so listener code never executes while the lock
      // is held.
      this.listeners.flush(this);
   }

   public final void setResult(TResult result) {
      synchronized (this.lock) {
         this.checkNotComplete();
         this.complete = true;
         this.result = result;
      }

      this.listeners.flush(this);
   }

   /**
    * Unlike setException, a task that is already complete returns false and keeps its first
    * outcome.
    */
   public final boolean trySetException(Exception exception) {
      Preconditions.checkNotNull(exception, "Exception must not be null");
      synchronized (this.lock) {
         if (this.complete) {
            return false;
         }
         this.complete = true;
         this.exception = exception;
      }

      this.listeners.flush(this);
      return true;
   }

   public final boolean trySetResult(TResult result) {
      synchronized (this.lock) {
         if (this.complete) {
            return false;
         }
         this.complete = true;
         this.result = result;
      }

      this.listeners.flush(this);
      return true;
   }

   /**
    * Returns null while the task is incomplete, after an exception, or when null was set as the
    * result.
    */
   @Override
   public final TResult getResult() {
      synchronized (this.lock) {
         return this.result;
      }
   }

   @Override
   public final Exception getException() {
      synchronized (this.lock) {
         return this.exception;
      }
   }
}
