/*
 * Checks that a CompletableTask completes at most once. After the first value, each further
 * checked setter throws IllegalStateException and each try setter returns false, and the first
 * value stays. Each setter stores exactly the object it is given.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompletableTaskTest {

    @Test
    public void completesAtMostOnce() {
        CompletableTask<String> task = new CompletableTask<>();
        task.setResult("done");

        // The message text is compared exactly, so rewording it breaks this test.
        assertEquals("Task is already complete",
                assertThrows(IllegalStateException.class, () -> task.setResult("again")).getMessage());
        assertThrows(IllegalStateException.class, () -> task.setException(new Exception()));
        assertFalse(task.trySetResult("again"));
        assertFalse(task.trySetException(new Exception()));
        assertEquals("done", task.getResult());
        // A task completed with a result keeps a null exception, even after failed attempts to set
        // one.
        assertNull(task.getException());
    }

    @Test
    public void eachSetterKeepsItsValueButSetExceptionNeedsOne() {
        Exception failure = new Exception();
        CompletableTask<String> tried = new CompletableTask<>();
        assertTrue(tried.trySetException(failure));
        assertSame(failure, tried.getException());
        CompletableTask<String> failed = new CompletableTask<>();
        failed.setException(failure);
        assertSame(failure, failed.getException());
        CompletableTask<String> done = new CompletableTask<>();
        assertTrue(done.trySetResult("done"));
        assertEquals("done", done.getResult());
        // setException refuses null with this exact NullPointerException message instead of
        // completing the task.
        assertEquals("Exception must not be null", assertThrows(NullPointerException.class,
                () -> new CompletableTask<String>().setException(null)).getMessage());
    }
}
