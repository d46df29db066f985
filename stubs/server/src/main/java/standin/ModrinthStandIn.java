// Stand-in for the Modrinth API: a local HTTP server that lists and serves plug-in jars from a folder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;

import org.json.simple.JSONArray;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * Serves GET /v2/project/{id}/version from the jars in {root}/{id}/, GET
 * /v2/project/{id}/version/{version} with that one version, and the jars themselves at
 * /files/{id}/{file}; a project without a folder, or a version without a jar, answers 404. A jar
 * "Name-1.2.0.jar" is version "1.2.0" (the text after the last '-') named "Name-1.2.0". Versions
 * are listed newest first by the jar's last-modified time.
 * Usage: java standin.ModrinthStandIn <folder> <port>
 */
public class ModrinthStandIn {
    private final File root;
    private final HttpServer server;

    /**
     * Port 0 takes a free port.
     */
    public ModrinthStandIn(File root, int port) throws IOException {
        this.root = root;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/project/", this::versions);
        server.createContext("/files/", this::file);
    }

    public static void main(String[] args) throws IOException {
        ModrinthStandIn standIn = new ModrinthStandIn(new File(args[0]), Integer.parseInt(args[1]));
        standIn.start();
        System.out.println("Modrinth stand-in serving " + standIn.root.getAbsolutePath() + " at " + standIn.getBaseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/project/";
    }

    @SuppressWarnings("unchecked")
    private void versions(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        String id = path.matches("/v2/project/[^/]+/version(/[^/]+)?") ? parts[3] : null;
        String suffix = parts.length == 6 ? "-" + parts[5] + ".jar" : ".jar";
        File[] jars = id == null ? null : new File(root, id).listFiles((dir, name) -> name.endsWith(suffix));
        if (jars == null || parts.length == 6 && jars.length == 0) {
            send(exchange, 404, new byte[0]);
            return;
        }
        Arrays.sort(jars, Comparator.comparingLong(File::lastModified).reversed());
        JSONArray versions = new JSONArray();
        for (File jar : jars) {
            String name = jar.getName().substring(0, jar.getName().length() - ".jar".length());
            JSONObject hashes = new JSONObject();
            hashes.put("sha512", sha512(jar));
            JSONObject file = new JSONObject();
            file.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + id + "/" + jar.getName());
            file.put("hashes", hashes);
            JSONArray files = new JSONArray();
            files.add(file);
            JSONObject version = new JSONObject();
            version.put("version_number", name.substring(name.lastIndexOf('-') + 1));
            version.put("name", name);
            version.put("files", files);
            versions.add(version);
        }
        // json-simple writes "/" as "\/"; Modrinth writes plain slashes, which the plug-in's own
        // field reader relies on.
        JSONAware body = parts.length == 6 ? (JSONObject) versions.get(0) : versions;
        send(exchange, 200, body.toJSONString().replace("\\/", "/").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves a jar; a test overrides it to drop the connection.
     */
    protected void file(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring("/files/".length()));
        send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The published hash; a test overrides it to publish a wrong one.
     */
    protected String sha512(File file) throws IOException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(Files.readAllBytes(file.toPath())));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
