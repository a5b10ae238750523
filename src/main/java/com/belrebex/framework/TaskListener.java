/*
 * Completion callback that a StorageTask gives to its single dependent.
 */
package com.belrebex.framework;

public interface TaskListener
{
    void onTaskComplete(StorageTask task);
}
