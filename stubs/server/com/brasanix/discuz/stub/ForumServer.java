/*
 * ForumServer: a stand-in for the forum's mobile API server, which cannot be had here. Plain JDK
 * HttpServer on localhost:18765, state in memory (ForumData), seeded from stubs/server/forum-data.json
 * and stubs/server/pictures/. Every answer is computed from that data.
 *
 * Requests
 *   POST /api/<route>  body application/x-www-form-urlencoded; charset=UTF-8 (query params also read).
 *     Signed-in calls add accessToken=<token>. Paging: page (from 1), pageSize (default 10).
 *   GET /data/attachment/<name>[?size=small|big]  stored bytes, or scaled to 120|480 px wide (PNG);
 *     404 for an unknown name.
 *   GET /forum/topic/<id>  the topic as an HTML page (a Topic's forumTopicUrl): title, then each post's
 *     author and text parts under the anchor post<pid> (the topic's own post is post0); 404 if unknown.
 * Answers: always HTTP 200 JSON {"rs":1|0,"errcode":"","errInfo":"","alert":0|1, ...body}.
 *   rs 0 = failure, errInfo the message, alert 1 when it is meant for the user. Unknown route -> rs 0.
 *   Sign-in needed without a valid token -> rs 0, alert 1, errInfo "Please sign in first".
 *   Lists: "list":[...], "has_next":0|1, "total_num":N.
 * Objects
 *   Topic: topicId, boardId, boardName, title, subject, userId, userName, icon, gender, hits, replies,
 *     lastReplyDate (ms), picPath, top, essence, hot, vote, location, distance (m, -1), recommendAdd,
 *     imageList [url], forumTopicUrl, sourceType "topic", redirectUrl "".
 *   Article item (in portal lists): a Topic with topicId = aid, boardId 0, subject the summary,
 *     lastReplyDate its date, sourceType "news", redirectUrl "" or a link (the app opens that instead).
 *   Anno: annoId, boardId, title, author, annoStartDate (ms), content (forum/announce only).
 *   Module: id, title, type "custom", componentList [{title, items [text]}].
 * Routes
 *   forum/topiclist boardId, page, pageSize, filterType (typeid|sortid|""), filterId
 *     -> list of the board's topics, top desc then lastReplyDate desc; page 1 adds "anno_list":[Anno].
 *   forum/board boardId -> "typeList":[{id,name}], "sortList":[{id,name}].
 *   forum/search keyword, page, pageSize, searchid -> topics whose title or subject contains keyword
 *     (any case), newest first; a searchid that is 0, unknown or of another keyword stores a snapshot
 *     under a new id; answer has "searchid".
 *   forum/surround latitude, longitude, page, pageSize, poi -> topics with coordinates, "distance"
 *     (haversine, rounded metres), nearest first.
 *   user/topiclist uid, type (topic|reply|favorite), page, pageSize -> the user's topics / topics the
 *     user replied to (both newest first) / the user's favourites (latest added first).
 *   forum/announce annoId -> "anno":{Anno with content}.
 *   forum/support tid, pid, type (topic|post) -> praises the topic or its reply pid once per user;
 *     "recommendAdd" the new count. Needs sign-in.
 *   forum/topicadmin act=reply, json {fid, tid, content [{type 0 text|1 picture|3 voice, infor}],
 *     replyId, isQuote, longitude, latitude, location, isShowPostion, aid (uploaded ids, "5,7")}
 *     -> adds the reply; "replyPostsId". Needs sign-in; every aid must be an upload. With isQuote 1
 *     and replyId a reply of the topic, the stored content starts with a text part
 *     "Quote <its author>: <its first text, cut to 60 characters>".
 *   forum/postlist topicId, authorId, page, pageSize -> list of the topic's posts: its own post
 *     (Post type "topic") then its replies (type "reply") in order, only authorId's when it is above
 *     0; total_num counts them all.
 *     Post: type, content [{type, infor}], extraPanel [{type "support", title, action, recommendAdd,
 *     isHasRecommendAdd}], managePanel [{title, action}] (the caller's own post: "View on the web",
 *     its anchor on the topic's page), location;
 *     topic: topicId, boardName, title, userId, userNickName, icon, createDate, forumTopicUrl, isFavor
 *     (0|1 for the caller); reply: replyPostsId, replyUserId, replyName, icon, postsDate, position
 *     (floor, the topic is 1).
 *   user/userfavorite idType "tid", id, action favorite|delfavorite -> adds the topic to the caller's
 *     favourites or removes it. Needs sign-in.
 *   user/report reportType (1 a post: topic or reply id, 3 a user), oid, reason -> stores the report.
 *     Needs sign-in.
 *   message/pmlist toUid -> "list":[{fromUid, fromName, toUid, content, time}] of the caller's
 *     conversation with toUid, oldest first. Needs sign-in.
 *   message/pmadmin toUid, content -> sends the caller's message to toUid. Needs sign-in.
 *   upload/attach (multipart: accessToken, module, type image|audio, fid, files "uploadFile[]")
 *     -> stores the files; "list":[{aid, picPath}]. An image upload takes pictures only.
 *   portal/newslist moduleId, page, pageSize -> list of the portal module's items (Topics and
 *     Articles) in the module's order; on page 1 the first item has "portalRecommList":[item] (the
 *     header's recommendations) when the module has some, and is a placeholder {topicId 0,
 *     sourceType "news"} carrying only that list when the module has no items.
 *   portal/article aid -> "article":{aid, title, author (nickname), dateline (ms), content}.
 *   app/moduleconfig moduleId -> "module":{Module} of a seeded custom module; each component's items
 *     are the titles of its board's newest topics (latest reply first), as many as its count.
 */
