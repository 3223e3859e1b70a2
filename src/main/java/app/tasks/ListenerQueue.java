/*
 * Drains the completion listeners one at a time, handing each the finished task, and returns once
 * a poll finds the queue empty.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Listeners waiting for a task to complete. flush runs each one queued so far once and empties the
 * queue.
 */
final class ListenerQueue<TResult> {
   interface Listener<TResult> {
      void onComplete(Task<TResult> task);
   }

   private final Queue<Listener<TResult>> queue = new ArrayDeque<>();

   void flush(Task<TResult> task) {
      while (true) {
         Listener<TResult> listener;
         // Only the poll holds the queue's lock, so no lock is held while a listener's own code
         // runs.
         synchronized (this.queue) {
            listener = this.queue.poll();
         }
         if (listener == null) {
            return;
         }
         listener.onComplete(task);
      }
   }
}
