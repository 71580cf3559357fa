/*
 * Stand-in server for tests and runs (not the product's server): favourites, collected stickers and the
 * sticker store. A favourite keeps the type the app sends (the enum name: TEX, IMG, ...) and is answered
 * with the names Common.CollectType reads (文本, 图片, ...). The sticker catalogue is the data below:
 * three packages of four plain one-colour 24x24 PNGs, served under module im-exp beside the files users
 * upload there.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Api.ApiError;
import stubs.server.Api.Req;
import stubs.server.Store.Account;

public class ChatsApi {
    /** the app's favourite types, each followed by the name its Gson bean reads */
    private static final List<String> TYPES = Arrays.asList("TEX", "文本", "IMG", "图片", "URL", "链接", "VOICE", "语音", "VIDEO", "视频", "FILE", "文件");
    /** sticker packages {id, name, description, type}: package p holds stickers p01..p04 (files expP0N.png), its cover is expP00.png */
    private static final String[][] PKGS = {{"1", "小圆点", "四个纯色圆点", "STATIC_STATE"}, {"2", "色块", "会动的纯色方块", "DYNAMIC_STATE"},
            {"3", "彩虹", "四种颜色的占位表情", "STATIC_STATE"}};
    /** plain placeholder images: 24x24 PNGs of one colour each (red, green, blue, yellow) */
    private static final String[] PNG = {
            "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAH0lEQVR42mP4Eh1NFcQwatCoQaMGjRo0atCoQQNvEAD9V76ueejYBAAAAABJRU5ErkJggg==",
            "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAH0lEQVR42mOw2VxIFcQwatCoQaMGjRo0atCoQQNvEABOYhguEcgymgAAAABJRU5ErkJggg==",
            "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAH0lEQVR42mNwav1CFcQwatCoQaMGjRo0atCoQQNvEAD/F+TuO4//gwAAAABJRU5ErkJggg==",
            "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAH0lEQVR42mP4soWBKohh1KBRg0YNGjVo1KBRgwbeIABjRbouHc5M8gAAAABJRU5ErkJggg=="};
    private static final Pattern STICKER = Pattern.compile("exp(\\d)(\\d\\d)\\.png");

    /** an account's favourites (newest first), collected stickers and downloaded package ids */
    private static class Mine {
        final List<JsonObject> collects = new ArrayList<>(), exps = new ArrayList<>();
        final Set<String> pkgs = new LinkedHashSet<>();
    }

    private static final Map<Account, Mine> MINE = new WeakHashMap<>();
    private static long nextId = 1;

    public static void register(Api api) {
        api.on("im-service/collect/save", r -> {
            JsonObject c = r.obj().deepCopy();
            c.addProperty("id", nextId++);
            c.addProperty("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            mine(r).collects.add(0, c);
            return null;
        });
        api.on("im-service/collect/query", r -> {
            String key = r.str("keyWord", ""), type = r.str("collectType", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : mine(r).collects) {
                String t = text(c, "type"), all = text(c, "content") + "\n" + text(c, "bigTxt") + "\n" + text(c, "fileName") + "\n" + text(c, "userName");
                if (!all.contains(key) || !type.isEmpty() && !type.equals(t) && !type.equals(name(t))) continue;
                JsonObject o = c.deepCopy();
                o.addProperty("type", name(t));
                found.add(o);
            }
            return page(r, found);
        });
        api.on("im-service/collect/delete", r -> {
            Set<Long> ids = ids(r);
            mine(r).collects.removeIf(c -> ids.contains(c.get("id").getAsLong()));
            return null;
        });
        api.on("im-service/collect/saveExp", r -> {
            JsonObject e = new JsonObject();
            e.addProperty("id", nextId++);
            e.addProperty("imgUrl", r.need("imgUrl"));
            e.addProperty("sourceType", r.str("sourceType", "im-exp"));
            mine(r).exps.add(e);
            return userExp(r);
        });
        api.on("im-service/collect/queryExp", r -> mine(r).exps);
        api.on("im-service/collect/deleteExp", r -> {
            Set<Long> ids = ids(r);
            mine(r).exps.removeIf(e -> ids.contains(e.get("id").getAsLong()));
            return userExp(r);
        });

        api.on("im-service/expPkg/query", r -> {
            List<Object> covers = new ArrayList<>(), newest = new ArrayList<>();
            for (String[] p : PKGS) {
                covers.add(CoreApi.map("imgUrl", "exp" + p[0] + "00.png", "id", p[0]));
                newest.add(0, pkg(r, p));
            }
            return CoreApi.map("newPut", newest.subList(0, 2), "cover", covers, "recommend", pkgs(r, ""));
        });
        api.on("im-service/expPkg/queryRecommend", r -> page(r, pkgs(r, "")));
        api.on("im-service/expPkg/queryLike", r -> {
            List<Object> found = pkgs(r, r.str("keyWord", ""));
            return CoreApi.map("total", found.size(), "list", page(r, found));
        });
        api.on("im-service/expPkg/findById", r -> pkg(r, find(r)));
        api.on("im-service/expPkg/save", r -> {
            mine(r).pkgs.add(find(r)[0]);
            return userExp(r);
        });
        api.on("im-service/expPkg/delete", r -> {
            mine(r).pkgs.remove(r.need("id"));
            return userExp(r);
        });
        api.on("im-service/expPkg/queryDownload", r -> {
            List<Object> mine = new ArrayList<>();
            for (String[] p : PKGS) if (mine(r).pkgs.contains(p[0])) mine.add(pkg(r, p));
            return page(r, mine);
        });
        api.on("im-service/expPkg/queryExp", ChatsApi::userExp);
        api.open("fs/get/im-exp", ChatsApi::file);
        api.open("thumbnail/im-exp", ChatsApi::file);
    }

    private static Mine mine(Req r) { return MINE.computeIfAbsent(r.me, k -> new Mine()); }

    private static String text(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** the name the app reads for a stored favourite type */
    private static String name(String type) {
        int i = TYPES.indexOf(type);
        return i < 0 ? type : TYPES.get(i | 1);
    }

    private static Set<Long> ids(Req r) {
        Set<Long> ids = new HashSet<>();
        JsonElement e = r.obj().get("ids");
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) ids.add(x.getAsLong());
        return ids;
    }

    /** One page (pageNo from 1, pageSize 10 unless given). */
    private static <T> List<T> page(Req r, List<T> all) {
        int size = r.lng("pageSize") > 0 ? (int) r.lng("pageSize") : 10, from = (int) Math.max(0, r.lng("pageNo") - 1) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    private static String[] find(Req r) throws ApiError {
        for (String[] p : PKGS) if (p[0].equals(r.need("id"))) return p;
        throw new ApiError("002001", "表情包不存在");
    }

    private static List<Object> pkgs(Req r, String key) {
        List<Object> out = new ArrayList<>();
        for (String[] p : PKGS) if (p[1].contains(key) || p[2].contains(key)) out.add(pkg(r, p));
        return out;
    }

    private static Map<String, Object> pkg(Req r, String[] p) {
        List<Object> imgs = new ArrayList<>();
        for (int i = 1; i <= 4; i++)
            imgs.add(CoreApi.map("id", p[0] + "0" + i, "imgUrl", "exp" + p[0] + "0" + i + ".png", "sourceType", "im-exp",
                    "description", "[" + p[1] + i + "]", "expressionPackageId", p[0]));
        return CoreApi.map("id", p[0], "name", p[1], "cover", "exp" + p[0] + "00.png", "description", p[2], "type", p[3],
                "showcase", "exp" + p[0] + "01.png", "isDownLoad", mine(r).pkgs.contains(p[0]), "imgs", imgs);
    }

    /** UserExpressionResultBean: the collected stickers and the downloaded packages */
    private static Object userExp(Req r) {
        List<Object> pkgs = new ArrayList<>();
        for (String[] p : PKGS) if (mine(r).pkgs.contains(p[0])) pkgs.add(pkg(r, p));
        return CoreApi.map("expression", mine(r).exps, "expressionPkg", pkgs);
    }

    /** A catalogue image, else a file uploaded to im-exp. */
    private static Object file(Req r) throws ApiError {
        Matcher m = STICKER.matcher(r.str("fileId", ""));
        if (m.matches()) return new Api.Raw(Base64.getDecoder().decode(PNG[(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2))) % 4]), "image/png");
        Object[] f = r.store.files.get(r.str("fileId"));
        if (f == null) throw new ApiError(404, "文件不存在");
        return new Api.Raw((byte[]) f[1], "application/octet-stream");
    }
}
