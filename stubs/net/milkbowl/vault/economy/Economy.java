// Stand-in for Vault's Economy service: balances kept by player name.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	/**
	 * Always "Dollars" here; in Vault the economy plug-in supplies the name.
	 */
	public String currencyNamePlural() { return "Dollars"; }
	public double getBalance(String name) { return balances.getOrDefault(name, 0.0); }
	public EconomyResponse depositPlayer(String name, double amount) {
		if(amount < 0) {
			return new EconomyResponse("Cannot deposit negative funds");
		}
		balances.merge(name, amount, Double::sum);
		return new EconomyResponse(null);
	}
}
