// Part of the stand-in API server: the ops of the app's homework screens, answered from seed.json's "homework" section.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class HomeworkOps {

    private static final long DAY = 24 * 3600;

    static void register(final ApiServer s) {
        s.op("shomework.gethomeworklist", p -> page(homeworks(s), p));
        s.op("shomework.gethomeworklisthasfinish", p -> {
            JsonArray done = new JsonArray();
            for (JsonElement e : homeworks(s)) {
                if (allDone(e.getAsJsonObject())) {
                    done.add(e);
                }
            }
            return page(done, p);
        });
        s.op("shomework.submithandwrittenwork", p -> {
            JsonObject homework = find(s, p.get("homework_id"));
            homework.addProperty("if_hand_written_work_finished", 1);
            return checkDone(s, homework);
        });
        s.op("shomework.submitreadtextresult", p -> {
            JsonObject homework = find(s, p.get("homework_id"));
            markTexts(homework.getAsJsonArray("read_text_list"), JsonParser.parseString("[" + p.get("lesson_id") + "]").getAsJsonArray());
            return checkDone(s, homework);
        });
        s.op("shomework.submitlessonresult", p -> {
            JsonObject homework = find(s, p.get("homework_id"));
            markTexts(homework.getAsJsonArray("recite_text_list"), JsonParser.parseString(p.get("lesson_ids")).getAsJsonArray());
            return checkDone(s, homework);
        });
        s.op("common.getconfigbykey", p -> {
            JsonElement value = s.seed().getAsJsonObject("homework").getAsJsonObject("config").get(p.get("key"));
            if (value == null) {
                throw new ApiServer.Refused("没有该配置");
            }
            JsonObject config = new JsonObject();
            config.add("value", value);
            return config;
        });
        s.op("class.getclasslist", p -> {
            String number = p.get("class_no") == null || p.get("class_no").isEmpty() ? p.get("phone") : p.get("class_no");
            for (JsonElement e : s.seed().getAsJsonObject("homework").getAsJsonArray("classes")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("class_no").getAsString().equals(number) || c.get("teacher_phone").getAsString().equals(number)) {
                    return c;
                }
            }
            throw new ApiServer.Refused("没有找到该班级");
        });
        s.op("class.applyjoinclass", p -> {
            if (!s.state().has("class_applications")) {
                s.state().add("class_applications", new JsonArray());
            }
            JsonObject application = new JsonObject();
            application.addProperty("class_id", Integer.parseInt(p.get("class_id")));
            application.addProperty("real_name", p.get("real_name"));
            application.addProperty("request_info", p.get("request_info"));
            JsonArray applications = s.state().getAsJsonArray("class_applications");
            applications.add(application);
            application.addProperty("message_id", applications.size());
            s.state().getAsJsonObject("user").addProperty("message_id", applications.size());
            return new JsonObject();
        });
    }

    /** The homeworks, newest first, as earlier requests left them; dates come from each one's "days" from today. */
    static JsonArray homeworks(ApiServer s) {
        if (!s.state().has("homeworks")) {
            JsonArray list = s.seed().getAsJsonObject("homework").getAsJsonArray("homeworks").deepCopy();
            long today = System.currentTimeMillis() / 1000 / DAY * DAY;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            for (JsonElement e : list) {
                JsonObject homework = e.getAsJsonObject();
                JsonArray days = homework.remove("days").getAsJsonArray();
                homework.addProperty("begin_time", today + days.get(0).getAsLong() * DAY);
                homework.addProperty("end_time", today + days.get(1).getAsLong() * DAY + DAY - 1);
                homework.addProperty("end_time_str", format.format(new Date((today + days.get(1).getAsLong() * DAY) * 1000)));
            }
            s.state().add("homeworks", list);
        }
        long now = System.currentTimeMillis() / 1000;
        JsonArray list = s.state().getAsJsonArray("homeworks");
        for (JsonElement e : list) {
            e.getAsJsonObject().addProperty("now_time", now);
        }
        return list;
    }

    static JsonObject find(ApiServer s, String id) throws ApiServer.Refused {
        for (JsonElement e : homeworks(s)) {
            if (e.getAsJsonObject().get("home_work_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiServer.Refused("作业不存在");
    }

    /** Gives the finishing reward once every part of the homework is done. */
    static JsonObject checkDone(ApiServer s, JsonObject homework) {
        if (allDone(homework) && flag(homework, "has_get_gold") == 0) {
            String gold = s.seed().getAsJsonObject("homework").getAsJsonObject("config").get("finish_homework_gold_count").getAsString();
            homework.addProperty("has_get_gold", Integer.parseInt(gold));
        }
        return new JsonObject();
    }

    static boolean allDone(JsonObject h) {
        return (empty(h, "exercises_ids") || flag(h, "if_exercises_finished") == 1)
                && (empty(h, "words_ids") || flag(h, "if_word_finished") == 1)
                && (!h.has("hand_written_work_content") || h.get("hand_written_work_content").getAsString().trim().isEmpty()
                        || flag(h, "if_hand_written_work_finished") == 1)
                && textsDone(h.getAsJsonArray("read_text_list")) && textsDone(h.getAsJsonArray("recite_text_list"));
    }

    private static boolean textsDone(JsonArray texts) {
        if (texts != null) {
            for (JsonElement e : texts) {
                if (flag(e.getAsJsonObject(), "if_finished") == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void markTexts(JsonArray texts, JsonArray ids) {
        for (JsonElement id : ids) {
            for (JsonElement e : texts) {
                if (e.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                    e.getAsJsonObject().addProperty("if_finished", 1);
                }
            }
        }
    }

    private static boolean empty(JsonObject h, String key) {
        return !h.has(key) || h.getAsJsonArray(key).size() == 0;
    }

    static int flag(JsonObject h, String key) {
        return h.has(key) ? h.get(key).getAsInt() : 0;
    }

    private static JsonArray page(JsonArray list, Map<String, String> p) {
        int size = Integer.parseInt(p.get("page_size"));
        int from = Integer.parseInt(p.get("page_no")) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < list.size() && i < from + size; i++) {
            page.add(list.get(i));
        }
        return page;
    }
}
