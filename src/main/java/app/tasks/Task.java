package app.tasks;

/**
 * The result of an asynchronous operation; CompletableTask is the one that can be completed.
 */
public abstract class Task<TResult> {
   /** The value a completer set, or null until then. */
   public abstract TResult getResult();

   /** The failure a completer set, or null until then. */
   public abstract Exception getException();
}
