// Part of the stand-in API server: the ops of the app's scene screens, answered from seed.json's "scene" section.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class SceneOps {

    private static final String SEPARATOR = "￥";

    static void register(final ApiServer s) {
        final JsonObject seed = s.seed().getAsJsonObject("scene");
        final JsonObject state = new JsonObject();
        state.add("stars", new JsonObject());
        state.add("results", new JsonObject());
        state.add("sentence_scores", new JsonObject());
        s.state().add("scene", state);

        s.op("scene.getscenedata", p -> {
            JsonObject user = s.state().getAsJsonObject("user");
            JsonArray scenes = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("scenes")) {
                JsonObject scene = e.getAsJsonObject();
                if (scene.get("grade_id").getAsInt() == user.get("grade_id").getAsInt()
                        && scene.get("volume").getAsInt() == user.get("volume").getAsInt()) {
                    JsonObject copy = scene.deepCopy();
                    copy.addProperty("image_url", s.url() + "/files/" + scene.get("image_url").getAsString());
                    JsonElement star = state.getAsJsonObject("stars").get(scene.get("scene_id").getAsString());
                    copy.addProperty("star", star == null ? 0 : star.getAsInt());
                    scenes.add(copy);
                }
            }
            return scenes;
        });

        s.op("scene.getsentencedata", p -> {
            JsonArray sentences = seed.getAsJsonObject("sentences").getAsJsonArray(p.get("scene_id"));
            if (sentences == null) {
                throw new ApiServer.Refused("no scene " + p.get("scene_id"));
            }
            JsonArray answer = new JsonArray();
            for (JsonElement e : sentences) {
                JsonObject sentence = e.getAsJsonObject().deepCopy();
                sentence.addProperty("scene_id", Integer.parseInt(p.get("scene_id")));
                sentence.addProperty("avatar_url", s.url() + "/files/" + sentence.get("avatar_url").getAsString());
                sentence.addProperty("standard_audio_url", s.url() + "/files/" + sentence.get("standard_audio_url").getAsString());
                answer.add(sentence);
            }
            return answer;
        });

        s.op("scene.sumbitsimpleoraltest", p -> {
            JsonObject score = new JsonObject();
            for (String key : new String[]{"scene_id", "sentence_id", "audio_url", "result_json"}) {
                score.addProperty(key, p.get(key));
            }
            score.addProperty("score", Integer.parseInt(p.get("score")));
            score.addProperty("audio_span_time", Integer.parseInt(p.get("audio_span_time")));
            state.getAsJsonObject("sentence_scores").add(p.get("sentence_id"), score);
            return score;
        });

        s.op("scene.sumbitwholeoraltest", p -> {
            JsonObject user = s.state().getAsJsonObject("user");
            String sceneId = p.get("scene_id");
            int score = Integer.parseInt(p.get("score"));
            JsonObject stars = state.getAsJsonObject("stars");
            int star = Integer.parseInt(p.get("star"));
            if (!stars.has(sceneId) || stars.get(sceneId).getAsInt() < star) {
                stars.addProperty(sceneId, star);
            }
            JsonObject best = state.getAsJsonObject("results").getAsJsonObject(sceneId);
            if (best == null || best.get("score").getAsInt() <= score) {
                best = new JsonObject();
                best.addProperty("uid", user.get("user_id").getAsLong());
                best.addProperty("user_name", user.get("real_name").getAsString());
                best.addProperty("image_url", user.get("avatar_url").getAsString());
                best.addProperty("score", score);
                best.addProperty("test_time_str", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                best.add("audio_url", split(p.get("audio_urls"), false));
                best.add("audio_span_time", split(p.get("audio_span_times"), true));
                best.addProperty("praise_count", 0);
                state.getAsJsonObject("results").add(sceneId, best);
            }
            return best;
        });

        final ApiServer.Op lessonRanking = s.handler("spoken.getlessonoraltestranking");
        s.op("spoken.getlessonoraltestranking", p -> {
            if (!p.containsKey("scene_id")) {
                if (lessonRanking == null) {
                    throw new ApiServer.Refused("no lesson ranking");
                }
                return lessonRanking.handle(p);
            }
            return ranking(s, seed, state, p.get("scene_id"));
        });
    }

    private static JsonObject ranking(ApiServer s, JsonObject seed, JsonObject state, String sceneId) {
        List<JsonObject> entries = new ArrayList<JsonObject>();
        JsonArray seeded = seed.getAsJsonObject("ranking").getAsJsonArray(sceneId);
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
        JsonObject mine = state.getAsJsonObject("results").getAsJsonObject(sceneId);
        if (mine != null) {
            entries.add(mine.deepCopy());
        }
        entries.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
        JsonArray list = new JsonArray();
        int beaten = 0;
        for (int i = 0; i < entries.size(); i++) {
            JsonObject entry = entries.get(i);
            entry.addProperty("sort", i + 1);
            entry.addProperty("id", Integer.parseInt(sceneId) * 1000 + i + 1);
            entry.addProperty("scene_id", Integer.parseInt(sceneId));
            entry.addProperty("if_has_praise", 0);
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
        answer.addProperty("beat_rate", String.format(Locale.US, "%.1f", others == 0 ? 0.0 : beaten * 100.0 / others));
        return answer;
    }

    private static JsonArray split(String joined, boolean numbers) {
        JsonArray values = new JsonArray();
        if (joined == null || joined.isEmpty()) {
            return values;
        }
        for (String value : joined.split(SEPARATOR, -1)) {
            if (numbers) {
                values.add(Integer.parseInt(value));
            } else {
                values.add(value);
            }
        }
        return values;
    }
}
