package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompletableTaskTest {

    @Test
    public void completesAtMostOnce() {
        CompletableTask<String> task = new CompletableTask<>();
        task.setResult("done");

        assertEquals("Task is already complete",
                assertThrows(IllegalStateException.class, () -> task.setResult("again")).getMessage());
        assertThrows(IllegalStateException.class, () -> task.setException(new Exception()));
        assertFalse(task.trySetResult("again"));
        assertFalse(task.trySetException(new Exception()));
    }

    @Test
    public void trySetExceptionCompletesAFreshTaskButNeedsAnException() {
        assertTrue(new CompletableTask<String>().trySetException(new Exception()));
        assertEquals("Exception must not be null", assertThrows(NullPointerException.class,
                () -> new CompletableTask<String>().setException(null)).getMessage());
    }
}
