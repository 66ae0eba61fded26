/*
 * Builds WorkManager workers by reflection from the class name it is given, using a constructor
 * that takes exactly a Context and WorkerParameters.
 */
package kz.mirevel.bureau.core.workmanager

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

class KoinWorkerFactory : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        // Class.forName throws if the name is unknown, and asSubclass throws if the class is not a
        // ListenableWorker, so this never returns null on bad names.
        val cls: Class<out ListenableWorker?> = Class.forName(workerClassName).asSubclass(
            ListenableWorker::class.java
        )
        // A worker without a declared (Context, WorkerParameters) constructor makes this throw.
        val constructor = cls.getDeclaredConstructor(
            Context::class.java, WorkerParameters::class.java
        )
        return constructor.newInstance(appContext, workerParameters)
    }
}
