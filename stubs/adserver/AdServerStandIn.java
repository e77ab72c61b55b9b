/*
 * Stand-in for the ad server (the SSP that the SDK asks for ads). Not part of the SDK: a small JDK
 * HttpServer on 127.0.0.1 for tests, runs and the README example. Point the SDK at it with the
 * system property adsdk.server.url = start()'s URL (see config/AdxServerConfig).
 *
 * Paths:
 *   POST AdxServerConfig.getServerApi()  the ad request (JSON of AdxRequestBody) -> AdResponseBody JSON
 *   GET  /img/<name>-<w>x<h>.png          a solid PNG of w x h (colour from the name; no size: 64x64)
 *   GET  /landing/<id>.html               the landing page of ad <id>
 *   GET  /adchoice.html                   the AdChoices page
 *   GET  OfflineHandler.PATH              the offline config (rules in OfflineHandler)
 *   POST PsHandler.PATH                   the store pop-up's PS answer (rules in PsHandler)
 *
 * The ad request is answered from what it holds: codeSeat.codeSeatId (placement), codeSeat.codeSeatType
 * (ad type), codeSeat.adCount (1..5, 0 = 1), defaultAd, requestId. Each ad has a new id, rid = the
 * request id, a first price, a landing page, AdChoices icon + link (acReady true), and a nativeObject
 * with title, description, button, logo and main image:
 *   type 1 native (main image 300x157), 2 banner (style B20301, main image 320x48),
 *   3 interstitial (main image 160x240), 4 splash (main image 180x320, 5 s countdown).
 * defaultAd true: titles start with "Default" and cacheTime is one day (else one hour).
 *
 * Rules on the placement id (it "contains"), checked in this order:
 *   "error-code"      -> code 40001, message "placement not allowed", no data
 *   "empty"           -> code 0, no ads
 *   "wrong-placement" -> data.codeSeatId is the placement id + "-other"
 *   "wrong-type"      -> data.codeSeatType is the ad type + 1
 *   "html"            -> (banner) the ads carry HTML "adm" markup and data.scales ["20:3"]
 *   "B3201", "B20302", "B20303", "B20304" -> (banner) that materialStyle instead of B20301
 *   "no-native"       -> the ads have no nativeObject
 */
package adserver;

