package com.belrebex.framework;

import java.util.function.Predicate;

/**
 * Kind 4 selects the tasks that are already done, so a TaskGroup can drop them from its pending
 * list.
 */
public final class TaskFilter implements Predicate
{
    public final int kind;

    public TaskFilter(final int kind)
    {
        this.kind = kind;
    }

    @Override
    public boolean test(final Object task)
    {
        return ((StorageTask)task).done;
    }
}
