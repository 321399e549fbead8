// Stand-in for the game's ResolvableProfile: the owner a player head shows.
package net.minecraft.world.item.component;

import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

public record ResolvableProfile(Optional<String> name, Optional<UUID> id, PropertyMap properties) {
}
