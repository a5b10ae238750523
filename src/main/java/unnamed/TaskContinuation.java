/*
 * Implements a task that runs a Continuation on the executor once the source task completes, after
 * registering itself as a listener in the constructor. In mode 0, the value the continuation
 * returns becomes this task's result. In other modes, the continuation returns a further task;
 * this object listens to it too, and copies that task's outcome when it completes.
 */
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.ExecutorService;

public final class TaskContinuation extends TaskImpl implements Runnable, CompletionListener {
   public final int mode;
   public final TaskImpl source;
   public final Continuation continuation;

   public TaskContinuation(ExecutorService executor, TaskImpl source, Continuation continuation, int mode) {
      super(executor);
      this.source = source;
      this.continuation = continuation;
      this.mode = mode;
      source.addListener(this);
   }

   @Override
   public final void onComplete(TaskImpl task) {
      // Completion of the source always schedules run on the executor, so the continuation never
      // runs on the completing thread.
      switch(this.mode) {
      case 0:
         if (task == this.source) {
            this.executor.submit(this);
         }
         break;
      default:
         if (task == this.source) {
            this.executor.submit(this);
         } else {
            // In chained mode, a completion from any task other than source is the returned task
            // finishing. Its exception is copied only when it is non-null, so a null never
            // overwrites a recorded one.
            canceled = task.canceled;

            Exception error;
            if ((error = task.exception) != null) {
               this.exception = error;
            }

            this.result = task.result;
            this.successful = task.isSuccessful();
            this.notifyListeners();
         }
      }

   }

   @Override
   public final void run() {
      Continuation contin = this.continuation;
      TaskImpl src = this.source;

      switch(this.mode) {
      case 0: {
         boolean complete = src.complete;
         try {
            // An exception thrown by the continuation marks the task as failed. Listeners are
            // notified in finally, so they fire on both paths.
            this.result = contin.then(src);
            this.successful = true;
         } catch (Exception e) {
            e.printStackTrace();
            this.successful = false;
            this.exception = e;
         } finally {
            this.notifyListeners();
         }
         return;
      }
      default: {
         boolean complete = src.complete;
         Task task;
         try {
            task = (Task) contin.then(src);
         } catch (Exception e) {
            e.printStackTrace();
            this.exception = e;
            task = null;
         }

         // Only a TaskImpl can be listened to; any other result, including null after a thrown
         // continuation, fails this task, with what was thrown, and goes to Failures.fail.
         if (task instanceof TaskImpl) {
            ((TaskImpl) task).addListener(this);
         } else {
            this.successful = false;
            this.notifyListeners();
            Failures.fail();
         }
         return;
      }
      }
   }
}
