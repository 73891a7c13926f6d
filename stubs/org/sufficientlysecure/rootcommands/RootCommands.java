/*
 * Stand-in for the RootCommands library, which no package registry serves: only the members that
 * the app calls, over this machine's su.
 */
package org.sufficientlysecure.rootcommands;

import org.sufficientlysecure.rootcommands.command.Command;

import java.io.IOException;

public class RootCommands {
    /** Milliseconds a command may run before waitForFinish gives up on it. */
    public static final int DEFAULT_TIMEOUT = 10000;

    /**
     * @return true only when a root shell starts and says that it runs as uid 0.
     */
    public static boolean rootAccessGiven() {
        final StringBuilder output = new StringBuilder();
        try {
            Shell shell = Shell.startRootShell();
            shell.add(new Command("id") {
                @Override
                public void output(int id, String line) {
                    output.append(line);
                }

                @Override
                public void afterExecution(int id, int exitCode) {
                }
            }).waitForFinish();
            shell.close();
        } catch (IOException | InterruptedException e) {
            return false;
        }
        return output.toString().contains("uid=0");
    }
}
