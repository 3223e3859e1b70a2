package app.tasks;

/**
 * The result of an asynchronous operation; CompletableTask is the one that can be completed.
 */
public abstract class Task<TResult> {
}
