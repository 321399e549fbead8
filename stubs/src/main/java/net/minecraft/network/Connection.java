// Stand-in for the game's Connection between one server player and, when someone plays them at the
// keyboard, the client. Packets are encoded when sent and decoded and handled, in order, when the host
// runs the pending ones; a player with no client attached receives nothing.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Queue;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class Connection {
	private static final Queue<Runnable> PENDING = new ArrayDeque<>();
	private final ServerPlayer player;
	private Player client;
	private boolean connected = true;

	public Connection(ServerPlayer player) {
		this.player = player;
	}

	public ServerPlayer getPlayer() {
		return player;
	}

	public Player getClient() {
		return client;
	}

	public void attachClient(Player client) {
		this.client = client;
	}

	public void disconnect(Component reason) {
		if (connected)
			System.out.println("[" + player.getGameProfile().getName() + "] disconnected: " + reason.getString());
		connected = false;
	}

	/** Encodes the payload now with its registered codec; it is decoded and handled on the other side later. */
	public <T extends CustomPacketPayload> void send(T payload, PacketFlow flow) {
		@SuppressWarnings("unchecked")
		PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registration(payload.type());
		if (registration == null)
			throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
		registration.codec().encode(buffer, payload);
		IPayloadContext context = new IPayloadContext() {
			@Override
			public Connection connection() {
				return Connection.this;
			}

			@Override
			public PacketFlow flow() {
				return flow;
			}

			@Override
			public Player player() {
				return flow == PacketFlow.SERVERBOUND ? player : client;
			}
		};
		deliver(flow, () -> registration.handler().handle(registration.codec().decode(buffer), context));
	}

	/** Game packets of the host itself (menus, abilities, wallet) travel the same queue as work to run there. */
	public void deliver(PacketFlow flow, Runnable handling) {
		if (connected && (flow == PacketFlow.SERVERBOUND || client != null)) {
			PENDING.add(() -> {
				if (connected && (flow == PacketFlow.SERVERBOUND || client != null)) {
					handling.run();
					// The client's copy of the inventory follows every change the server makes.
					if (client != null)
						client.getInventory().replaceWith(player.getInventory());
				}
			});
		}
	}

	/** Runs every pending packet, including those the handled ones send; false when there was none. */
	public static boolean runPending() {
		boolean any = !PENDING.isEmpty();
		while (!PENDING.isEmpty())
			PENDING.poll().run();
		return any;
	}
}
