// Part of the stand-in API server: the ops of the app's book screens, answered from seed.json's "book" section.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class BookOps {

    static void register(final ApiServer s) {
        s.op("book.getpageinfo", p -> book(s, p).get("pages"));
        s.op("book.getbookdownloadinfo", p -> {
            JsonArray files = new JsonArray();
            for (JsonElement page : book(s, p).getAsJsonArray("pages")) {
                String image = page.getAsJsonObject().get("image").getAsString();
                files.add(file(s, page.getAsJsonObject().get("id").getAsLong(), 1, image));
                for (JsonElement region : page.getAsJsonObject().getAsJsonArray("click_data")) {
                    long audioId = region.getAsJsonObject().get("audio_id").getAsLong();
                    files.add(file(s, audioId, 2, audioId + ".mp3"));
                }
            }
            return files;
        });
    }

    private static JsonObject book(ApiServer s, Map<String, String> p) throws ApiServer.Refused {
        for (JsonElement book : s.seed().getAsJsonObject("book").getAsJsonArray("books")) {
            JsonObject b = book.getAsJsonObject();
            if (b.get("grade_id").getAsString().equals(p.get("grade_id")) && b.get("volume").getAsString().equals(p.get("volume"))
                    && b.get("type").getAsString().equals(p.get("type"))) {
                return b;
            }
        }
        throw new ApiServer.Refused("没有这本书");
    }

    private static JsonObject file(ApiServer s, long id, int type, String name) {
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("type", type);
        file.addProperty("name", name);
        file.addProperty("url", s.url() + "/files/" + name);
        return file;
    }
}
