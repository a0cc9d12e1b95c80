// Part of the stand-in API server: the ops of the app's speaking screens, answered from seed.json's "speaking" section.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

class SpeakingOps {

    static void register(final ApiServer s) {
        final JsonObject seed = s.seed().getAsJsonObject("speaking");
        final JsonObject state = new JsonObject();
        state.add("stars", new JsonObject());
        state.add("best", new JsonObject());
        state.add("sentence_scores", new JsonObject());
        state.add("praised", new JsonObject());
        state.addProperty("next_share_id", 1);
        s.state().add("speaking", state);

        s.op("spoken.getlessondata", p -> {
            JsonArray lessons = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("lessons")) {
                JsonObject lesson = e.getAsJsonObject();
                if (lesson.get("grade_id").getAsString().equals(p.get("grade_id"))
                        && lesson.get("volume").getAsString().equals(p.get("volume"))) {
                    JsonObject copy = lesson.deepCopy();
                    copy.addProperty("image_url", s.url() + "/files/" + lesson.get("image_url").getAsString());
                    JsonElement star = state.getAsJsonObject("stars").get(lesson.get("lesson_id").getAsString());
                    copy.addProperty("star", star == null ? 0 : star.getAsInt());
                    lessons.add(copy);
                }
            }
            return lessons;
        });

        s.op("spoken.getsentencedata", p -> OralTests.sentences(s, seed, "lesson_id", "lesson", p.get("lesson_id")));

        s.op("spoken.sumbitsimpleoraltest", p -> OralTests.sentenceScore(state, "lesson_id", p));

        s.op("spoken.sumbitwholeoraltest", p -> {
            JsonObject user = s.state().getAsJsonObject("user");
            String lessonId = p.get("lesson_id");
            int score = Integer.parseInt(p.get("score"));
            OralTests.raiseStar(state.getAsJsonObject("stars"), lessonId, Integer.parseInt(p.get("star")));
            int shareId = state.get("next_share_id").getAsInt();
            state.addProperty("next_share_id", shareId + 1);
            JsonObject best = state.getAsJsonObject("best").getAsJsonObject(lessonId);
            if (best == null || best.get("score").getAsInt() <= score) {
                best = OralTests.result(user, p, score);
                best.addProperty("id", 100000 + Integer.parseInt(lessonId));
                best.addProperty("school_name", text(user.get("school_name")));
                best.addProperty("image_url", text(user.get("avatar_url")));
                state.getAsJsonObject("best").add(lessonId, best);
            }
            return shareId;
        });

        s.op("spoken.getlessonoraltestranking", p -> ranking(s, seed, state, p.get("lesson_id")));

        s.op("spoken.submitoraltestpraise", p -> {
            String rankId = p.get("rank_id");
            JsonObject praised = state.getAsJsonObject("praised");
            if ("1".equals(p.get("type"))) {
                praised.addProperty(rankId, true);
            } else {
                praised.remove(rankId);
            }
            for (JsonObject entry : entries(s, seed, state, p.get("lesson_id"))) {
                if (entry.get("id").getAsString().equals(rankId)) {
                    return entry.get("praise_count").getAsInt();
                }
            }
            throw new ApiServer.Refused("no ranking entry " + rankId);
        });
    }

    private static List<JsonObject> entries(ApiServer s, JsonObject seed, JsonObject state, String lessonId) {
        List<JsonObject> entries = OralTests.seededRanking(s, seed, lessonId);
        JsonObject mine = state.getAsJsonObject("best").getAsJsonObject(lessonId);
        if (mine != null) {
            entries.add(mine.deepCopy());
        }
        JsonObject praised = state.getAsJsonObject("praised");
        for (JsonObject entry : entries) {
            boolean liked = praised.has(entry.get("id").getAsString());
            entry.addProperty("if_has_praise", liked ? 1 : 0);
            entry.addProperty("praise_count", entry.get("praise_count").getAsInt() + (liked ? 1 : 0));
            entry.addProperty("lesson_id", Integer.parseInt(lessonId));
        }
        entries.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
        return entries;
    }

    private static JsonObject ranking(ApiServer s, JsonObject seed, JsonObject state, String lessonId) {
        return OralTests.ranking(s, entries(s, seed, state, lessonId),
                state.getAsJsonObject("best").getAsJsonObject(lessonId), "%.1f%%");
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