package com.brasanix.discuz.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ForumServer {
    public static final int PORT = 18765;
    public static final String BASE = "http://localhost:" + PORT + "/";
    private static final String API = "/api/", FILES = "/data/attachment/", TOPIC = "/forum/topic/";

    private static HttpServer server;
    private static ForumData data;

    private ForumServer() {
    }

    /** Loads the seed data afresh; starts the server unless it is running already. */
    public static synchronized void start() {
        try {
            data = new ForumData(new File("stubs/server"));
            if (server != null) return;
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            });
            server.start();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Forum server stand-in cannot start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<String, String>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            List<Object[]> uploads = new ArrayList<Object[]>();
            if (type == null || !type.startsWith("multipart/")) form(new String(body, "UTF-8"), p);
            else multipart(body, type.substring(type.indexOf("boundary=") + 9), p, uploads);
            String page = path.matches(TOPIC + "\\d{1,9}") ? data.topicPage(Long.parseLong(path.substring(TOPIC.length()))) : null;
            if (path.startsWith(FILES)) {
                byte[] file = data.file(path.substring(FILES.length()), p.get("size"));
                String mime = URLConnection.guessContentTypeFromName(path);
                if (file != data.files.get(path.substring(FILES.length())) && mime != null && mime.startsWith("image/")) mime = "image/png";
                if (file == null) send(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
                else send(ex, 200, mime == null ? "application/octet-stream" : mime, file);
            } else if (path.startsWith(API)) {
                JSONObject answer;
                try {
                    answer = dispatch(path.substring(API.length()), p, uploads);
                } catch (JSONException | IOException | RuntimeException e) {
                    answer = fail("Server error: " + e.getMessage());
                }
                send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
            } else if (page != null) {
                send(ex, 200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
            }
        } finally {
            ex.close();
        }
    }

    /** One line per route; uploads holds the files of a multipart request as {file name, bytes}. */
    private static JSONObject dispatch(String route, Map<String, String> p, List<Object[]> uploads)
            throws JSONException, IOException {
        switch (route) {
            case "forum/topiclist": return topicList(p);
            case "forum/board": return board(p);
            case "forum/search": return search(p);
            case "forum/surround": return surround(p);
            case "user/topiclist": return userTopicList(p);
            case "forum/announce": return announce(p);
            case "forum/support": return support(p);
            case "forum/topicadmin": return topicAdmin(p);
            case "upload/attach": return upload(p, uploads);
            case "app/moduleconfig": return moduleConfig(p);
            case "forum/postlist": return postList(p);
            case "user/userfavorite": return userFavorite(p);
            case "user/report": return report(p);
            case "message/pmlist": return pmList(p);
            case "message/pmadmin": return pmAdmin(p);
            case "portal/newslist": return newsList(p);
            case "portal/article": return article(p);
            default: return fail("Unknown route: " + route);
        }
    }

    // ---- routes

    private static JSONObject topicList(Map<String, String> p) throws JSONException {
        int boardId = num(p, "boardId"), filterId = num(p, "filterId");
        if (ForumData.find(data.boards, "boardId", boardId) == null) return fail("No such board");
        String filter = filterId > 0 ? p.get("filterType") : null;
        List<JSONObject> topics = new ArrayList<JSONObject>();
        for (JSONObject t : data.topics) {
            if (t.optInt("boardId") != boardId
                    || "typeid".equals(filter) && t.optInt("typeId") != filterId
                    || "sortid".equals(filter) && t.optInt("sortId") != filterId) continue;
            topics.add(data.topicJson(t, -1));
        }
        Collections.sort(topics, PINNED_FIRST);
        JSONObject answer = paged(topics, page(p), pageSize(p));
        if (page(p) == 1) {
            JSONArray annos = new JSONArray();
            for (JSONObject a : data.annos) if (a.optInt("boardId") == boardId) annos.put(ForumData.annoJson(a, false));
            answer.put("anno_list", annos);
        }
        return answer;
    }

    private static JSONObject board(Map<String, String> p) throws JSONException {
        JSONObject b = ForumData.find(data.boards, "boardId", num(p, "boardId"));
        if (b == null) return fail("No such board");
        return ok().put("typeList", b.optJSONArray("typeList")).put("sortList", b.optJSONArray("sortList"));
    }

    private static JSONObject search(Map<String, String> p) throws JSONException {
        String keyword = p.containsKey("keyword") ? p.get("keyword").trim().toLowerCase() : "";
        if (keyword.length() == 0) return fail("Please enter a keyword");
        int searchId = num(p, "searchid");
        List<Integer> ids = data.searches.get(searchId);
        if (ids == null || !keyword.equals(data.searchKeywords.get(searchId))) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject t : data.topics) {
                if ((t.optString("title") + "\n" + t.optString("subject")).toLowerCase().contains(keyword)) found.add(t);
            }
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(ForumData.lastReply(b), ForumData.lastReply(a));
                }
            });
            ids = new ArrayList<Integer>();
            for (JSONObject t : found) ids.add(t.optInt("topicId"));
            searchId = data.nextSearchId++;
            data.searches.put(searchId, ids);
            data.searchKeywords.put(searchId, keyword);
        }
        List<JSONObject> topics = new ArrayList<JSONObject>();
        for (int id : ids) {
            JSONObject t = ForumData.find(data.topics, "topicId", id);
            if (t != null) topics.add(data.topicJson(t, -1));
        }
        return paged(topics, page(p), pageSize(p)).put("searchid", searchId);
    }

    private static JSONObject surround(Map<String, String> p) throws JSONException {
        double lat = dbl(p, "latitude"), lon = dbl(p, "longitude");
        List<JSONObject> topics = new ArrayList<JSONObject>();
        for (JSONObject t : data.topics) {
            if (!t.has("latitude") || !t.has("longitude")) continue;
            long distance = Math.round(haversine(lat, lon, t.optDouble("latitude"), t.optDouble("longitude")));
            topics.add(data.topicJson(t, distance));
        }
        Collections.sort(topics, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("distance"), b.optLong("distance"));
            }
        });
        return paged(topics, page(p), pageSize(p));
    }

    private static JSONObject userTopicList(Map<String, String> p) throws JSONException {
        int uid = num(p, "uid");
        String type = p.containsKey("type") ? p.get("type") : "topic";
        JSONObject u = ForumData.find(data.users, "userId", uid);
        if (u == null) return fail("No such user");
        List<JSONObject> topics = new ArrayList<JSONObject>();
        if ("favorite".equals(type)) {
            JSONArray fav = u.optJSONArray("favorites");
            for (int i = fav == null ? -1 : fav.length() - 1; i >= 0; i--) {
                JSONObject t = ForumData.find(data.topics, "topicId", fav.optLong(i));
                if (t != null) topics.add(data.topicJson(t, -1));
            }
            return paged(topics, page(p), pageSize(p));
        }
        if (!"topic".equals(type) && !"reply".equals(type)) return fail("Unknown list type: " + type);
        for (JSONObject t : data.topics) {
            boolean mine = "topic".equals(type) ? t.optInt("userId") == uid : repliedBy(t, uid);
            if (mine) topics.add(data.topicJson(t, -1));
        }
        Collections.sort(topics, NEWEST);
        return paged(topics, page(p), pageSize(p));
    }

    private static JSONObject announce(Map<String, String> p) throws JSONException {
        JSONObject a = ForumData.find(data.annos, "annoId", num(p, "annoId"));
        return a == null ? fail("No such announcement") : ok().put("anno", ForumData.annoJson(a, true));
    }

    /** Praise of a topic (type "topic") or of its reply pid (type "post"), once per user. */
    private static JSONObject support(Map<String, String> p) throws JSONException {
        JSONObject u = user(p), t = ForumData.find(data.topics, "topicId", num(p, "tid"));
        if (u == null) return signInFirst();
        if (t == null) return fail("No such topic");
        JSONObject target = "post".equals(p.get("type"))
                ? ForumData.find(ForumData.list(t.optJSONArray("replies")), "replyPostsId", num(p, "pid")) : t;
        if (target == null) return fail("No such post");
        if (!target.has("praisedBy")) target.put("praisedBy", new JSONArray());
        JSONArray praisedBy = target.getJSONArray("praisedBy");
        if (ForumData.contains(praisedBy, u.optLong("userId"))) return fail("You have praised this already").put("alert", 1);
        praisedBy.put(u.optLong("userId"));
        target.put("recommendAdd", target.optInt("recommendAdd") + 1);
        return ok().put("recommendAdd", target.optInt("recommendAdd"));
    }

    /** act "reply": json {tid, content [{type, infor}], replyId, isQuote, location, isShowPostion, aid}. */
    private static JSONObject topicAdmin(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) return signInFirst();
        if (!"reply".equals(p.get("act"))) return fail("Unknown act: " + p.get("act"));
        JSONObject json = new JSONObject(p.get("json"));
        JSONObject t = ForumData.find(data.topics, "topicId", json.optLong("tid"));
        if (t == null) return fail("No such topic");
        JSONArray content = json.optJSONArray("content");
        if (content == null || content.length() == 0) return fail("A reply needs some content").put("alert", 1);
        for (String aid : json.optString("aid").split(",")) {
            if (aid.length() > 0 && !data.isUpload(aid)) return fail("No such attachment: " + aid).put("alert", 1);
        }
        JSONObject quoted = json.optInt("isQuote") == 1
                ? ForumData.find(ForumData.list(t.optJSONArray("replies")), "replyPostsId", json.optLong("replyId")) : null;
        if (quoted != null) {
            JSONArray all = new JSONArray().put(new JSONObject().put("type", 0).put("infor", quote(quoted)));
            for (int i = 0; i < content.length(); i++) all.put(content.get(i));
            content = all;
        }
        if (!t.has("replies")) t.put("replies", new JSONArray());
        long id = data.nextReplyId();
        t.getJSONArray("replies").put(new JSONObject().put("replyPostsId", id).put("replyUserId", u.optLong("userId"))
                .put("postsDate", System.currentTimeMillis()).put("content", content)
                .put("location", json.optInt("isShowPostion") == 1 ? json.optString("location") : ""));
        return ok().put("replyPostsId", id);
    }

    /** "Quote <author>: <the reply's first text, cut to 60 characters>". */
    private static String quote(JSONObject reply) throws JSONException {
        JSONObject author = ForumData.find(data.users, "userId", reply.optLong("replyUserId"));
        String text = "";
        JSONArray parts = reply.optJSONArray("content");
        for (int i = 0; parts != null && i < parts.length() && text.length() == 0; i++) {
            if (parts.getJSONObject(i).optInt("type") == 0) text = parts.getJSONObject(i).optString("infor");
        }
        if (text.length() > 60) text = text.substring(0, 60) + "...";
        return "Quote " + (author == null ? "" : author.optString("nickName")) + ": " + text;
    }

    /** Stores the uploaded files; an "image" upload takes pictures only. */
    private static JSONObject upload(Map<String, String> p, List<Object[]> uploads) throws JSONException, IOException {
        if (user(p) == null) return signInFirst();
        if (uploads.isEmpty()) return fail("No file was sent").put("alert", 1);
        JSONArray list = new JSONArray();
        for (Object[] file : uploads) {
            byte[] bytes = (byte[]) file[1];
            if (bytes.length == 0) return fail("The file is empty").put("alert", 1);
            if ("image".equals(p.get("type")) && ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                return fail("The file is not a picture").put("alert", 1);
            }
        }
        for (Object[] file : uploads) {
            String name = (String) file[0];
            int aid = data.files.size() + 1;
            name = "upload" + aid + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            data.files.put(name, (byte[]) file[1]);
            list.put(new JSONObject().put("aid", aid).put("picPath", ForumData.url(name)));
        }
        return ok().put("list", list);
    }

    /** A custom module; a component names a board and a count, its items are the newest topics' titles. */
    private static JSONObject moduleConfig(Map<String, String> p) throws JSONException {
        JSONObject m = ForumData.find(data.modules, "id", num(p, "moduleId"));
        if (m == null) return fail("No such module");
        JSONArray components = new JSONArray();
        for (JSONObject c : ForumData.list(m.optJSONArray("componentList"))) {
            List<JSONObject> topics = new ArrayList<JSONObject>();
            for (JSONObject t : data.topics) if (t.optInt("boardId") == c.optInt("boardId")) topics.add(data.topicJson(t, -1));
            Collections.sort(topics, NEWEST);
            JSONArray items = new JSONArray();
            for (JSONObject t : topics.subList(0, Math.min(topics.size(), c.optInt("count")))) items.put(t.optString("title"));
            components.put(new JSONObject().put("title", c.optString("title")).put("items", items));
        }
        return ok().put("module", new JSONObject().put("id", m.optInt("id")).put("title", m.optString("title"))
                .put("type", "custom").put("componentList", components));
    }

    /** The topic's own post and its replies, only those of authorId when it is above 0. */
    private static JSONObject postList(Map<String, String> p) throws JSONException {
        JSONObject t = ForumData.find(data.topics, "topicId", num(p, "topicId"));
        if (t == null) return fail("No such topic").put("alert", 1);
        int authorId = num(p, "authorId");
        List<JSONObject> posts = new ArrayList<JSONObject>();
        if (authorId <= 0 || t.optInt("userId") == authorId) posts.add(data.postJson(t, null, user(p)));
        List<JSONObject> replies = ForumData.list(t.optJSONArray("replies"));
        for (int i = 0; i < replies.size(); i++) {
            JSONObject r = replies.get(i);
            if (authorId <= 0 || r.optInt("replyUserId") == authorId) posts.add(data.postJson(t, r, user(p)).put("position", i + 2));
        }
        return paged(posts, page(p), pageSize(p));
    }

    private static JSONObject userFavorite(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) return signInFirst();
        long id = num(p, "id");
        if (!"tid".equals(p.get("idType")) || ForumData.find(data.topics, "topicId", id) == null) return fail("No such topic");
        if (!u.has("favorites")) u.put("favorites", new JSONArray());
        JSONArray fav = u.getJSONArray("favorites");
        if ("favorite".equals(p.get("action"))) {
            if (ForumData.contains(fav, id)) return fail("The topic is in your favourites already");
            fav.put(id);
        } else if ("delfavorite".equals(p.get("action"))) {
            if (!ForumData.contains(fav, id)) return fail("The topic is not in your favourites");
            for (int i = fav.length() - 1; i >= 0; i--) if (fav.optLong(i) == id) fav.remove(i);
        } else {
            return fail("Unknown action: " + p.get("action"));
        }
        return ok();
    }

    private static JSONObject report(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) return signInFirst();
        int type = num(p, "reportType"), oid = num(p, "oid");
        String reason = p.containsKey("reason") ? p.get("reason").trim() : "";
        if (type == 3 ? ForumData.find(data.users, "userId", oid) == null : type != 1 || data.post(oid) == null) {
            return fail("There is nothing to report").put("alert", 1);
        }
        if (reason.length() == 0) return fail("Please give a reason").put("alert", 1);
        data.reports.add(new JSONObject().put("userId", u.optLong("userId")).put("reportType", type).put("oid", oid)
                .put("reason", reason));
        return ok();
    }

    private static JSONObject pmList(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) return signInFirst();
        long me = u.optLong("userId"), to = num(p, "toUid");
        JSONArray list = new JSONArray();
        for (JSONObject m : data.messages) {
            if (m.optLong("fromUid") == me && m.optLong("toUid") == to || m.optLong("fromUid") == to && m.optLong("toUid") == me) {
                list.put(new JSONObject(m.toString()).put("fromName", ForumData.find(data.users, "userId", m.optLong("fromUid")).optString("nickName")));
            }
        }
        return ok().put("list", list);
    }

    private static JSONObject pmAdmin(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) return signInFirst();
        int to = num(p, "toUid");
        String content = p.containsKey("content") ? p.get("content").trim() : "";
        if (ForumData.find(data.users, "userId", to) == null || to == u.optInt("userId")) return fail("No such user").put("alert", 1);
        if (content.length() == 0) return fail("Please write a message").put("alert", 1);
        data.messages.add(new JSONObject().put("fromUid", u.optLong("userId")).put("toUid", to).put("content", content)
                .put("time", System.currentTimeMillis()));
        return ok();
    }

    private static JSONObject newsList(Map<String, String> p) throws JSONException {
        JSONObject m = ForumData.find(data.portals, "moduleId", num(p, "moduleId"));
        if (m == null) return fail("No such module");
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject item : ForumData.list(m.optJSONArray("items"))) items.add(portalItem(item, p));
        JSONArray recommends = new JSONArray();
        for (JSONObject item : ForumData.list(m.optJSONArray("recommends"))) recommends.put(portalItem(item, p));
        JSONObject answer = paged(items, page(p), pageSize(p));
        JSONArray list = answer.getJSONArray("list");
        if (page(p) == 1 && recommends.length() > 0) {
            if (list.length() == 0) list.put(new JSONObject().put("topicId", 0).put("sourceType", "news"));
            list.getJSONObject(0).put("portalRecommList", recommends);
        }
        return answer;
    }

    /** A module item {"topic": topicId} or {"news": aid}. */
    private static JSONObject portalItem(JSONObject item, Map<String, String> p) throws JSONException {
        if (item.has("news")) return data.articleJson(ForumData.find(data.articles, "aid", item.optLong("news")));
        return data.topicJson(ForumData.find(data.topics, "topicId", item.optLong("topic")), -1);
    }

    private static JSONObject article(Map<String, String> p) throws JSONException {
        JSONObject a = ForumData.find(data.articles, "aid", num(p, "aid"));
        if (a == null) return fail("No such article").put("alert", 1);
        JSONObject author = ForumData.find(data.users, "userId", a.optLong("userId"));
        return ok().put("article", new JSONObject().put("aid", a.optInt("aid")).put("title", a.optString("title"))
                .put("author", author == null ? "" : author.optString("nickName")).put("dateline", a.optLong("dateline"))
                .put("content", a.optString("content")));
    }

    // ---- helpers

    /** Splits a multipart body: text fields into p, files into uploads as {file name, bytes}. */
    static void multipart(byte[] body, String boundary, Map<String, String> p, List<Object[]> uploads)
            throws IOException {
        String text = new String(body, "ISO-8859-1");
        String delimiter = "--" + boundary;
        for (int at = text.indexOf(delimiter); at >= 0; ) {
            int start = at + delimiter.length() + 2, next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            int split = text.indexOf("\r\n\r\n", start);
            String head = text.substring(start, split);
            String name = attribute(head, "name"), file = attribute(head, "filename");
            byte[] value = Arrays.copyOfRange(body, split + 4, next);
            if (file != null) uploads.add(new Object[] {file, value});
            else if (name != null) p.put(name, new String(value, "UTF-8"));
            at = next + 2;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        return i < 0 ? null : head.substring(i + key.length() + 4, head.indexOf('"', i + key.length() + 4));
    }

    static JSONObject ok() {
        return answer(1, "");
    }

    static JSONObject fail(String msg) {
        return answer(0, msg);
    }

    private static JSONObject answer(int rs, String errInfo) {
        try {
            return new JSONObject().put("rs", rs).put("errcode", "").put("errInfo", errInfo).put("alert", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer for a call that needs sign-in without a valid accessToken. */
    static JSONObject signInFirst() throws JSONException {
        return fail("Please sign in first").put("alert", 1);
    }

    /** The signed-in caller from accessToken, or null when absent/invalid. */
    static JSONObject user(Map<String, String> p) {
        return data.userByToken(p.get("accessToken"));
    }

    static JSONObject paged(List<JSONObject> all, int page, int pageSize) throws JSONException {
        int from = Math.min(all.size(), (page - 1) * pageSize), to = Math.min(all.size(), from + pageSize);
        JSONArray list = new JSONArray();
        for (JSONObject o : all.subList(from, to)) list.put(o);
        return ok().put("list", list).put("has_next", to < all.size() ? 1 : 0).put("total_num", all.size());
    }

    static final Comparator<JSONObject> NEWEST = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            return Long.compare(b.optLong("lastReplyDate"), a.optLong("lastReplyDate"));
        }
    };

    static final Comparator<JSONObject> PINNED_FIRST = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            int c = b.optInt("top") - a.optInt("top");
            return c != 0 ? c : NEWEST.compare(a, b);
        }
    };

    static boolean repliedBy(JSONObject t, long uid) {
        JSONArray replies = t.optJSONArray("replies");
        for (int i = 0; replies != null && i < replies.length(); i++) if (replies.optJSONObject(i).optLong("replyUserId") == uid) return true;
        return false;
    }

    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double dbl(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static int page(Map<String, String> p) {
        return Math.max(1, num(p, "page"));
    }

    static int pageSize(Map<String, String> p) {
        return num(p, "pageSize") > 0 ? num(p, "pageSize") : 10;
    }

    /** Adds the URL-decoded (UTF-8) pairs of a query string or form body. */
    static void form(String encoded, Map<String, String> p) throws IOException {
        if (encoded == null || encoded.length() == 0) return;
        for (String pair : encoded.split("&")) {
            int i = pair.indexOf('=');
            if (pair.length() == 0) continue;
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
