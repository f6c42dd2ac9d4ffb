package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's server (see README): an HTTP server on loopback, on a free port, that
 * answers NetMgr's commands. It keeps accounts, Facebook bindings, orders and its Google public
 * key in memory; it sells the product ids it is started with, and a product's key is its id.
 * Each reply is {"status": "ok" or the reason of a refusal, ...}.
 */
public class GameServer
{
	private static class Account
	{
		String Id;
		String Key = UUID.randomUUID().toString();
		String Password = null;
	}

	private static class Order
	{
		String PlayerId;
		String ProductId;
		String ServerId;
		String CharId;
		boolean Open = true;
	}

	private final HttpServer _server;
	private final String _googlePublicKey;
	private final List<String> _products;
	private final Map<String, Account> _accounts = new HashMap<String, Account>();
	private final Map<String, String> _tokens = new HashMap<String, String>();
	private final Map<String, String> _facebook = new HashMap<String, String>();
	private final Map<String, Order> _orders = new HashMap<String, Order>();
	private int _nextPlayerId = 10000001;
	// What UjLog sent to the server
	public final List<String> Logs = Collections.synchronizedList(new ArrayList<String>());

	public GameServer(String googlePublicKey, String... products) throws IOException
	{
		_googlePublicKey = googlePublicKey;
		_products = Arrays.asList(products);
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				JSONObject reply;
				try
				{
					reply = Answer(new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()));
				}
				catch(Exception e)
				{
					reply = Status("BadRequest");
				}
				byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		_server.start();
	}

	public String Address()
	{
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + _server.getAddress().getPort() + "/";
	}

	public void Stop()
	{
		_server.stop(0);
	}

	private synchronized JSONObject Answer(JSONObject request) throws Exception
	{
		JSONArray args = request.getJSONArray("args");
		String player = _tokens.get(request.optString("token"));
		int cmd = request.getInt("cmd");
		if(player == null && (cmd == 4 || cmd == 5 || cmd == 10 || cmd == 17 || cmd == 11))
			return Status("NotLogin");
		Account account;
		switch(cmd)
		{
			case 1: // one-click: a new quick account, or the stored one by its key
				if(args.getString(0).isEmpty())
					return Login(NewAccount());
				account = _accounts.get(args.getString(0));
				if(account == null || !account.Key.equals(args.getString(1)))
					return Status("AccountNotFound");
				return Login(account);
			case 2: // player id and password
				account = _accounts.get(args.getString(0));
				if(account == null)
					return Status("AccountNotFound");
				if(account.Password == null || !account.Password.equals(args.getString(1)))
					return Status("WrongPassword");
				return Login(account);
			case 3: // Facebook: an unknown Facebook id gets a new account
				String holder = _facebook.get(args.getString(0));
				account = holder == null ? NewAccount() : _accounts.get(holder);
				_facebook.put(args.getString(0), account.Id);
				return Login(account);
			case 4: // bind Facebook to the logged-in player
				holder = _facebook.get(args.getString(0));
				if(holder != null && !holder.equals(player))
					return Status("FacebookBoundToOther");
				_facebook.put(args.getString(0), player);
				return Status("ok");
			case 5:
				_accounts.get(player).Password = args.getString(0);
				return Status("ok");
			case 6:
				Logs.add(args.getString(0));
				return Status("ok");
			case 10: // order; 17 also names server and character
			case 17:
				if(!_products.contains(args.getString(0)))
					return Status("ProductNotFound");
				Order order = new Order();
				order.PlayerId = player;
				order.ProductId = args.getString(0);
				order.ServerId = args.optString(1, null);
				order.CharId = args.optString(2, null);
				String payload = "order-" + UUID.randomUUID();
				_orders.put(payload, order);
				return Status("ok").put("productId", order.ProductId).put("payload", payload);
			case 11: // verify: signature, purchase JSON
				if(!Verify(args.getString(1), args.getString(0)))
					return Status("SignatureError");
				JSONObject purchase = new JSONObject(args.getString(1));
				order = _orders.get(purchase.optString("developerPayload"));
				if(order == null || !order.Open || !order.PlayerId.equals(player) || !order.ProductId.equals(purchase.optString("productId")))
					return Status("OrderNotFound");
				order.Open = false;
				return Status("ok");
			case 12:
			case 18:
				return Status("ok").put("products", new JSONArray(_products));
			case 13:
				return Status(_googlePublicKey.equals(args.getString(0)) ? "ok" : "KeyNotMatch");
		}
		return Status("UnknownCmd");
	}

	private Account NewAccount()
	{
		Account account = new Account();
		account.Id = String.valueOf(_nextPlayerId++);
		_accounts.put(account.Id, account);
		return account;
	}

	private JSONObject Login(Account account) throws JSONException
	{
		String token = UUID.randomUUID().toString();
		_tokens.put(token, account.Id);
		return Status("ok").put("playerId", account.Id).put("key", account.Key).put("token", token);
	}

	private JSONObject Status(String status)
	{
		JSONObject reply = new JSONObject();
		try
		{
			reply.put("status", status);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return reply;
	}

	private boolean Verify(String json, String signature)
	{
		try
		{
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(_googlePublicKey))));
			verifier.update(json.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.getDecoder().decode(signature));
		}
		catch(Exception e)
		{
			return false;
		}
	}
}
