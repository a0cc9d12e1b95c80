// Part of the stand-in API server: the ops of the app's scene screens, answered from seed.json's "scene" section.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

class SceneOps {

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

        s.op("scene.getsentencedata", p -> OralTests.sentences(s, seed, "scene_id", "scene", p.get("scene_id")));

        s.op("scene.sumbitsimpleoraltest", p -> OralTests.sentenceScore(state, "scene_id", p));

        s.op("scene.sumbitwholeoraltest", p -> {
            JsonObject user = s.state().getAsJsonObject("user");
            String sceneId = p.get("scene_id");
            int score = Integer.parseInt(p.get("score"));
            OralTests.raiseStar(state.getAsJsonObject("stars"), sceneId, Integer.parseInt(p.get("star")));
            JsonObject best = state.getAsJsonObject("results").getAsJsonObject(sceneId);
            if (best == null || best.get("score").getAsInt() <= score) {
                best = OralTests.result(user, p, score);
                best.addProperty("image_url", user.get("avatar_url").getAsString());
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
        List<JsonObject> entries = OralTests.seededRanking(s, seed, sceneId);
        JsonObject mine = state.getAsJsonObject("results").getAsJsonObject(sceneId);
        if (mine != null) {
            entries.add(mine.deepCopy());
        }
        entries.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
        for (int i = 0; i < entries.size(); i++) {
            JsonObject entry = entries.get(i);
            entry.addProperty("id", Integer.parseInt(sceneId) * 1000 + i + 1);
            entry.addProperty("scene_id", Integer.parseInt(sceneId));
            entry.addProperty("if_has_praise", 0);
        }
        return OralTests.ranking(s, entries, mine, "%.1f");
    }
}
