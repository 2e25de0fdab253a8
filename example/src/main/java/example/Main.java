/*
 * Starts the example host: boots the mods in the build, prints what they registered, then reads
 * the host's commands from standard input.
 */
package example;

import java.io.IOException;

import host.Host;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Host.get().run(System.in);
    }
}
