/*
 * Stand-in for the offline ad config (the URL that OffLineManager fetches; point the SDK at it with
 * the system property adsdk.offline.url = AdServerStandIn.start()'s URL + PATH, see
 * config/AdxServerConfig). Not part of the SDK: a handler of AdServerStandIn.
 *
 * GET PATH -> OffLineResponseBody JSON:
 *   {"code":0,"data":{"configVersion":1,"isEnable":true,"requestInterval":30,"showCountLimit":2,
 *    "nativeAd":[ads of type 1],"interstitial":[type 3],"splash":[type 4]}}
 * The ads are made like the ad request's (see AdServerStandIn: new ids, main image under /img/, click
 * page under /landing/, both served by the stand-in), two per type.
 *
 * Variants, in the query string (e.g. PATH + "?limit=1&count=3"):
 *   disabled   -> "isEnable":false
 *   limit=N    -> "showCountLimit":N (default 2)
 *   count=N    -> N ads per type, 1..5 (default 2)
 *   interval=M -> "requestInterval":M minutes (default 30)
 *   missing    -> every main image and click page points at a path the stand-in answers with 404
 *   nodata     -> {"code":0,"message":"success"} with no data
 */
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfflineHandler implements HttpHandler {

    public static final String PATH = "/offline/ad.json";

    private final AdServerStandIn standIn;

    public OfflineHandler(AdServerStandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        JsonObject data = new JsonObject();
        data.addProperty("configVersion", 1);
        data.addProperty("isEnable", !query.matches("(.*&)?disabled(&.*)?"));
        data.addProperty("requestInterval", param(query, "interval", 30));
        data.addProperty("showCountLimit", param(query, "limit", 2));
        boolean missing = query.matches("(.*&)?missing(&.*)?");
        data.add("nativeAd", ads(1, param(query, "count", 2), missing));
        data.add("interstitial", ads(3, param(query, "count", 2), missing));
        data.add("splash", ads(4, param(query, "count", 2), missing));
        AdServerStandIn.sendData(exchange, query.matches("(.*&)?nodata(&.*)?") ? null : data);
    }

    private JsonArray ads(int type, int count, boolean missing) {
        String request = "{\"codeSeat\":{\"codeSeatId\":\"offline\",\"codeSeatType\":" + type + ",\"adCount\":" + count + "}}";
        JsonArray ads = JsonParser.parseString(new String(standIn.answerAdRequest(request), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("ads");
        if (missing) {
            for (JsonElement ad : ads) {
                JsonObject o = ad.getAsJsonObject();
                String id = o.get("id").getAsString();
                o.addProperty("clickUrl", standIn.getBaseUrl() + "/missing/" + id + ".html");
                o.getAsJsonObject("nativeObject").getAsJsonArray("mainImages").get(0).getAsJsonObject()
                        .addProperty("url", standIn.getBaseUrl() + "/missing/" + id + ".png");
            }
        }
        return ads;
    }

    private static int param(String query, String name, int defaultValue) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=(\\d+)").matcher(query);
        return m.find() ? Integer.parseInt(m.group(1)) : defaultValue;
    }
}
