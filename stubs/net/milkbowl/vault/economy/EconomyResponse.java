// Stand-in for Vault's EconomyResponse: a transaction succeeded unless it has an error message.
package net.milkbowl.vault.economy;

public class EconomyResponse {
	public final String errorMessage;

	public EconomyResponse(String errorMessage) { this.errorMessage = errorMessage; }
	/**
	 * Success here means no error message; Vault checks the response type.
	 */
	public boolean transactionSuccess() { return errorMessage == null; }
}
