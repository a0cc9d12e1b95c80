// Part of the stand-in API server: the ops of the app's me screens, answered from seed.json's "me" section.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class MeOps {

    static void register(final ApiServer s) {
        s.op("app.getapkversioninfo", p -> withUrls(s, me(s).get("version")));
        s.op("common.getshareconfig", p -> withUrls(s, me(s).get("share")));
        s.op("class.getclassgoldranking", p -> {
            JsonElement ranking = me(s).getAsJsonObject("ranking").get(p.get("class_id"));
            if (ranking == null) {
                throw new ApiServer.Refused("班级不存在");
            }
            return withUrls(s, ranking);
        });
        s.op("Common.GetGradeVolumeConfig", p -> me(s).get("books"));
        s.op("member.getuserpurviewinfo", p -> features(s, p));
        s.op("product.getmemberproduct", p -> me(s).get("products"));
        s.op("notify.getmessage", p -> messages(s, p));
        s.op("notify.readmessage", p -> {
            for (JsonElement id : JsonParser.parseString(p.get("ids")).getAsJsonArray()) {
                readIds(s).add(id.getAsInt());
            }
            return null;
        });
        s.op("userinfo.updatestudentinfo", p -> {
            JsonObject user = s.state().getAsJsonObject("user");
            String key = p.get("key");
            user.add(key, value(p.get("value")));
            if ("grade_id".equals(key)) {
                user.add("volume", value(p.get("remark")));
            }
            return user;
        });
        s.op("member.purchasemember", p -> {
            JsonObject order = new JsonObject();
            order.addProperty("internal_order_no", newOrder(s, p.get("product_id")));
            order.addProperty("pay_status", 0);
            return order;
        });
        s.op("order.getorderstatus", p -> {
            if (!s.state().has("orders") || !s.state().getAsJsonObject("orders").has(p.get("internal_order_no"))) {
                throw new ApiServer.Refused("订单不存在");
            }
            JsonObject status = new JsonObject();
            status.addProperty("internal_order_no", p.get("internal_order_no"));
            status.addProperty("status", 0);
            return status;
        });
    }

    private static JsonElement value(String text) {
        return text.matches("-?\\d+") ? new JsonPrimitive(Long.parseLong(text)) : new JsonPrimitive(text);
    }

    /** The features of an able book of that grade_id and volume, open only while the pupil is a member. */
    private static JsonArray features(ApiServer s, Map<String, String> p) {
        JsonArray features = new JsonArray();
        for (JsonElement book : me(s).getAsJsonArray("books")) {
            JsonObject b = book.getAsJsonObject();
            if (b.get("grade_id").getAsString().equals(p.get("grade_id")) && b.get("volume").getAsString().equals(p.get("volume"))
                    && b.get("if_able").getAsInt() == 1) {
                for (JsonElement code : me(s).getAsJsonArray("features")) {
                    JsonObject feature = new JsonObject();
                    feature.add("purview_code", code);
                    feature.addProperty("if_open", RestOps.isMember(s) ? 1 : 0);
                    features.add(feature);
                }
            }
        }
        return features;
    }

    private static JsonObject me(ApiServer s) {
        return s.seed().getAsJsonObject("me");
    }

    /** Older (type 2) or newer (type 1) messages than add_time, newest first, at most page_size. */
    private static JsonArray messages(ApiServer s, Map<String, String> p) {
        final long addTime = Long.parseLong(p.get("add_time"));
        final boolean newer = "1".equals(p.get("type"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : me(s).getAsJsonArray("messages")) {
            long time = e.getAsJsonObject().get("add_time").getAsLong();
            if (newer ? time > addTime : time < addTime) {
                JsonObject message = e.getAsJsonObject().deepCopy();
                if (readIds(s).contains(message.get("id"))) {
                    message.addProperty("is_read", 1);
                }
                found.add(message);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("add_time").getAsLong(), a.get("add_time").getAsLong());
            }
        });
        int size = Integer.parseInt(p.get("page_size"));
        JsonArray page = new JsonArray();
        for (JsonObject message : newer ? found.subList(Math.max(0, found.size() - size), found.size())
                : found.subList(0, Math.min(size, found.size()))) {
            page.add(message);
        }
        return page;
    }

    private static JsonArray readIds(ApiServer s) {
        if (!s.state().has("readMessages")) {
            s.state().add("readMessages", new JsonArray());
        }
        return s.state().getAsJsonArray("readMessages");
    }

    private static String newOrder(ApiServer s, String productId) {
        if (!s.state().has("orders")) {
            s.state().add("orders", new JsonObject());
        }
        JsonObject orders = s.state().getAsJsonObject("orders");
        String number = "M" + (orders.size() + 1);
        orders.addProperty(number, productId);
        return number;
    }

    /** A copy with each "/files/..." address made absolute. */
    private static JsonElement withUrls(ApiServer s, JsonElement data) {
        String text = data.toString().replace("\"/files/", "\"" + s.url() + "/files/");
        return JsonParser.parseString(text);
    }
}
