// Part of the stand-in API server: what the ops of the lesson and the scene oral tests share.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class OralTests {

    private static final String SEPARATOR = "￥";

    /** The seeded sentences of one lesson or scene (idKey "lesson_id" or "scene_id"), with their files' urls. */
    static JsonArray sentences(ApiServer s, JsonObject seed, String idKey, String what, String id) throws ApiServer.Refused {
        JsonArray sentences = seed.getAsJsonObject("sentences").getAsJsonArray(id);
        if (sentences == null) {
            throw new ApiServer.Refused("no " + what + " " + id);
        }
        JsonArray answer = new JsonArray();
        for (JsonElement e : sentences) {
            JsonObject sentence = e.getAsJsonObject().deepCopy();
            sentence.addProperty(idKey, Integer.parseInt(id));
            sentence.addProperty("avatar_url", s.url() + "/files/" + sentence.get("avatar_url").getAsString());
            sentence.addProperty("standard_audio_url",
                    s.url() + "/files/" + sentence.get("standard_audio_url").getAsString());
            answer.add(sentence);
        }
        return answer;
    }

    /** Keeps the score of one sentence in state's "sentence_scores". */
    static JsonObject sentenceScore(JsonObject state, String idKey, Map<String, String> p) {
        JsonObject score = new JsonObject();
        for (String key : new String[]{idKey, "sentence_id", "audio_url", "result_json"}) {
            score.addProperty(key, p.get(key));
        }
        score.addProperty("score", Integer.parseInt(p.get("score")));
        score.addProperty("audio_span_time", Integer.parseInt(p.get("audio_span_time")));
        state.getAsJsonObject("sentence_scores").add(p.get("sentence_id"), score);
        return score;
    }

    /** Keeps the higher of the stored and the given stars. */
    static void raiseStar(JsonObject stars, String id, int star) {
        if (!stars.has(id) || stars.get(id).getAsInt() < star) {
            stars.addProperty(id, star);
        }
    }

    /** The pupil's result of a whole test, with the recordings that the app sends joined. */
    static JsonObject result(JsonObject user, Map<String, String> p, int score) {
        JsonObject result = new JsonObject();
        result.addProperty("uid", user.get("user_id").getAsLong());
        result.addProperty("user_name", user.get("real_name").getAsString());
        result.addProperty("score", score);
        result.addProperty("test_time_str", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        result.add("audio_url", split(p.get("audio_urls"), false));
        result.add("audio_span_time", split(p.get("audio_span_times"), true));
        result.addProperty("praise_count", 0);
        return result;
    }

    /** The seeded ranking entries of one lesson or scene, with their files' urls. */
    static List<JsonObject> seededRanking(ApiServer s, JsonObject seed, String id) {
        List<JsonObject> entries = new ArrayList<JsonObject>();
        JsonArray seeded = seed.getAsJsonObject("ranking").getAsJsonArray(id);
        if (seeded != null) {
            for (JsonElement e : seeded) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                entry.addProperty("image_url", s.url() + "/files/" + entry.get("image_url").getAsString());
                JsonArray urls = new JsonArray();
                for (JsonElement name : entry.getAsJsonArray("audio_url")) {
                    urls.add(s.url() + "/files/" + name.getAsString());
                }
                entry.add("audio_url", urls);
                entries.add(entry);
            }
        }
        return entries;
    }

    /** The ranking of the sorted entries (numbered from 1) with the pupil's best result (mine, or null) and the share he beat. */
    static JsonObject ranking(ApiServer s, List<JsonObject> entries, JsonObject mine, String beatFormat) {
        JsonArray list = new JsonArray();
        int beaten = 0;
        for (int i = 0; i < entries.size(); i++) {
            JsonObject entry = entries.get(i);
            entry.addProperty("sort", i + 1);
            if (mine != null && entry.get("score").getAsInt() < mine.get("score").getAsInt()) {
                beaten++;
            }
            list.add(entry);
        }
        JsonObject user = s.state().getAsJsonObject("user");
        JsonObject answer = new JsonObject();
        answer.add("rank_list", list);
        answer.addProperty("uid", user.get("user_id").getAsLong());
        answer.addProperty("user_name", user.get("real_name").getAsString());
        answer.add("audio_url", mine == null ? new JsonArray() : mine.get("audio_url"));
        answer.add("audio_span_time", mine == null ? new JsonArray() : mine.get("audio_span_time"));
        answer.addProperty("score", mine == null ? 0 : mine.get("score").getAsInt());
        int others = entries.size() - (mine == null ? 0 : 1);
        answer.addProperty("beat_rate", String.format(Locale.US, beatFormat, others == 0 ? 0.0 : beaten * 100.0 / others));
        return answer;
    }

    private static JsonArray split(String joined, boolean numbers) {
        JsonArray values = new JsonArray();
        if (joined == null || joined.isEmpty()) {
            return values;
        }
        for (String value : joined.split(SEPARATOR, -1)) {
            if (numbers) {
                values.add(value.isEmpty() || value.equals("null") ? 0 : Integer.parseInt(value));
            } else {
                values.add(value);
            }
        }
        return values;
    }
}
