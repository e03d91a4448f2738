package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the account service that a sign-in registers the platform's user with: a Live
 * (Microsoft account) sign-in posts appid, openid, accessToken, nickname, refreshToken, email to
 * account-api.example/oauth/live (module.login.view.socialloginView); a social sign-in sends
 * openID, appID, accessToken, nickName, ... to dict.chinacloudsites.cn/User/UserOauth (query) or
 * /User/UserLiveOauth (body), through data.provider.ApiDataProvider. It answers
 * {"Result":{"Uid","NickName","Name"}} with the user id that stubs/data/wordlist/accounts.txt gives
 * the app id and open id, or a new id ("u" + app id + "-" + open id) that it keeps for that
 * account. Without an open id or access token it answers the service's failure, without "Result".
 */
public final class AccountStub {
    public static final String HOST = "account-api.example";
    public static final String API_HOST = "dict.chinacloudsites.cn";
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"), "wordlist");

    /** app id + "/" + open id -> {user id, nick name}. */
    private static final Map<String, String[]> ACCOUNTS = new LinkedHashMap<>();

    private AccountStub() {
    }

    public static synchronized void install() throws IOException {
        if (ACCOUNTS.isEmpty()) {
            for (String line : Files.readAllLines(new File(DATA, "accounts.txt").toPath(), StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] c = line.split("\t");
                ACCOUNTS.put(c[0] + "/" + c[1], new String[] {c[2], c[3]});
            }
        }
        StubServer.register(HOST, AccountStub::handle);
        StubServer.register(API_HOST, AccountStub::handle);
        StubServer.start();
    }

    static synchronized StubServer.Response handle(StubServer.Request req) {
        boolean live = req.host.equals(HOST) && req.path.equals("/oauth/live");
        boolean api = req.host.equals(API_HOST)
                && (req.path.equals("/User/UserOauth") || req.path.equals("/User/UserLiveOauth"));
        if (!live && !api) return StubServer.Response.text(404, "text/plain", "not found");
        Map<String, String> form = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : req.params.entrySet()) form.put(e.getKey().toLowerCase(), e.getValue());
        for (String kv : req.bodyText().trim().split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) form.put(kv.substring(0, i).toLowerCase(), decode(kv.substring(i + 1)));
        }
        String appId = form.getOrDefault("appid", "");
        String openId = form.getOrDefault("openid", "");
        String token = form.getOrDefault("accesstoken", "");
        if (openId.isEmpty() || token.isEmpty() || openId.equals("null") || token.equals("null")) {
            return StubServer.Response.text(200, "application/json", "{\"Status\":1,\"Message\":\"invalid account\"}");
        }
        String nick = form.getOrDefault("nickname", "");
        String[] account = ACCOUNTS.computeIfAbsent(appId + "/" + openId,
                k -> new String[] {"u" + appId + "-" + openId, nick});
        return StubServer.Response.text(200, "application/json", "{\"Status\":0,\"Result\":{\"Uid\":" + json(account[0])
                + ",\"NickName\":" + json(account[1]) + ",\"Name\":" + json(nick) + "}}");
    }

    private static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
