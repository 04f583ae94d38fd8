/*
 * Starts the stub server as a child process on a port the system picks, learns that port from the
 * first line it prints, and builds clients for it; close() destroys the process.
 */
package cysano;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/* Runs stubs/server.py on a free port of this machine until it is closed */
class Stub implements AutoCloseable {
    private final Process process;
    final int port;

    Stub(String... arguments) throws IOException {
        List<String> command = new ArrayList<>(List.of("python3", "stubs/server.py", "--port", "0"));
        command.addAll(List.of(arguments));
        // Errors of the stub go to the test's own error output, while its standard output stays
        // piped so the port line can be read.
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        // A null line means the process ended before printing; in either failing case it is
        // destroyed before throwing.
        if (line == null || !line.startsWith("listening on ")) {
            process.destroy();
            throw new IOException("the stub did not start: " + line);
        }
        // For example "listening on 8123" gives port 8123.
        port = Integer.parseInt(line.substring("listening on ".length()));
    }

    CysaNo client(String password) throws MalformedURLException {
        return new CysaNo(new URL("http://localhost:" + port + "/"), "demo", password);
    }

    @Override
    public void close() {
        process.destroy();
    }
}
