// Part of the stand-in API server: the ops of the app's rest screens, answered from seed.json's "rest" section.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class RestOps {

    private static final Random RANDOM = new Random();

    static void register(ApiServer s) {
        s.op("oauth.login", p -> {
            JsonObject account = find(accounts(s), "phone", p.get("username"));
            if (account == null || !account.get("password").getAsString().equals(p.get("password"))) {
                throw new ApiServer.Refused("用户名或密码错误");
            }
            JsonObject token = new JsonObject();
            token.add("user_id", account.get("user_id"));
            token.addProperty("access_token", UUID.randomUUID().toString());
            state(s).add("session", token);
            return token;
        });
        s.op("userinfo.loginverify", p -> {
            JsonObject answer = new JsonObject();
            answer.add("user_id", s.state().getAsJsonObject("user").get("user_id"));
            answer.addProperty("status", state(s).has("session") ? 1 : 0);
            return answer;
        });
        s.op("security.applyregist", p -> {
            String phone = p.get("phone");
            if (phone == null || phone.isEmpty()) {
                throw new ApiServer.Refused("请输入手机号");
            }
            state(s).getAsJsonObject("codes").addProperty(phone, String.format("%06d", RANDOM.nextInt(1000000)));
            return "验证码已发送";
        });
        s.op("security.checkmsgcode", p -> {
            String phone = p.get("phone");
            checkCode(s, phone, p.get("code"));
            JsonObject account = find(accounts(s), "phone", phone);
            long uid = account != null ? account.get("user_id").getAsLong() : nextUserId(s);
            JsonObject checked = new JsonObject();
            checked.addProperty("phone", phone);
            checked.addProperty("code", p.get("code"));
            state(s).getAsJsonObject("checked").add(String.valueOf(uid), checked);
            JsonObject answer = new JsonObject();
            answer.addProperty("uid", uid);
            answer.addProperty("code", p.get("code"));
            return answer;
        });
        s.op("regist.submitstudentinfo", p -> {
            String phone = takeChecked(s, p.get("user_id"), p.get("code"));
            JsonObject account = find(accounts(s), "user_id", p.get("user_id"));
            if (account == null) {
                account = new JsonObject();
                account.addProperty("user_id", Long.parseLong(p.get("user_id")));
                accounts(s).add(account);
            }
            account.addProperty("phone", phone);
            account.addProperty("password", p.get("password"));
            JsonObject user = new JsonObject();
            user.add("user_id", account.get("user_id"));
            user.addProperty("real_name", p.get("real_name"));
            user.addProperty("phone", phone);
            return user;
        });
        s.op("security.updateforgetpassword", p -> {
            takeChecked(s, p.get("user_id"), p.get("code"));
            JsonObject account = find(accounts(s), "user_id", p.get("user_id"));
            if (account == null) {
                throw new ApiServer.Refused("用户不存在");
            }
            account.addProperty("password", p.get("new_password"));
            return "密码已重置";
        });
        s.op("security.updatepassword", p -> {
            JsonObject account = currentAccount(s);
            if (!account.get("password").getAsString().equals(p.get("old_password"))) {
                throw new ApiServer.Refused("原密码错误");
            }
            account.addProperty("password", p.get("new_password"));
            return new JsonObject();
        });
        s.op("security.updatephone", p -> {
            String phone = p.get("new_phone");
            checkCode(s, phone, p.get("code"));
            state(s).getAsJsonObject("codes").remove(phone);
            currentAccount(s).addProperty("phone", phone);
            s.state().getAsJsonObject("user").addProperty("phone", phone);
            return new JsonObject();
        });
        s.op("userinfo.uploadavatar", p -> {
            String image = p.get("base64_str");
            try {
                if (image == null || Base64.getDecoder().decode(image).length == 0) {
                    throw new IllegalArgumentException();
                }
            } catch (IllegalArgumentException e) {
                throw new ApiServer.Refused("头像数据错误");
            }
            JsonObject user = s.state().getAsJsonObject("user");
            int count = state(s).get("avatars").getAsInt() + 1;
            state(s).addProperty("avatars", count);
            user.addProperty("avatar_url", s.url() + "/files/avatar_" + user.get("user_id") + "_" + count + ".png");
            JsonObject answer = new JsonObject();
            answer.add("avatar_url", user.get("avatar_url"));
            return answer;
        });
        s.op("member.getusermemberinfo", p -> memberInfo(s));
        // The "sign" is only a plain query string with no cryptographic signature, and the
        // prepayid and tn below are built from the local order number rather than issued by
        // Alipay, WeChat Pay or UnionPay, as real ones are; so a payment SDK cannot complete a
        // payment with any of them, and none of these orders is ever marked paid.
        s.op("pay.getalipaysign", p -> {
            JsonObject order = order(s, p);
            order.addProperty("sign", "out_trade_no=" + order.get("internal_order_no").getAsString()
                    + "&product_id=" + p.get("product_id") + "&total_fee=" + p.get("other_monery"));
            return order;
        });
        s.op("pay.getwxpayorder", p -> {
            JsonObject order = order(s, p);
            order.addProperty("prepayid", "wx" + order.get("internal_order_no").getAsString());
            return order;
        });
        s.op("pay.getupmporder", p -> {
            JsonObject order = order(s, p);
            order.addProperty("tn", order.get("internal_order_no").getAsString().substring(1));
            return order;
        });
        s.op("Channel.GetChannel", p -> seed(s).get("channels"));
        s.op("product.getproduct", p -> seed(s).get("money_products"));
        s.op("reward.getnotice", p -> seed(s).get("notices"));
        s.op("spoken.getratioconfig", p -> seed(s).get("ratio_config"));
        s.op("reward.submitrewardresult", p -> {
            JsonObject rewarded = state(s).getAsJsonObject("rewarded");
            String key = p.get("reward_type") + "_" + p.get("modular_id");
            JsonElement gold = seed(s).getAsJsonObject("reward_gold").get(p.get("reward_type"));
            int earned = rewarded.has(key) || gold == null ? 0 : gold.getAsInt();
            rewarded.addProperty(key, earned);
            return gold(s, earned);
        });
        s.op("reward.getsigndata", p -> {
            JsonObject rest = state(s);
            LocalDate today = LocalDate.now();
            LocalDate last = rest.has("sign_date") ? LocalDate.parse(rest.get("sign_date").getAsString()) : null;
            int days = rest.get("sign_days").getAsInt();
            int earned = 0;
            if (!today.equals(last)) {
                days = today.minusDays(1).equals(last) ? days + 1 : 1;
                JsonArray table = seed(s).getAsJsonArray("sign_gold");
                earned = table.get(Math.min(days, table.size()) - 1).getAsInt();
                gold(s, earned);
                rest.addProperty("sign_date", today.toString());
                rest.addProperty("sign_days", days);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("sign_days", days);
            answer.addProperty("gold", earned);
            return answer;
        });
        s.op("notify.submittoken", p -> {
            state(s).getAsJsonObject("push_tokens").addProperty(p.get("user_id"), p.get("token"));
            return new JsonObject();
        });
        s.op("app.getappconfiginfo", p -> {
            JsonObject config = find(seed(s).getAsJsonArray("app_config"), "type", p.get("type"));
            if (config == null) {
                throw new ApiServer.Refused("没有该配置");
            }
            JsonObject answer = new JsonObject();
            answer.add("type", config.get("type"));
            answer.addProperty("image_url", s.url() + "/files/" + config.get("image").getAsString());
            answer.add("link_url", config.get("link_url"));
            return answer;
        });
        s.op("class.dowithmessage", p -> {
            JsonObject user = s.state().getAsJsonObject("user");
            if (!user.has("message_id") || user.get("message_id").getAsInt() == 0
                    || !user.get("message_id").getAsString().equals(p.get("message_id"))) {
                throw new ApiServer.Refused("没有该申请");
            }
            user.addProperty("message_id", 0);
            return new JsonObject();
        });
        s.op("thomework.getbookunits", p -> book(seed(s).getAsJsonArray("book_units"), p, "grade_id", "volume"));
        s.op("book.getbookcatalog", p -> book(seed(s).getAsJsonArray("catalogs"), p, "grade_id", "volume", "type")
                .get("contents"));
        s.op("book.getbookversion", p -> {
            JsonObject book = book(seed(s).getAsJsonArray("book_versions"), p, "grade_id", "volume", "type");
            JsonObject answer = new JsonObject();
            answer.add("version", book.get("version"));
            answer.addProperty("download_url", s.url() + "/files/" + book.get("file").getAsString());
            return answer;
        });
        s.op("school.getschoolinfo", p -> {
            JsonArray schools = new JsonArray();
            for (JsonElement e : seed(s).getAsJsonArray("schools")) {
                JsonObject school = e.getAsJsonObject();
                if (matches(school, p, "city_code", "area_code", "branch_type")) {
                    JsonObject answer = new JsonObject();
                    answer.add("id", school.get("id"));
                    answer.add("name", school.get("name"));
                    schools.add(answer);
                }
            }
            return schools;
        });
    }

    private static JsonObject memberInfo(ApiServer s) {
        JsonObject user = s.state().getAsJsonObject("user");
        return (user.has("memberInfo") ? user.get("memberInfo") : seed(s).get("member")).getAsJsonObject();
    }

    /** Whether the pupil's member record makes the pupil a member: a member type and an end_time (seconds) still to come. */
    static boolean isMember(ApiServer s) {
        JsonObject member = memberInfo(s);
        return member.get("member_type").getAsInt() != 0 && member.get("end_time").getAsLong() > System.currentTimeMillis() / 1000;
    }

    private static JsonObject seed(ApiServer s) {
        return s.seed().getAsJsonObject("rest");
    }

    /** What the rest ops stored, made on first use. */
    private static JsonObject state(ApiServer s) {
        if (!s.state().has("rest")) {
            JsonObject rest = new JsonObject();
            rest.add("accounts", seed(s).get("accounts").deepCopy());
            for (String name : new String[]{"codes", "checked", "rewarded", "push_tokens"}) {
                rest.add(name, new JsonObject());
            }
            rest.addProperty("avatars", 0);
            rest.addProperty("gold", 0);
            rest.addProperty("sign_days", 0);
            s.state().add("rest", rest);
        }
        return s.state().getAsJsonObject("rest");
    }

    private static JsonArray accounts(ApiServer s) {
        return state(s).getAsJsonArray("accounts");
    }

    private static JsonObject currentAccount(ApiServer s) throws ApiServer.Refused {
        JsonObject account = find(accounts(s), "user_id", s.state().getAsJsonObject("user").get("user_id").getAsString());
        if (account == null) {
            throw new ApiServer.Refused("未登录");
        }
        return account;
    }

    private static long nextUserId(ApiServer s) {
        long max = 0;
        for (JsonElement e : accounts(s)) {
            max = Math.max(max, e.getAsJsonObject().get("user_id").getAsLong());
        }
        return max + 1;
    }

    private static void checkCode(ApiServer s, String phone, String code) throws ApiServer.Refused {
        JsonElement sent = phone == null ? null : state(s).getAsJsonObject("codes").get(phone);
        if (sent == null || !sent.getAsString().equals(code)) {
            throw new ApiServer.Refused("验证码错误");
        }
    }

    /** The phone of a checked code, which is used up. */
    private static String takeChecked(ApiServer s, String uid, String code) throws ApiServer.Refused {
        JsonObject checked = state(s).getAsJsonObject("checked");
        JsonElement entry = uid == null ? null : checked.get(uid);
        if (entry == null || !entry.getAsJsonObject().get("code").getAsString().equals(code)) {
            throw new ApiServer.Refused("验证码错误");
        }
        checked.remove(uid);
        state(s).getAsJsonObject("codes").remove(entry.getAsJsonObject().get("phone").getAsString());
        return entry.getAsJsonObject().get("phone").getAsString();
    }

    /** A new unpaid order, kept with the member orders that "order.getorderstatus" answers; nothing marks one paid. */
    private static JsonObject order(ApiServer s, Map<String, String> p) {
        if (!s.state().has("orders")) {
            s.state().add("orders", new JsonObject());
        }
        JsonObject orders = s.state().getAsJsonObject("orders");
        String number = String.format("R%08d", orders.size() + 1);
        orders.addProperty(number, p.get("product_id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("internal_order_no", number);
        return answer;
    }

    private static JsonObject gold(ApiServer s, int earned) {
        int total = state(s).get("gold").getAsInt() + earned;
        state(s).addProperty("gold", total);
        JsonObject answer = new JsonObject();
        answer.addProperty("gold", earned);
        answer.addProperty("total_gold", total);
        return answer;
    }

    private static JsonObject book(JsonArray list, Map<String, String> p, String... keys) throws ApiServer.Refused {
        for (JsonElement e : list) {
            if (matches(e.getAsJsonObject(), p, keys)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiServer.Refused("没有该册课本");
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonElement field = e.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean matches(JsonObject item, Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (!item.get(key).getAsString().equals(p.get(key))) {
                return false;
            }
        }
        return true;
    }
}
