/*
 * ForumData: the in-memory state of the forum server stand-in (see ForumServer). Loaded fresh from
 * stubs/server/forum-data.json and the pictures in stubs/server/pictures/ on every
 * ForumServer.start(); turns stored records into the JSON objects of the API.
 */
package com.brasanix.discuz.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class ForumData {
    final List<JSONObject> users, boards, topics, annos, modules, articles, portals;
    /** Attachment store: file name -> bytes (seeded pictures, later uploads). */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Search snapshots: searchid -> matching topic ids in answer order. */
    final Map<Integer, List<Integer>> searches = new HashMap<Integer, List<Integer>>();
    /** The keyword of each search snapshot. */
    final Map<Integer, String> searchKeywords = new HashMap<Integer, String>();
    int nextSearchId = 1;
    /** Reports and private messages sent while the server runs. */
    final List<JSONObject> reports = new ArrayList<JSONObject>(), messages = new ArrayList<JSONObject>();

    ForumData(File dir) throws IOException, JSONException {
        File seedFile = new File(dir, "forum-data.json");
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), "UTF-8"));
        users = list(seed.optJSONArray("users"));
        boards = list(seed.optJSONArray("boards"));
        topics = list(seed.optJSONArray("topics"));
        annos = list(seed.optJSONArray("announcements"));
        modules = list(seed.optJSONArray("customModules"));
        articles = list(seed.optJSONArray("articles"));
        portals = list(seed.optJSONArray("portalModules"));
        File[] pictures = new File(dir, "pictures").listFiles();
        if (pictures != null) {
            for (File f : pictures) files.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    static JSONObject find(List<JSONObject> list, String key, long id) {
        for (JSONObject o : list) if (o.optLong(key) == id) return o;
        return null;
    }

    static boolean contains(JSONArray array, long id) {
        for (int i = 0; array != null && i < array.length(); i++) if (array.optLong(i) == id) return true;
        return false;
    }

    /** One more than the highest reply id. */
    long nextReplyId() {
        long max = 0;
        for (JSONObject t : topics) {
            JSONArray replies = t.optJSONArray("replies");
            for (int i = 0; replies != null && i < replies.length(); i++) max = Math.max(max, replies.optJSONObject(i).optLong("replyPostsId"));
        }
        return max + 1;
    }

    /** The topic or the reply with that id, or null. */
    JSONObject post(long id) throws JSONException {
        JSONObject post = find(topics, "topicId", id);
        for (int i = 0; post == null && i < topics.size(); i++) post = find(list(topics.get(i).optJSONArray("replies")), "replyPostsId", id);
        return post;
    }

    /** Whether aid names an uploaded file (stored as "upload" + aid with its extension). */
    boolean isUpload(String aid) {
        for (String name : files.keySet()) if (name.equals("upload" + aid) || name.startsWith("upload" + aid + ".")) return true;
        return false;
    }

    /**
     * A post of the topic as forum/postlist gives it: the topic's own post when reply is null, else
     * that reply; the support and manage panels as the caller (may be null) sees them.
     */
    JSONObject postJson(JSONObject t, JSONObject reply, JSONObject caller) throws JSONException {
        JSONObject post = reply == null ? t : reply;
        long userId = post.optLong(reply == null ? "userId" : "replyUserId"), pid = post.optLong("replyPostsId");
        long callerId = caller == null ? 0 : caller.optLong("userId");
        JSONObject author = find(users, "userId", userId), o = new JSONObject();
        JSONArray content = new JSONArray(), stored = post.optJSONArray("content");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject part = stored.getJSONObject(i);
            content.put(new JSONObject().put("type", part.optInt("type"))
                    .put("infor", part.optInt("type") == 0 ? part.optString("infor") : url(part.optString("infor"))));
        }
        JSONArray manage = new JSONArray();
        if (callerId == userId) {
            manage.put(new JSONObject().put("title", "View on the web")
                    .put("action", ForumServer.BASE + "forum/topic/" + t.optInt("topicId") + "#post" + pid));
        }
        o.put("content", content).put("location", post.optString("location")).put("managePanel", manage)
                .put("extraPanel", new JSONArray().put(new JSONObject().put("type", "support").put("title", "Praise")
                        .put("action", "").put("recommendAdd", post.optInt("recommendAdd"))
                        .put("isHasRecommendAdd", contains(post.optJSONArray("praisedBy"), callerId) ? 1 : 0)));
        String name = author == null ? "" : author.optString("nickName"), icon = author == null ? "" : url(author.optString("icon"));
        if (reply != null) {
            return o.put("type", "reply").put("replyPostsId", pid).put("replyUserId", userId).put("replyName", name)
                    .put("icon", icon).put("postsDate", reply.optLong("postsDate"));
        }
        // The topic was posted with its stored last-reply date unless a reply is older.
        long created = t.optLong("lastReplyDate");
        for (JSONObject r : list(t.optJSONArray("replies"))) created = Math.min(created, r.optLong("postsDate"));
        JSONObject board = find(boards, "boardId", t.optLong("boardId"));
        return o.put("type", "topic").put("topicId", t.optInt("topicId")).put("title", t.optString("title"))
                .put("boardName", board == null ? "" : board.optString("boardName")).put("userId", userId)
                .put("userNickName", name).put("icon", icon).put("createDate", created)
                .put("forumTopicUrl", ForumServer.BASE + "forum/topic/" + t.optInt("topicId"))
                .put("isFavor", caller != null && contains(caller.optJSONArray("favorites"), t.optLong("topicId")) ? 1 : 0);
    }

    /**
     * The topic as a web page: its title, then each post's author and text parts under the anchor
     * post<pid> (the topic's own post is post0); null for an unknown topic.
     */
    String topicPage(long id) {
        JSONObject t = find(topics, "topicId", id);
        if (t == null) return null;
        String title = escape(t.optString("title"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h1>").append(title).append("</h1>");
        JSONArray replies = t.optJSONArray("replies");
        for (int r = -1; r < (replies == null ? 0 : replies.length()); r++) {
            JSONObject post = r < 0 ? t : replies.optJSONObject(r);
            JSONObject author = find(users, "userId", post.optLong(r < 0 ? "userId" : "replyUserId"));
            html.append("<div id=\"post").append(post.optLong("replyPostsId")).append("\"><b>")
                    .append(escape(author == null ? "" : author.optString("nickName"))).append("</b>");
            JSONArray parts = post.optJSONArray("content");
            for (int i = 0; parts != null && i < parts.length(); i++) {
                JSONObject part = parts.optJSONObject(i);
                if (part.optInt("type") == 0) html.append("<p>").append(escape(part.optString("infor"))).append("</p>");
            }
            html.append("</div>");
        }
        return html.append("</body></html>").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    JSONObject userByToken(String token) {
        if (token == null || token.length() == 0) return null;
        for (JSONObject u : users) if (token.equals(u.optString("accessToken"))) return u;
        return null;
    }

    static String url(String name) {
        if (name == null || name.length() == 0 || name.startsWith("http")) return name == null ? "" : name;
        return ForumServer.BASE + "data/attachment/" + name;
    }

    /** The later of the stored lastReplyDate and the newest reply. */
    static long lastReply(JSONObject t) {
        long last = t.optLong("lastReplyDate");
        JSONArray replies = t.optJSONArray("replies");
        for (int i = 0; replies != null && i < replies.length(); i++) {
            last = Math.max(last, replies.optJSONObject(i).optLong("postsDate"));
        }
        return last;
    }

    private static final String[] TOPIC_INTS = {"topicId", "boardId", "userId", "hits", "top", "essence",
            "hot", "vote", "recommendAdd"};

    /** A topic as the API gives it; distance in metres or -1. */
    JSONObject topicJson(JSONObject t, long distance) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : TOPIC_INTS) o.put(k, t.optInt(k));
        JSONObject board = find(boards, "boardId", t.optLong("boardId"));
        JSONArray images = new JSONArray();
        JSONArray stored = t.optJSONArray("imageList");
        for (int i = 0; stored != null && i < stored.length(); i++) images.put(url(stored.optString(i)));
        JSONArray replies = t.optJSONArray("replies");
        return author(o, t.optLong("userId")).put("boardName", board == null ? "" : board.optString("boardName"))
                .put("title", t.optString("title"))
                .put("subject", t.optString("subject"))
                .put("replies", replies == null ? 0 : replies.length())
                .put("lastReplyDate", lastReply(t))
                .put("picPath", url(t.optString("picPath")))
                .put("location", t.optString("location"))
                .put("distance", distance)
                .put("imageList", images)
                .put("forumTopicUrl", ForumServer.BASE + "forum/topic/" + t.optInt("topicId"))
                .put("sourceType", "topic")
                .put("redirectUrl", "");
    }

    /** Puts the user's userName, icon and gender into o. */
    private JSONObject author(JSONObject o, long userId) throws JSONException {
        JSONObject author = find(users, "userId", userId);
        return o.put("userName", author == null ? "" : author.optString("nickName"))
                .put("icon", author == null ? "" : url(author.optString("icon")))
                .put("gender", author == null ? 0 : author.optInt("gender"));
    }

    /** An article as a portal list item: a Topic whose topicId is the aid, sourceType "news". */
    JSONObject articleJson(JSONObject a) throws JSONException {
        String pic = url(a.optString("picPath"));
        return author(new JSONObject(), a.optLong("userId")).put("topicId", a.optInt("aid")).put("boardId", 0)
                .put("boardName", "").put("title", a.optString("title")).put("subject", a.optString("summary"))
                .put("userId", a.optInt("userId")).put("hits", a.optInt("hits")).put("replies", a.optInt("replies"))
                .put("lastReplyDate", a.optLong("dateline")).put("picPath", pic)
                .put("imageList", pic.length() == 0 ? new JSONArray() : new JSONArray().put(pic))
                .put("forumTopicUrl", ForumServer.BASE + "portal/article/" + a.optInt("aid"))
                .put("sourceType", "news").put("redirectUrl", a.optString("redirectUrl"));
    }

    static JSONObject annoJson(JSONObject a, boolean withContent) throws JSONException {
        JSONObject o = new JSONObject().put("annoId", a.optInt("annoId")).put("boardId", a.optInt("boardId"))
                .put("title", a.optString("title")).put("author", a.optString("author"))
                .put("annoStartDate", a.optLong("annoStartDate"));
        return withContent ? o.put("content", a.optString("content")) : o;
    }

    /** Stored bytes, or for size small|big the picture scaled to 120|480 px wide as PNG; null if unknown. */
    byte[] file(String name, String size) throws IOException {
        byte[] bytes = files.get(name);
        int width = "small".equals(size) ? 120 : "big".equals(size) ? 480 : 0;
        if (bytes == null || width == 0) return bytes;
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) return bytes;
        int height = Math.max(1, (int) Math.round(img.getHeight() * (double) width / img.getWidth()));
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bos);
        return bos.toByteArray();
    }
}
