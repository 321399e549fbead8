// Stand-in for FML's mod loading: finds each mod through META-INF/neoforge.mods.toml and its @Mod class
// (mods asked for by id are found by their @Mod class alone), constructs it with its own mod bus,
// registers the static @SubscribeEvent methods of its @EventBusSubscriber classes, and fires the
// registration and setup events in the game's order.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
	/** A modId line of a [[mods]] table (the dependency tables name other mods). */
	private static final Pattern MOD_ID = Pattern.compile("(?m)^\\[\\[mods]]\\s*(?:^(?!\\[).*\\R)*?^\\s*modId\\s*=\\s*\"([^\"]+)\"");

	private ModLoader() {
	}

	/** Loads every mod that has a mods.toml on the classpath, then the optional ones named by id. */
	public static void load(List<String> optionalMods) {
		Map<String, Class<?>> modClasses = new LinkedHashMap<>();
		Map<String, List<Class<?>>> subscribers = new LinkedHashMap<>();
		List<String> toLoad = new ArrayList<>();
		try {
			for (URL toml : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
				Path root = Path.of(toml.toURI()).getParent().getParent();
				Matcher ids = MOD_ID.matcher(Files.readString(Path.of(toml.toURI()), StandardCharsets.UTF_8));
				String fileMod = null;
				while (ids.find()) {
					fileMod = fileMod == null ? ids.group(1) : fileMod;
					toLoad.add(ids.group(1));
				}
				scan(root, fileMod, modClasses, subscribers);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		for (String id : optionalMods) {
			if (!modClasses.containsKey(id))
				throw new IllegalArgumentException("No mod with id " + id + " is on the classpath");
			if (!toLoad.contains(id))
				toLoad.add(id);
		}

		Map<String, IEventBus> modBuses = new LinkedHashMap<>();
		for (String id : toLoad) {
			Class<?> modClass = modClasses.get(id);
			if (modClass == null)
				throw new IllegalStateException("Mod " + id + " has no @Mod class");
			IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
			modBuses.put(id, modBus);
			ModList.get().add(id);
			for (Class<?> subscriber : subscribers.getOrDefault(id, List.of()))
				registerSubscriber(subscriber, modBus);
			construct(modClass, modBus);
		}
		for (Registry<?> registry : BuiltInRegistries.REGISTRIES)
			fire(modBuses, () -> new RegisterEvent(registry));
		fire(modBuses, FMLCommonSetupEvent::new);
		fire(modBuses, RegisterPayloadHandlersEvent::new);
		fire(modBuses, RegisterMenuScreensEvent::new);
		// The host builds each creative tab's display items once its items exist.
		for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet())
			BuiltInRegistries.CREATIVE_MODE_TAB.get(id).buildContents(new CreativeModeTab.ItemDisplayParameters(false, RegistryAccess.BUILT_IN));
	}

	private static void fire(Map<String, IEventBus> modBuses, Supplier<? extends Event> event) {
		for (IEventBus bus : modBuses.values())
			bus.post(event.get());
	}

	/** Reads every class under the root without initialising it, keeping @Mod and subscriber classes. */
	private static void scan(Path root, String fileMod, Map<String, Class<?>> modClasses, Map<String, List<Class<?>>> subscribers) throws IOException {
		List<Path> classFiles;
		try (Stream<Path> files = Files.walk(root)) {
			classFiles = files.filter(file -> file.toString().endsWith(".class")).sorted().toList();
		}
		for (Path file : classFiles) {
			String name = root.relativize(file).toString().replace('\\', '.').replace('/', '.');
			Class<?> type;
			try {
				type = Class.forName(name.substring(0, name.length() - ".class".length()), false, ModLoader.class.getClassLoader());
			} catch (ClassNotFoundException | LinkageError e) {
				continue;
			}
			Mod mod = type.getAnnotation(Mod.class);
			if (mod != null)
				modClasses.put(mod.value(), type);
			EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
			if (subscriber != null)
				subscribers.computeIfAbsent(subscriber.modid().isEmpty() ? fileMod : subscriber.modid(), k -> new ArrayList<>()).add(type);
		}
	}

	private static void registerSubscriber(Class<?> type, IEventBus modBus) {
		EventBusSubscriber.Bus bus = type.getAnnotation(EventBusSubscriber.class).bus();
		for (Method method : type.getDeclaredMethods()) {
			SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
			// Instance methods marked @SubscribeEvent are skipped silently here, while the game's
			// event bus rejects them with an error when a class is registered.
			if (subscribe == null || !Modifier.isStatic(method.getModifiers()))
				continue;
			@SuppressWarnings("unchecked")
			Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
			boolean onModBus = bus == EventBusSubscriber.Bus.MOD || bus == EventBusSubscriber.Bus.AUTOMATIC && IModBusEvent.class.isAssignableFrom(eventType);
			method.setAccessible(true);
			(onModBus ? modBus : NeoForge.EVENT_BUS).addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> invoke(method, null, event));
		}
	}

	/**
	 * Only a public constructor that takes just the mod bus, or one with no arguments, is accepted
	 * here, while FML also allows a ModContainer and a Dist among the constructor arguments.
	 */
	private static void construct(Class<?> modClass, IEventBus modBus) {
		try {
			for (Constructor<?> constructor : modClass.getConstructors()) {
				if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == IEventBus.class) {
					constructor.newInstance(modBus);
					return;
				}
			}
			modClass.getConstructor().newInstance();
		} catch (InvocationTargetException e) {
			throw rethrow(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot construct mod class " + modClass.getName(), e);
		}
	}

	private static void invoke(Method method, Object target, Object argument) {
		try {
			method.invoke(target, argument);
		} catch (InvocationTargetException e) {
			throw rethrow(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static RuntimeException rethrow(Throwable cause) {
		if (cause instanceof RuntimeException runtime)
			return runtime;
		if (cause instanceof Error error)
			throw error;
		return new IllegalStateException(cause);
	}
}
