/*
 * Stand-in for the RootCommands library, which no package registry serves: a root shell is this
 * machine's su, fed one command after another on its standard input.
 */
package org.sufficientlysecure.rootcommands;

import org.sufficientlysecure.rootcommands.command.Command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedList;

public class Shell {
    /** Written after each command with its id and exit code, so the reader knows where it ends. */
    private static final String END_MARKER = "--rootcommands-end--";

    private final Process mProcess;
    private final Writer mInput;
    private final LinkedList<Command> mPending = new LinkedList<Command>();

    private Shell(String shell) throws IOException {
        mProcess = new ProcessBuilder(shell).redirectErrorStream(true).start();
        mInput = new OutputStreamWriter(mProcess.getOutputStream());
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readOutput();
            }
        }, "Shell-Reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Starts the machine's su, or the program that the system property rootcommands.shell names.
     */
    public static Shell startRootShell() throws IOException {
        return new Shell(System.getProperty("rootcommands.shell", "su"));
    }

    /**
     * Sends the command's lines to the shell; its output and exit code come back to it later.
     */
    public Command add(Command command) throws IOException {
        synchronized (mPending) {
            mPending.add(command);
        }
        StringBuilder script = new StringBuilder();
        for (String line : command.getCommands()) {
            script.append(line).append('\n');
        }
        script.append("echo ").append(END_MARKER).append(" $?\n");
        mInput.write(script.toString());
        mInput.flush();
        return command;
    }

    public void close() throws IOException {
        try {
            mInput.write("exit\n");
            mInput.close();
        } finally {
            mProcess.destroy();
        }
    }

    private void readOutput() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Command command;
                synchronized (mPending) {
                    command = mPending.peek();
                }
                if (command == null) {
                    continue;
                }
                int end = line.indexOf(END_MARKER);
                if (end < 0) {
                    command.output(command.getId(), line);
                    continue;
                }
                if (end > 0) {
                    command.output(command.getId(), line.substring(0, end));
                }
                synchronized (mPending) {
                    mPending.remove();
                }
                command.finish(Integer.parseInt(line.substring(end + END_MARKER.length()).trim()));
            }
        } catch (IOException e) {
            // The shell is gone: nothing more comes from it.
        }
        // Waiters on commands the shell never ran stop waiting; their afterExecution is not called.
        synchronized (mPending) {
            for (Command command : mPending) {
                command.abandon();
            }
            mPending.clear();
        }
    }
}
