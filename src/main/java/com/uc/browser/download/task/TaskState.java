/*
 * Lists the download task states and, for each target state, the states allowed to move into it.
 * canTransition looks up the target. PENDING's empty list admits any source, while every other
 * target requires its source to be listed. Refusals are logged. SUCCESS, FAILED and PAUSE appear
 * in no list, so they can only go back to PENDING.
 */
package com.uc.browser.download.task;

import com.uc.browser.download.core.Logger;

import java.util.HashMap;

public enum TaskState {
    PENDING,
    STARTED,
    RECEIVING,
    SUCCESS,
    RETRYING,
    FAILED,
    TO_PAUSE,
    PAUSE;

    public static final HashMap<TaskState, TaskState[]> transitions =
            new HashMap<TaskState, TaskState[]>();

    static {
        transitions.put(PENDING, new TaskState[]{});
        transitions.put(STARTED, new TaskState[]{ PENDING });
        transitions.put(RECEIVING, new TaskState[]{ STARTED, RETRYING });
        transitions.put(SUCCESS, new TaskState[]{ RECEIVING });
        transitions.put(RETRYING, new TaskState[]{ STARTED, RECEIVING, RETRYING });
        transitions.put(FAILED, new TaskState[]{
                PENDING,
                STARTED,
                RECEIVING,
                RETRYING
        });
        transitions.put(TO_PAUSE, new TaskState[]{
                PENDING,
                STARTED,
                RECEIVING,
                RETRYING
        });
        transitions.put(PAUSE, new TaskState[]{
                TO_PAUSE,
                PENDING,
                STARTED,
                RECEIVING,
                RETRYING
        });
    }

    /**
     * Example: RECEIVING to SUCCESS is allowed and STARTED to SUCCESS is refused. TO_PAUSE may
     * only continue to PAUSE or PENDING.
     */
    public static boolean canTransition(TaskState from, TaskState to) {
        TaskState[] allowed = transitions.get(to);
        if (allowed.length == 0) {
            return true;
        }
        for (TaskState state : allowed) {
            if (state == from) return true;
        }
        Logger.log("can not transfer state from:" + from + " to:" + to);
        return false;
    }

    /**
     * isRunning and isActiveState accept the same three states.
     */
    public static boolean isRunning(TaskState state) {
        return state == STARTED || state == RECEIVING || state == RETRYING;
    }

    public static boolean isActiveState(TaskState state) {
        return state == STARTED || state == RECEIVING || state == RETRYING;
    }
}
