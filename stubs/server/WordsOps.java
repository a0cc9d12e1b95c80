// Part of the stand-in API server: the ops of the app's words screens, answered from seed.json's "words" section.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

class WordsOps {

    static void register(final ApiServer s) {
        s.op("shomework.getwordlist", p -> words(s, JsonParser.parseString(p.get("word_ids")).getAsJsonArray()));
        s.op("shomework.getwordlistbyunitid", p -> words(s, unit(s, p.get("unit_id")).getAsJsonArray("word_ids")));
        s.op("shomework.getunitwordresult", p -> {
            JsonObject result = stored(s, "unit", p.get("unit_id"));
            if ("1".equals(p.get("type_id"))) {
                return result == null ? -1 : result.get("score").getAsInt();
            }
            return result == null ? new JsonArray() : result.get("answers");
        });
        s.op("paper.getpaperlist", p -> {
            JsonArray papers = new JsonArray();
            for (JsonElement e : section(s).getAsJsonArray("papers")) {
                JsonObject paper = e.getAsJsonObject();
                if (paper.get("grade_id").getAsString().equals(p.get("grade_id")) && paper.get("volume").getAsString().equals(p.get("volume"))) {
                    JsonObject copy = paper.deepCopy();
                    JsonObject result = stored(s, "paper", paper.get("paper_id").getAsString());
                    copy.addProperty("score", result == null ? -1 : result.get("score").getAsInt());
                    papers.add(copy);
                }
            }
            return papers;
        });
        s.op("question.getquestionlist", p -> questions(s, "question_guid", JsonParser.parseString(p.get("question_guid_list")).getAsJsonArray()));
        s.op("question.getquestionlistbyword", p -> questions(s, "word_id", JsonParser.parseString(p.get("word_id_list")).getAsJsonArray()));
        s.op("question.getwordquestionlistbyunitid", p -> questions(s, "word_id", unit(s, p.get("unit_id")).getAsJsonArray("word_ids")));
        s.op("paper.getquestionlistbypaperid", p -> {
            JsonArray ids = new JsonArray();
            ids.add(Integer.parseInt(p.get("paper_id")));
            return questions(s, "paper_id", ids);
        });
        s.op("shomework.submitexerciseresult", p -> {
            JsonObject homework = HomeworkOps.find(s, p.get("homework_id"));
            homework.addProperty("if_exercises_finished", 1);
            homework.addProperty("exercises_score", Integer.parseInt(p.get("total_score")));
            store(s, "exercise", p.get("homework_id"), p);
            return HomeworkOps.checkDone(s, homework);
        });
        s.op("shomework.submitwordresult", p -> {
            JsonObject homework = HomeworkOps.find(s, p.get("homework_id"));
            homework.addProperty("if_word_finished", 1);
            homework.addProperty("word_score", Integer.parseInt(p.get("total_score")));
            store(s, "word", p.get("homework_id"), p);
            return HomeworkOps.checkDone(s, homework);
        });
        s.op("shomework.submitunitwordresult", p -> store(s, "unit", p.get("unit_id"), p));
        s.op("paper.submitpaperresult", p -> store(s, "paper", p.get("paper_id"), p));
        s.op("shomework.gethomeworkanswer", p -> {
            JsonObject result = stored(s, "1".equals(p.get("type")) ? "exercise" : "word", p.get("homework_id"));
            return result == null ? new JsonArray() : result.get("answers");
        });
        s.op("paper.getpaperresult", p -> {
            JsonObject result = stored(s, "paper", p.get("paper_id"));
            return result == null ? new JsonArray() : result.get("answers");
        });
        s.op("shomework.getunitwordhistoryresult", p -> history(s, "unit", p.get("unit_id")));
        s.op("paper.getpaperhistoryresult", p -> history(s, "paper", p.get("paper_id")));
    }

    private static JsonObject section(ApiServer s) {
        return s.seed().getAsJsonObject("words");
    }

    private static JsonObject unit(ApiServer s, String unitId) throws ApiServer.Refused {
        JsonObject unit = section(s).getAsJsonObject("units").getAsJsonObject(unitId);
        if (unit == null) {
            throw new ApiServer.Refused("单元不存在");
        }
        return unit;
    }

    private static JsonArray words(ApiServer s, JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject word = section(s).getAsJsonObject("words").getAsJsonObject(id.getAsString());
            if (word != null) {
                JsonObject copy = word.deepCopy();
                copy.addProperty("image_url", s.url() + "/files/" + word.get("image_url").getAsString());
                copy.addProperty("audio_url", s.url() + "/files/" + word.get("audio_url").getAsString());
                list.add(copy);
            }
        }
        return list;
    }

    private static JsonArray questions(ApiServer s, String key, JsonArray values) {
        JsonArray list = new JsonArray();
        for (JsonElement value : values) {
            for (JsonElement e : section(s).getAsJsonArray("questions")) {
                if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value.getAsString())) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    /** Keeps a submitted result (its score and one answer per question) as the latest of its kind and in the history. */
    private static JsonObject store(ApiServer s, String kind, String id, Map<String, String> p) {
        JsonArray guids = JsonParser.parseString(p.get("question_guids")).getAsJsonArray();
        JsonArray rights = JsonParser.parseString(p.get("if_right")).getAsJsonArray();
        JsonArray answers = new JsonArray();
        for (int i = 0; i < guids.size(); i++) {
            JsonObject answer = new JsonObject();
            answer.add("question_guid", guids.get(i));
            answer.add("if_right", rights.get(i));
            answers.add(answer);
        }
        JsonObject result = new JsonObject();
        result.addProperty("score", Integer.parseInt(p.get("total_score")));
        result.addProperty("add_time", System.currentTimeMillis() / 1000);
        result.add("answers", answers);
        if (!s.state().has("results")) {
            s.state().add("results", new JsonObject());
        }
        JsonObject results = s.state().getAsJsonObject("results");
        String key = kind + "_" + id;
        if (!results.has(key)) {
            results.add(key, new JsonArray());
        }
        results.getAsJsonArray(key).add(result);
        return new JsonObject();
    }

    private static JsonObject stored(ApiServer s, String kind, String id) {
        JsonArray all = history(s, kind, id);
        return all.size() == 0 ? null : all.get(all.size() - 1).getAsJsonObject();
    }

    private static JsonArray history(ApiServer s, String kind, String id) {
        JsonObject results = s.state().getAsJsonObject("results");
        return results == null || !results.has(kind + "_" + id) ? new JsonArray() : results.getAsJsonArray(kind + "_" + id);
    }
}