import com.cloud.hisavana.sdk.config.AdxServerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdServerStandIn {

    private static final String[] BANNER_STYLES = {"B3201", "B20302", "B20303", "B20304"};
    private static final Pattern IMAGE = Pattern.compile("/img/.*?(?:-(\\d+)x(\\d+))?\\.png");

    private final int port;
    private final AtomicInteger nextAdId = new AtomicInteger(100);
    private final AtomicInteger adRequests = new AtomicInteger();
    private HttpServer server;
    private String baseUrl;

    /**
     * On a free port.
     */
    public AdServerStandIn() {
        this(0);
    }

    public AdServerStandIn(int port) {
        this.port = port;
    }

    /**
     * @return the base URL, e.g. http://127.0.0.1:40123
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext(AdxServerConfig.getServerApi(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                adRequests.incrementAndGet();
                send(exchange, 200, "application/json;charset=UTF-8", answerAdRequest(read(exchange.getRequestBody())));
            }
        });
        server.createContext("/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Matcher m = IMAGE.matcher(exchange.getRequestURI().getPath());
                if (!m.matches()) {
                    send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                int w = m.group(1) != null ? Integer.parseInt(m.group(1)) : 64;
                int h = m.group(2) != null ? Integer.parseInt(m.group(2)) : 64;
                send(exchange, 200, "image/png", png(exchange.getRequestURI().getPath(), w, h));
            }
        });
        server.createContext("/landing/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "text/html;charset=UTF-8", ("<html><body><h1>Landing page</h1><p>"
                        + exchange.getRequestURI().getPath() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/adchoice.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "text/html;charset=UTF-8",
                        "<html><body><h1>AdChoices</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext(OfflineHandler.PATH, new OfflineHandler(this));
        server.createContext(PsHandler.PATH, new PsHandler(this));
        server.start();
        return baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * @return how many ad requests have come in
     */
    public int getAdRequestCount() {
        return adRequests.get();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The answer to one ad request body, by the rules at the top of this file.
     */
    byte[] answerAdRequest(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject codeSeat = request.has("codeSeat") ? request.getAsJsonObject("codeSeat") : new JsonObject();
        String placement = codeSeat.has("codeSeatId") ? codeSeat.get("codeSeatId").getAsString() : "";
        int type = codeSeat.has("codeSeatType") ? codeSeat.get("codeSeatType").getAsInt() : 2;
        int count = codeSeat.has("adCount") ? Math.max(1, Math.min(5, codeSeat.get("adCount").getAsInt())) : 1;
        boolean defaultAd = request.has("defaultAd") && request.get("defaultAd").getAsBoolean();
        String requestId = request.has("requestId") && !request.get("requestId").isJsonNull()
                ? request.get("requestId").getAsString() : "";

        JsonObject response = new JsonObject();
        response.addProperty("ts", System.currentTimeMillis());
        if (placement.contains("error-code")) {
            response.addProperty("code", 40001);
            response.addProperty("message", "placement not allowed");
            return bytes(response);
        }
        response.addProperty("code", 0);
        response.addProperty("message", "success");

        boolean html = placement.contains("html") && type == 2;
        JsonObject data = new JsonObject();
        data.addProperty("codeSeatId", placement.contains("wrong-placement") ? placement + "-other" : placement);
        data.addProperty("codeSeatType", placement.contains("wrong-type") ? type + 1 : type);
        data.addProperty("cacheTime", defaultAd ? 24 * 3600 * 1000L : 3600 * 1000L);
        data.addProperty("abTest", "");
        data.addProperty("extInfo", "");
        if (html) {
            JsonArray scales = new JsonArray();
            scales.add("20:3");
            data.add("scales", scales);
        }
        JsonArray ads = new JsonArray();
        if (!placement.contains("empty")) {
            for (int i = 0; i < count; i++) {
                ads.add(ad(type, placement, requestId, defaultAd, html, i));
            }
        }
        data.add("ads", ads);
        response.add("data", data);
        return bytes(response);
    }

    private JsonObject ad(int type, String placement, String requestId, boolean defaultAd, boolean html, int index) {
        int id = nextAdId.getAndIncrement();
        String size = type == 1 ? "300x157" : type == 2 ? "320x48" : type == 3 ? "160x240" : "180x320";
        String mainImage = baseUrl + "/img/main-" + id + "-" + size + ".png";
        String landing = baseUrl + "/landing/" + id + ".html";
        String style = "B20301";
        for (String s : BANNER_STYLES) {
            if (placement.contains(s)) {
                style = s;
            }
        }

        JsonObject ad = new JsonObject();
        ad.addProperty("id", id);
        ad.addProperty("rid", requestId);
        ad.addProperty("codeSeatType", type);
        if (type == 2) {
            ad.addProperty("materialStyle", style);
        }
        if (html) {
            ad.addProperty("adm", "<html><body style=\"margin:0\"><a href=\"" + landing + "\"><img src=\""
                    + mainImage + "\" style=\"width:100%\"/></a></body></html>");
        }
        ad.addProperty("firstPrice", 1.5 + index * 0.1);
        ad.addProperty("packageName", "com.example.app");
        ad.addProperty("installApk", false);
        ad.addProperty("applicationTitle", "Example App");
        ad.addProperty("clickUrl", landing);
        ad.addProperty("deepLinkUrl", "");
        ad.add("storeDeeplink", new JsonArray());
        ad.addProperty("adChoiceImageUrl", baseUrl + "/img/adchoice-24x24.png");
        ad.addProperty("adChoiceClickUrl", baseUrl + "/adchoice.html");
        ad.addProperty("acReady", true);
        if (type == 4) {
            ad.addProperty("splashCountTime", 5);
        }
        ad.add("showTrackingUrls", new JsonArray());

        JsonObject nativeObject = new JsonObject();
        nativeObject.addProperty("titleTxt", (defaultAd ? "Default ad " : "Ad ") + id);
        nativeObject.addProperty("descriptionTxt", "Description of ad " + id);
        nativeObject.addProperty("buttonTxt", "Open");
        JsonObject logo = new JsonObject();
        logo.addProperty("url", baseUrl + "/img/logo-" + id + "-64x64.png");
        nativeObject.add("logo", logo);
        JsonArray mainImages = new JsonArray();
        JsonObject main = new JsonObject();
        main.addProperty("url", mainImage);
        mainImages.add(main);
        nativeObject.add("mainImages", mainImages);
        if (!placement.contains("no-native")) {
            ad.add("nativeObject", nativeObject);
        }
        return ad;
    }

    /**
     * A solid PNG whose colour comes from the name, so different images have different colours.
     */
    static byte[] png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.7f, 0.9f);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] bytes(JsonObject json) {
        return new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Sends {"code":0,"message":"success","data":data}.
     */
    static void sendData(HttpExchange exchange, JsonObject data) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("code", 0);
        response.addProperty("message", "success");
        response.add("data", data);
        send(exchange, 200, "application/json;charset=UTF-8", bytes(response));
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Runs the stand-in for manual runs: {@code java adserver.AdServerStandIn [port]} (default 8080).
     */
    public static void main(String[] args) throws IOException {
        AdServerStandIn standIn = new AdServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String url = standIn.start();
        System.out.println("Ad server stand-in on " + url + " (-Dadsdk.server.url=" + url + ")");
    }
}
