/*
 * Wraps a given Intent in a new platform JobWorkItem, the unit of work JobScheduler enqueues.
 */
package sk.velvanex.otaupdate;

import android.app.job.JobWorkItem;
import android.content.Intent;

public final class JobWorkItemFactory {

    /**
     * Intentionally empty.
     */
    public static void noOp() {
    }

    /**
     * Each call returns a fresh item; nothing is cached or reused.
     */
    public static JobWorkItem createJobWorkItem(Intent intent) {
        return new JobWorkItem(intent);
    }

}
