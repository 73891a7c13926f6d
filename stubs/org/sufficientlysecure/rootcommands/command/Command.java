/*
 * Stand-in for the RootCommands library, which no package registry serves: one or more shell
 * lines run in a Shell, with their output and exit code handed to the subclass.
 */
package org.sufficientlysecure.rootcommands.command;

import org.sufficientlysecure.rootcommands.RootCommands;

public abstract class Command {
    private static int mNextId = 0;

    private final int mId;
    private final int mTimeout;
    private final String[] mCommands;
    private boolean mDone = false;

    public Command(String... commands) {
        this(RootCommands.DEFAULT_TIMEOUT, commands);
    }

    public Command(int timeout, String... commands) {
        synchronized (Command.class) {
            mId = mNextId++;
        }
        mTimeout = timeout;
        mCommands = commands;
    }

    /** Called for each line that the command prints. */
    public abstract void output(int id, String line);

    /** Called once the command has finished, with its exit code. */
    public abstract void afterExecution(int id, int exitCode);

    public int getId() {
        return mId;
    }

    public String[] getCommands() {
        return mCommands;
    }

    /** Called by the shell when the command has run. */
    public void finish(int exitCode) {
        afterExecution(mId, exitCode);
        abandon();
    }

    /** Called by the shell when the command will not run: waiters stop waiting. */
    public synchronized void abandon() {
        mDone = true;
        notifyAll();
    }

    /**
     * Returns when the command has finished or its timeout has passed.
     */
    public synchronized void waitForFinish() throws InterruptedException {
        long end = System.currentTimeMillis() + mTimeout;
        long left = mTimeout;
        while (!mDone && left > 0) {
            wait(left);
            left = end - System.currentTimeMillis();
        }
    }
}
