// Stand-in for the game's servers, which can't be had here: recharge orders and their payment.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The orders ChargeActivity posts to the recharge notify address before it hands the order to the
 * billing SDK: accepted ({"ErrorCode":1}) for a known player on this server with a fresh
 * 32-character serial and kept unpaid; anything else gets {"ErrorCode":0}. The billing stand-in
 * answers "not paid"; only a test switches it to paid, and then StandInServer.orderPaid credits
 * the order's gold (GoldExchange's first scheme, the one the client orders, times GoodsCount).
 */
final class Recharge {

	static final class Order {
		final String serial;
		final int playerId;
		final int count;
		boolean paid;

		Order(String serial, int playerId, int count) {
			this.serial = serial;
			this.playerId = playerId;
			this.count = count;
		}
	}

	private final Map<String, Order> orders = new LinkedHashMap<>();

	/** The notify endpoint's answer to one posted form. */
	synchronized String order(WorldState state, String form) {
		Map<String, String> f = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String serial = f.getOrDefault("CooOrderSerial", "");
		int player = parse(f.get("gmPlayer")), server = parse(f.get("gmServerID")), count = parse(f.get("GoodsCount"));
		boolean ok = serial.matches("[0-9a-fA-F]{32}") && !orders.containsKey(serial) && server == StandInServer.SERVER_ID
				&& player > 0 && state.actor(player) != null && count > 0;
		if (ok)
			orders.put(serial, new Order(serial, player, count));
		Log.info("recharge order " + serial + " player " + player + " server " + server + ": "
				+ (ok ? "recorded, not paid" : "refused"));
		return "{\"ErrorCode\":" + (ok ? 1 : 0) + "}";
	}

	/** Marks an unpaid order paid; null if there is none of that serial. */
	synchronized Order pay(String serial) {
		Order o = orders.get(serial);
		if (o == null || o.paid)
			return null;
		o.paid = true;
		return o;
	}

	/** "serial player paid|unpaid" for each order, oldest first. */
	synchronized List<String> list() {
		List<String> out = new ArrayList<>();
		for (Order o : orders.values())
			out.add(o.serial + " " + o.playerId + " " + (o.paid ? "paid" : "unpaid"));
		return out;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
