// Host stand-in: the host platform: the workspace's permissions, a console prompt and a plain browser.
package org.jkiss.dbeaver.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DBWorkbench {

    public static Platform getPlatform() {
        return new Platform();
    }

    public static PlatformUI getPlatformUI() {
        return new PlatformUI();
    }

    public static class Platform {
        public Workspace getWorkspace() {
            return new Workspace();
        }
    }

    /**
     * The realm permissions come from the setting workspace.permissions (a comma-separated list);
     * without it all are granted.
     */
    public static class Workspace {
        public boolean hasRealmPermission(String permission) {
            String granted = System.getProperty("workspace.permissions");
            return granted == null || Arrays.asList(granted.split(",")).contains(permission);
        }
    }

    public static class PlatformUI {
        /**
         * Asks on the console and reads one line from standard input; no line gives the default.
         */
        public String promptProperty(String title, String prompt, String defaultValue) {
            System.out.print(title + ": " + prompt + " ");
            System.out.flush();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            try {
                for (int c = System.in.read(); c != -1 && c != '\n'; c = System.in.read()) {
                    line.write(c);
                }
            } catch (IOException e) {
                return defaultValue;
            }
            String answer = line.toString(StandardCharsets.UTF_8).trim();
            return answer.isEmpty() ? defaultValue : answer;
        }

        /**
         * Opens the page as a browser would, following its redirects.
         */
        public void openWebBrowser(String url) throws IOException {
            HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).build();
            try {
                client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Browser interrupted", e);
            }
        }
    }
}
