// Stand-in for the game's DataComponents: the four components the mod reads and writes on stacks.
package net.minecraft.core.component;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ResolvableProfile;

public final class DataComponents {
	public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data",
			data -> data.copyTag(), tag -> CustomData.of((CompoundTag) tag));
	public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name", name -> {
		// Names keep their text, colour and italic flag, which is all the mod sets.
		CompoundTag tag = new CompoundTag();
		tag.putString("text", name.getString());
		// The colour is saved under its constant name, such as RED, where the game writes the
		// lowercase form, such as red.
		if (name.getStyle().color() != null)
			tag.putString("color", name.getStyle().color().name());
		if (name.getStyle().italic() != null)
			tag.putBoolean("italic", name.getStyle().italic());
		return tag;
	}, tag -> {
		CompoundTag name = (CompoundTag) tag;
		Style style = Style.EMPTY.withColor(name.contains("color") ? ChatFormatting.valueOf(name.getString("color")) : null)
				.withItalic(name.contains("italic") ? name.getBoolean("italic") : null);
		return Component.literal(name.getString("text")).withStyle(s -> style);
	});
	public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = new DataComponentType<>("minecraft:custom_model_data",
			data -> IntTag.valueOf(data.value()), tag -> new CustomModelData(((NumericTag) tag).getAsInt()));
	/**
	 * Unlike the game, profile properties are never saved, and loading always gives an empty
	 * property map.
	 */
	public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>("minecraft:profile", profile -> {
		CompoundTag tag = new CompoundTag();
		profile.name().ifPresent(name -> tag.putString("name", name));
		profile.id().ifPresent(id -> tag.putUUID("id", id));
		return tag;
	}, tag -> {
		CompoundTag profile = (CompoundTag) tag;
		Optional<UUID> id = profile.hasUUID("id") ? Optional.of(profile.getUUID("id")) : Optional.empty();
		return new ResolvableProfile(profile.contains("name") ? Optional.of(profile.getString("name")) : Optional.empty(), id, new PropertyMap());
	});
	public static final List<DataComponentType<?>> ALL = List.of(CUSTOM_DATA, CUSTOM_NAME, CUSTOM_MODEL_DATA, PROFILE);

	private DataComponents() {
	}
}
