// Part of the stand-in API server: the ops of the app's speaking screens, answered from seed.json's "speaking" section.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class SpeakingOps {

    private static final String SEPARATOR = "￥";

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

        s.op("spoken.getsentencedata", p -> {
            JsonArray sentences = seed.getAsJsonObject("sentences").getAsJsonArray(p.get("lesson_id"));
            if (sentences == null) {
                throw new ApiServer.Refused("no lesson " + p.get("lesson_id"));
            }
            JsonArray answer = new JsonArray();
            for (JsonElement e : sentences) {
                JsonObject sentence = e.getAsJsonObject().deepCopy();
                sentence.addProperty("lesson_id", Integer.parseInt(p.get("lesson_id")));
                sentence.addProperty("avatar_url", s.url() + "/files/" + sentence.get("avatar_url").getAsString());
                sentence.addProperty("standard_audio_url",
                        s.url() + "/files/" + sentence.get("standard_audio_url").getAsString());
                answer.add(sentence);
            }
            return answer;
        });

        s.op("spoken.sumbitsimpleoraltest", p -> {
            JsonObject score = new JsonObject();
            for (String key : new String[]{"lesson_id", "sentence_id", "audio_url", "result_json"}) {
                score.addProperty(key, p.get(key));
            }
            score.addProperty("score", Integer.parseInt(p.get("score")));
            score.addProperty("audio_span_time", Integer.parseInt(p.get("audio_span_time")));
            state.getAsJsonObject("sentence_scores").add(p.get("sentence_id"), score);
            return score;
        });

        s.op("spoken.sumbitwholeoraltest", p -> {
            JsonObject user = s.state().getAsJsonObject("user");
            String lessonId = p.get("lesson_id");
            int score = Integer.parseInt(p.get("score"));
            int star = Integer.parseInt(p.get("star"));
            JsonObject stars = state.getAsJsonObject("stars");
            if (!stars.has(lessonId) || stars.get(lessonId).getAsInt() < star) {
                stars.addProperty(lessonId, star);
            }
            int shareId = state.get("next_share_id").getAsInt();
            state.addProperty("next_share_id", shareId + 1);
            JsonObject best = state.getAsJsonObject("best").getAsJsonObject(lessonId);
            if (best == null || best.get("score").getAsInt() <= score) {
                best = new JsonObject();
                best.addProperty("id", 100000 + Integer.parseInt(lessonId));
                best.addProperty("uid", user.get("user_id").getAsLong());
                best.addProperty("user_name", user.get("real_name").getAsString());
                best.addProperty("school_name", text(user.get("school_name")));
                best.addProperty("image_url", text(user.get("avatar_url")));
                best.addProperty("score", score);
                best.addProperty("test_time_str", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                best.add("audio_url", split(p.get("audio_urls"), false));
                best.add("audio_span_time", split(p.get("audio_span_times"), true));
                best.addProperty("praise_count", 0);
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
        List<JsonObject> entries = new ArrayList<JsonObject>();
        JsonArray seeded = seed.getAsJsonObject("ranking").getAsJsonArray(lessonId);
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
        List<JsonObject> entries = entries(s, seed, state, lessonId);
        JsonObject mine = state.getAsJsonObject("best").getAsJsonObject(lessonId);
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
        answer.addProperty("beat_rate", String.format(Locale.US, "%.1f%%", others == 0 ? 0.0 : beaten * 100.0 / others));
        return answer;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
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
