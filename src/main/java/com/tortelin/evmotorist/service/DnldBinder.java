/*
 * Runs three background downloads (homebases, charge poles and car models), each through its own
 * AsyncTask that calls the matching Utils method. Starting a download cancels a still-running task
 * of the same kind and replaces it. When a task reports failure, its onPostExecute restarts that
 * download. A per-kind counter that is only ever incremented limits this, so each kind gets at
 * most three retries over this binder's lifetime.
 */
package com.tortelin.evmotorist.service;

import android.os.AsyncTask;
import android.os.Binder;

import com.tortelin.evmotorist.util.Utils;

public class DnldBinder extends Binder {
    TaskDnldHomebases taskDnldHomebases;
    TaskDnldChargePoles taskDnldChargePoles;
    TaskDnldCarModels taskDnldCarModels;
    /**
     * Retry counters, read and bumped in onPostExecute on the main thread; with the limit of 3, a
     * kind makes at most four attempts: the first plus three retries.
     */
    int retryDnldHomebases = 0;
    int retryDnldCarModels = 0;
    int retryDnldChargePoles = 0;

    class TaskDnldHomebases extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return Utils.downloadHomebases();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result == false) {
                if(retryDnldHomebases < 3) {
                    retryDnldHomebases++;
                    downloadHomebases();
                }
            }
        }
    }

    class TaskDnldChargePoles extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return Utils.downloadChargePoles();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result == false) {
                if(retryDnldChargePoles < 3) {
                    retryDnldChargePoles++;
                    downloadChargePoles();
                }
            }
        }
    }

    class TaskDnldCarModels extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return Utils.downloadCarModels();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result == false) {
                if(retryDnldCarModels < 3) {
                    retryDnldCarModels++;
                    downloadCarModel();
                }
            }
        }
    }

    public void downloadHomebases() {
        // A task cancelled here does not reach onPostExecute, so it cannot trigger a retry of its
        // own.
        if(taskDnldHomebases != null && ! taskDnldHomebases.isCancelled()) {
            taskDnldHomebases.cancel(true);
        }
        taskDnldHomebases = new TaskDnldHomebases();
        taskDnldHomebases.execute();
    }

    public void downloadChargePoles() {
        if(taskDnldChargePoles != null && ! taskDnldChargePoles.isCancelled()) {
            taskDnldChargePoles.cancel(true);
        }
        taskDnldChargePoles = new TaskDnldChargePoles();
        taskDnldChargePoles.execute();
    }

    public void downloadCarModel() {
        if(taskDnldCarModels != null && ! taskDnldCarModels.isCancelled()) {
            taskDnldCarModels.cancel(true);
        }
        taskDnldCarModels = new TaskDnldCarModels();
        taskDnldCarModels.execute();
    }
}
