package com.draranor;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

/**
 * Runs the web service stand-in (stubs/server) for one test: a fresh process on the seed, with its
 * own SMS outbox and upload folder.
 */
public class StandInServer extends ExternalResource {

    private Process process;
    private File outbox;

    @Override
    protected void before() throws Exception {
        File dir = Files.createTempDirectory("standin").toFile();
        outbox = new File(dir, "outbox.txt");
        // Merging stderr into stdout means a startup error shows up as the first line in the check
        // below.
        process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "8765",
                "--seed", "stubs/server/seed.json", "--outbox", outbox.getPath(),
                "--uploads", new File(dir, "uploads").getPath()).redirectErrorStream(true).start();
        final BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the server prints. If the process exits first this is null, and the
        // exception carries null.
        String first = output.readLine();
        if (first == null || !first.startsWith("listening")) {
            throw new IllegalStateException("stand-in server did not start: " + first);
        }
        // Keeps reading output so the pipe never fills and stalls the server.
        Thread drain = new Thread(() -> {
            try {
                String line;
                while ((line = output.readLine()) != null) {
                    System.out.println("[server] " + line);
                }
            } catch (Exception ignored) {
            }
        });
        // As a daemon the thread cannot keep the JVM running after the tests end.
        drain.setDaemon(true);
        drain.start();
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            // Waiting for the exit frees the fixed port before the next test's server starts.
            process.waitFor();
        } catch (InterruptedException ignored) {
        }
    }

    /** The code of the last text sent to the given phone number. */
    public String lastCode(String phone) throws Exception {
        // Stays null when no text went to that number or the outbox does not exist yet.
        String code = null;
        List<String> lines = outbox.exists() ? Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8) : java.util.Collections.<String>emptyList();
        for (String line : lines) {
            // Later matches overwrite earlier ones, so the last text wins, and the code is
            // whatever follows the line's final space.
            if (line.contains(phone + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    public int sentCount() throws Exception {
        // One line per text sent; 0 before the first.
        return outbox.exists() ? Files.readAllLines(outbox.toPath()).size() : 0;
    }

    /** A call to the stand-in from outside the app (the same user on another phone): a method and name/value pairs. */
    public static String post(String method, String... fields) throws Exception {
        StringBuilder form = new StringBuilder("method_name=" + method);
        for (int i = 0; i < fields.length; i += 2) {
            // Only values are URL-encoded; names and the method are used as given.
            form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(com.draranor.globals.Constant.WEBSERVICE_URL).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole body in one token; an empty body
            // throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
