/*
 * Stand-in for the ad server's PS (store pop-up) endpoint. Not part of the SDK: a handler of
 * AdServerStandIn. AdClickHandler POSTs the JSON of PSRequestBody to
 * AdxServerConfig.getServerUrl() + PATH; the answer is an AdPsResponseBody:
 *   {"code":0,"message":"success","data":{"gpLinkList":[screenshot URLs],"psLinkList":[recommended apps]}}
 * gpLinkList holds three screenshots of the stand-in's /img/: two upright (180x320), one landscape
 * (320x180). Each recommended app i (1..n) has icon /img/rec-i-64x64.png, appName "Recommended app i",
 * star "4.5", size "12", dpLink "market://details?id=com.example.recommended<i>".
 *
 * Rules on the package of the request's gpLink (its id= parameter; it "contains"):
 *   "ps-fail" -> HTTP 500, no body
 *   "rec<n>"  -> n recommended apps (e.g. market://details?id=com.example.rec2 -> 2); without it, 3
 */
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PsHandler implements HttpHandler {

    /**
     * The PS path; the same as AdClickHandler's PS_API.
     */
    public static final String PATH = "/ssp/ps/request";

    private static final Pattern PACKAGE = Pattern.compile("[?&]id=([^&]*)");
    private static final Pattern COUNT = Pattern.compile("rec(\\d+)");

    private final AdServerStandIn standIn;

    public PsHandler(AdServerStandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(AdServerStandIn.read(exchange.getRequestBody())).getAsJsonObject();
        String gpLink = request.has("gpLink") && !request.get("gpLink").isJsonNull() ? request.get("gpLink").getAsString() : "";
        Matcher p = PACKAGE.matcher(gpLink);
        String packageName = p.find() ? p.group(1) : "";
        if (packageName.contains("ps-fail")) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        Matcher c = COUNT.matcher(packageName);
        int count = c.find() ? Integer.parseInt(c.group(1)) : 3;

        String baseUrl = standIn.getBaseUrl();
        JsonArray gpLinkList = new JsonArray();
        gpLinkList.add(baseUrl + "/img/shot-1-180x320.png");
        gpLinkList.add(baseUrl + "/img/shot-2-180x320.png");
        gpLinkList.add(baseUrl + "/img/shot-3-320x180.png");
        JsonArray psLinkList = new JsonArray();
        for (int i = 1; i <= count; i++) {
            JsonObject app = new JsonObject();
            app.addProperty("icon", baseUrl + "/img/rec-" + i + "-64x64.png");
            app.addProperty("appName", "Recommended app " + i);
            app.addProperty("star", "4.5");
            app.addProperty("size", "12");
            app.addProperty("dpLink", "market://details?id=com.example.recommended" + i);
            psLinkList.add(app);
        }
        JsonObject data = new JsonObject();
        data.add("gpLinkList", gpLinkList);
        data.add("psLinkList", psLinkList);
        AdServerStandIn.sendData(exchange, data);
    }
}
