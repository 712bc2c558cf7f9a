/*
 * Bus event naming one activity class, read through getTarget; null is stored without a check.
 */
package com.ralvodor.event;

/**
 * Closes the open activities except those of the target class.
 */
public class FinishActivityEvent {

    private Class<?> target;

    public FinishActivityEvent(Class<?> target) {
        this.target = target;
    }

    public Class<?> getTarget() {
        return target;
    }
}
