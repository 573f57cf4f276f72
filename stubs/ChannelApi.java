// Stand-in for the channel API: answers a POST carrying app_name with the channel it holds, or 0.
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;

public class ChannelApi {

    public volatile String channelName;
    public volatile int isLive;
    public final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    public ChannelApi() throws IOException {
        server.createContext("/app/get_channel.php", exchange -> {
            String form = "&" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            byte[] answer = ("POST".equals(exchange.getRequestMethod()) && form.contains("&app_name=") && channelName != null
                    ? "{\"channel_name\":\"" + channelName + "\",\"is_live\":" + isLive + "}" : "0").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }
}
