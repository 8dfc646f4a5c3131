/*
 * Runs a series of DispatchRunnable jobs on a FirestoreHandle for the initialized app "demo", then
 * prints whether each handle got a success or an error.
 */
package example;

import app.ServiceInstance;
import app.firestore.tasks.CompletionHandle;
import app.firestore.tasks.DispatchRunnable;
import firestore.FirestoreHandle;

/** Runs a few Firestore jobs on plain Java and prints what each handle received. */
public class Example {
    public static void main(String[] args) {
        ServiceInstance.initialize("demo");
        FirestoreHandle app = new FirestoreHandle("demo");
        // Parallel arrays: jobs[i] labels kinds[i], so kind 1 runs once before and once after
        // terminate.
        int[] kinds = {2, 6, 1, 7, 1};
        String[] jobs = {"network on", "wait for pending writes", "clear persistence", "terminate", "clear persistence"};
        for (int i = 0; i < kinds.length; i++) {
            new DispatchRunnable(app, kinds[i], print("kind " + kinds[i] + " (" + jobs[i] + ")")).run();
        }
        // Uses an app name that was never initialized.
        new DispatchRunnable(new FirestoreHandle("unknown"), 5, print("kind 5 (network off) on an unknown app")).run();
    }

    private static CompletionHandle print(String job) {
        return new CompletionHandle() {
            @Override
            public void success(Object result) {
                System.out.println(job + ": success");
            }

            @Override
            public void error(Throwable error) {
                System.out.println(job + ": error " + error);
            }
        };
    }
}
