// Stand-in for the app's content server (the real one is not to be had): serves the backgrounds in
// a folder of images, sorted by name, as the app asks for them (see api/UrlBuilder).
//   java stubs/contentserver/ContentServer.java PORT FOLDER [--ads-removed | --no-service]
// POST /category with form fields start, limit: {"statuscode":1,"total_count":"8","imageData":[{"name":"..."}]},
//   statuscode 0 when the page has no image, 2 instead of 1 with --ads-removed, 3 with --no-service.
// GET /image?name=N[&size=W]: the image's bytes, scaled down to W wide when wider, else as stored.
// Prints a line per request.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ContentServer {

    static File folder;
    static String option = "";

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        folder = new File(args[1]);
        if (args.length > 2) {
            option = args[2];
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/category", ContentServer::category);
        server.createContext("/image", ContentServer::image);
        server.start();
        System.out.println("content server on port " + port + " serving " + folder + " " + option);
    }

    static List<String> names() {
        String[] names = folder.list((dir, name) -> new File(dir, name).isFile());
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static void category(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<String> names = names();
        int start = Math.min(Integer.parseInt(fields.get("start")), names.size());
        List<String> page = names.subList(start, Math.min(start + Integer.parseInt(fields.get("limit")), names.size()));
        int status = option.equals("--no-service") ? 3 : page.isEmpty() ? 0 : option.equals("--ads-removed") ? 2 : 1;
        StringBuilder json = new StringBuilder("{\"statuscode\":" + status + ",\"total_count\":\"" + names.size() + "\",\"imageData\":[");
        for (int i = 0; status != 3 && i < page.size(); i++) {
            json.append(i > 0 ? "," : "").append("{\"name\":\"")
                    .append(page.get(i).replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
        }
        json.append("]}");
        System.out.println("POST /category start=" + fields.get("start") + " limit=" + fields.get("limit") + " -> " + json);
        send(ex, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void image(HttpExchange ex) throws IOException {
        System.out.println("GET " + ex.getRequestURI());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String name = query.get("name");
        if (!names().contains(name)) {
            send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, name);
        if (query.containsKey("size")) {
            int width = Integer.parseInt(query.get("size"));
            BufferedImage image = ImageIO.read(file);
            if (image.getWidth() > width) {
                int height = Math.max(1, image.getHeight() * width / image.getWidth());
                BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                scaled.createGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(scaled, "png", png);
                send(ex, 200, "image/png", png.toByteArray());
                return;
            }
        }
        send(ex, 200, URLConnection.guessContentTypeFromName(name), Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
