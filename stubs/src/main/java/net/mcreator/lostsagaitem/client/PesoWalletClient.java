// Stand-in for the Lost Saga peso mod's client copy of the wallet balance.
package net.mcreator.lostsagaitem.client;

public final class PesoWalletClient {
	public static int clientPeso = 0;

	private PesoWalletClient() {
	}
}
