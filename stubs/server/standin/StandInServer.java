// Stand-in for the product's web site and its API, which can't be had here. It serves only what the
// app calls, and computes every answer from its state: a JSON object with the signed-in user (the
// sign-in stand-in; null when signed out), the inbox messages, the files under /resources/ and the
// push tokens registered. POST /stand-in/state replaces the top-level keys that its body gives.
// Run: java standin.StandInServer STATE.json [PORT]
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StandInServer
{
	private final JSONObject state;
	private final HttpServer server;

	public StandInServer( JSONObject state, int port ) throws IOException
	{
		this.state = state;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main( String[] args ) throws IOException
	{
		JSONObject state = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
		new StandInServer(state, args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("stand-in server listening");
	}

	public void stop()
	{
		server.stop(0);
	}

	public synchronized JSONObject getState()
	{
		return state;
	}

	public synchronized void update( JSONObject changes )
	{
		state.putAll(changes);
	}

	private synchronized void handle( HttpExchange exchange ) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String method = exchange.getRequestMethod();
		JSONObject user = state.getJSONObject("user");
		String token = exchange.getRequestHeaders().getFirst("API-TOKEN");
		if (token == null && query != null && query.contains("auth_token="))
			token = query.replaceAll(".*auth_token=([^&]*).*", "$1");
		boolean signedIn = user != null && user.getString("authToken").equals(token);

		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null)
			state.put("cookies", cookies);

		JSONArray messages = state.getJSONArray("messages");
		if (path.equals("/api/user"))
		{
			if (user == null)
			{
				send(exchange, 401, "{}");
				return;
			}
			exchange.getResponseHeaders().add("Set-Cookie", "site_session=" + user.getString("userId") + "; Path=/");
			send(exchange, 200, user.toJSONString());
		}
		else if (path.startsWith("/api/") && !signedIn)
		{
			send(exchange, 401, "{}");
		}
		else if (path.equals("/api/inbox"))
		{
			JSONObject inbox = new JSONObject();
			JSONArray alerts = new JSONArray();
			int unread = 0;
			for (int i = 0; i < messages.size(); i++)
			{
				JSONObject message = messages.getJSONObject(i);
				if (message.getBooleanValue("read"))
					continue;
				unread++;
				if (message.containsKey("alert"))
					alerts.add(message.getString("alert"));
			}
			inbox.put("unreadCount", unread);
			inbox.put("alerts", alerts);
			send(exchange, 200, inbox.toJSONString());
		}
		else if (path.equals("/api/push") && method.equals("POST"))
		{
			JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (!state.containsKey("pushTokens"))
				state.put("pushTokens", new JSONArray());
			state.getJSONArray("pushTokens").add(user.getString("userId") + ":" + body.getString("token"));
			send(exchange, 200, "{}");
		}
		else if (path.equals("/stand-in/state") && method.equals("POST"))
		{
			update(JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			send(exchange, 200, "{}");
		}
		else if (path.startsWith("/resources/"))
		{
			String file = state.getJSONObject("files").getString(path.substring("/resources/".length()));
			send(exchange, file == null ? 404 : 200, file == null ? "Not found" : file);
		}
		else
		{
			// A site page; opening the messages page marks the signed-in user's messages read.
			if (path.equals("/messages") && signedIn)
			{
				for (int i = 0; i < messages.size(); i++)
					messages.getJSONObject(i).put("read", true);
			}
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			send(exchange, 200, "<html><body><h1>" + path + "</h1><a href=\"wtcom://close\">Close</a></body></html>");
		}
	}

	private static void send( HttpExchange exchange, int status, String body ) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
