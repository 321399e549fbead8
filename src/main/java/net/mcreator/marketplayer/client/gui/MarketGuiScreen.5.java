package net.mcreator.marketplayer.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.mcreator.marketplayer.init.MarketplayerModScreens;
import net.mcreator.marketplayer.world.inventory.MarketGuiMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Container screen for MarketGuiMenu. The helpers below group, rank and label registry items by
 * substrings of their ids and of the tab id.
 */
public class MarketGuiScreen extends AbstractContainerScreen<MarketGuiMenu> implements MarketplayerModScreens.ScreenAccessor {
    private final int x;

    private final int y;

    /**
     * Guesses a tab's contents from item id paths alone. Every flag below is computed for every
     * item and the flags overlap, so the tab keyword alone decides which flag counts. A null tab
     * gives an empty list.
     */
    private List<ResourceLocation> fallbackCreativeTabItems(ResourceLocation tabId) {
        List<ResourceLocation> result = new ArrayList<>();

        if (tabId == null)
            return result;

        // Lowercased with Locale.ROOT so keyword matching does not change with the user's locale.
        String tab = tabId.getPath().toLowerCase(Locale.ROOT);

        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            Item item = BuiltInRegistries.ITEM.get(id);
            ItemStack stack = item.getDefaultInstance();

            // Air and items whose default stack is empty are never offered.
            if (stack.isEmpty() || item == Items.AIR)
                continue;

            if (isAdminUtilityItem(id))
                continue;

            String path = id.getPath().toLowerCase(Locale.ROOT);
            boolean block = item instanceof BlockItem;

            boolean spawnEgg = path.endsWith("spawn_egg");
            boolean combat = path.contains("sword") || path.contains("bow") || path.contains("crossbow")
                    || path.contains("trident") || path.contains("shield") || path.contains("helmet")
                    || path.contains("chestplate") || path.contains("leggings") || path.contains("boots")
                    || path.contains("armor") || path.contains("arrow") || path.contains("mace");

            boolean tool = path.contains("pickaxe") || path.contains("axe") || path.contains("shovel")
                    || path.contains("hoe") || path.contains("fishing_rod") || path.contains("shears")
                    || path.contains("flint_and_steel") || path.contains("bucket") || path.contains("compass")
                    || path.contains("clock") || path.contains("brush") || path.contains("lead")
                    || path.contains("name_tag") || path.contains("saddle") || path.contains("elytra")
                    || path.contains("minecart") || path.contains("boat");

            boolean food = path.contains("apple") || path.contains("bread") || path.contains("beef")
                    || path.contains("porkchop") || path.contains("chicken") || path.contains("mutton")
                    || path.contains("cod") || path.contains("salmon") || path.contains("rabbit")
                    || path.contains("stew") || path.contains("soup") || path.contains("carrot")
                    || path.contains("potato") || path.contains("beetroot") || path.contains("melon")
                    || path.contains("pie") || path.contains("cake") || path.contains("cookie")
                    || path.contains("berries") || path.contains("honey_bottle") || path.contains("milk_bucket")
                    || path.contains("dried_kelp") || path.contains("pumpkin_pie");

            boolean redstone = path.contains("redstone") || path.contains("piston") || path.contains("repeater")
                    || path.contains("comparator") || path.contains("observer") || path.contains("dispenser")
                    || path.contains("dropper") || path.contains("hopper") || path.contains("lever")
                    || path.contains("button") || path.contains("pressure_plate") || path.contains("rail")
                    || path.contains("lamp") || path.contains("sensor") || path.contains("target")
                    || path.contains("tripwire") || path.contains("note_block") || path.contains("daylight_detector");

            boolean colored = path.contains("wool") || path.contains("carpet") || path.contains("concrete")
                    || path.contains("terracotta") || path.contains("stained_glass") || path.contains("glazed_terracotta")
                    || path.contains("banner") || path.contains("candle") || path.contains("bed")
                    || path.contains("shulker_box");

            boolean natural = path.contains("log") || path.contains("wood") || path.contains("leaves")
                    || path.contains("sapling") || path.contains("dirt") || path.contains("grass")
                    || path.contains("sand") || path.contains("gravel") || path.contains("stone")
                    || path.contains("ore") || path.contains("flower") || path.contains("mushroom")
                    || path.contains("coral") || path.contains("kelp") || path.contains("vine")
                    || path.contains("roots") || path.contains("nylium") || path.contains("netherrack")
                    || path.contains("end_stone") || path.contains("ice") || path.contains("snow")
                    || path.contains("mud") || path.contains("clay") || path.contains("moss")
                    || path.contains("cactus") || path.contains("bamboo") || path.contains("pumpkin")
                    || path.contains("melon");

            boolean functional = path.contains("crafting_table") || path.contains("furnace") || path.contains("chest")
                    || path.contains("barrel") || path.contains("anvil") || path.contains("enchanting_table")
                    || path.contains("beacon") || path.contains("brewing_stand") || path.contains("cauldron")
                    || path.contains("grindstone") || path.contains("smithing_table") || path.contains("stonecutter")
                    || path.contains("loom") || path.contains("cartography_table") || path.contains("fletching_table")
                    || path.contains("lectern") || path.contains("bookshelf") || path.contains("ladder")
                    || path.contains("scaffolding") || path.contains("torch") || path.contains("lantern")
                    || path.contains("campfire") || path.contains("bell") || path.contains("bed")
                    || path.contains("door") || path.contains("trapdoor") || path.contains("fence")
                    || path.contains("gate") || path.contains("sign") || path.contains("banner")
                    || path.contains("painting") || path.contains("item_frame") || path.contains("flower_pot")
                    || path.contains("jukebox") || path.contains("note_block");

            boolean match;

            // The first keyword found in the tab path wins, in the same order creativeTabOrder
            // uses. Building takes only block items that no colored, natural, functional or
            // redstone word claims. An unrecognised tab falls back to the same rule as
            // ingredients.
            if (tab.contains("building"))
                match = block && !colored && !natural && !functional && !redstone;
            else if (tab.contains("colored"))
                match = colored;
            else if (tab.contains("natural"))
                match = natural && block;
            else if (tab.contains("functional"))
                match = functional;
            else if (tab.contains("redstone"))
                match = redstone;
            else if (tab.contains("tool") || tab.contains("util"))
                match = tool && !combat;
            else if (tab.contains("combat"))
                match = combat;
            else if (tab.contains("food") || tab.contains("drink"))
                match = food;
            else if (tab.contains("ingredient"))
                match = !block && !spawnEgg && !combat && !tool && !food;
            else if (tab.contains("spawn"))
                match = spawnEgg;
            else
                match = !block && !spawnEgg && !combat && !tool && !food;

            if (match && !result.contains(id))
                result.add(id);
        }

        return result;
    }

    /**
     * Drops repeats and keeps the first occurrence, so input order survives.
     */
    private List<ResourceLocation> uniqueResourceLocations(List<ResourceLocation> input) {
        List<ResourceLocation> result = new ArrayList<>();
        Set<ResourceLocation> seen = new LinkedHashSet<>();

        for (ResourceLocation id : input) {
            if (seen.add(id))
                result.add(id);
        }

        return result;
    }

    /**
     * Duplicates are removed before sorting. A null tab returns the deduplicated list in input
     * order, unsorted.
     */
    private List<ResourceLocation> sortCreativeItemsForTab(ResourceLocation tabId, List<ResourceLocation> items) {
        List<ResourceLocation> result = new ArrayList<>(uniqueResourceLocations(items));

        if (tabId == null)
            return result;

        String tab = tabId.getPath().toLowerCase(Locale.ROOT);

        // Ranks decide first. Equal ranks fall back to a case-insensitive name comparison, which
        // keeps the order stable across calls.
        result.sort((a, b) -> {
            int ra = creativeItemOrder(tab, a);
            int rb = creativeItemOrder(tab, b);

            if (ra != rb)
                return Integer.compare(ra, rb);

            return cleanItemPath(a.getPath()).compareToIgnoreCase(cleanItemPath(b.getPath()));
        });

        return result;
    }

    /**
     * Ranks come from the tab keyword. Listed tabs use list positions, grouped tabs use steps of
     * 100, and colored tabs use family and colour. Unlisted items sink below listed ones.
     */
    private int creativeItemOrder(String tab, ResourceLocation id) {
        String p = id == null ? "" : id.getPath().toLowerCase(Locale.ROOT);

        if (tab.contains("tool") || tab.contains("util")) {
            return listedOrder(p, new String[]{
                    "wooden_shovel", "wooden_pickaxe", "wooden_axe", "wooden_hoe",
                    "stone_shovel", "stone_pickaxe", "stone_axe", "stone_hoe",
                    "iron_shovel", "iron_pickaxe", "iron_axe", "iron_hoe",
                    "golden_shovel", "golden_pickaxe", "golden_axe", "golden_hoe",
                    "diamond_shovel", "diamond_pickaxe", "diamond_axe", "diamond_hoe",
                    "netherite_shovel", "netherite_pickaxe", "netherite_axe", "netherite_hoe",
                    "bucket", "water_bucket", "lava_bucket", "powder_snow_bucket", "milk_bucket",
                    "cod_bucket", "salmon_bucket", "tropical_fish_bucket", "pufferfish_bucket",
                    "axolotl_bucket", "tadpole_bucket", "flint_and_steel", "fire_charge",
                    "bone_meal", "shears", "brush", "fishing_rod", "carrot_on_a_stick",
                    "warped_fungus_on_a_stick", "lead", "name_tag", "saddle",
                    "compass", "recovery_compass", "clock", "spyglass", "map", "filled_map",
                    "ender_pearl", "ender_eye"
            });
        }

        if (tab.contains("combat")) {
            return listedOrder(p, new String[]{
                    "wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword", "netherite_sword", "mace",
                    "wooden_axe", "stone_axe", "iron_axe", "golden_axe", "diamond_axe", "netherite_axe",
                    "trident", "shield",
                    "leather_helmet", "leather_chestplate", "leather_leggings", "leather_boots",
                    "chainmail_helmet", "chainmail_chestplate", "chainmail_leggings", "chainmail_boots",
                    "iron_helmet", "iron_chestplate", "iron_leggings", "iron_boots",
                    "golden_helmet", "golden_chestplate", "golden_leggings", "golden_boots",
                    "diamond_helmet", "diamond_chestplate", "diamond_leggings", "diamond_boots",
                    "netherite_helmet", "netherite_chestplate", "netherite_leggings", "netherite_boots",
                    "turtle_helmet", "elytra", "bow", "crossbow", "arrow", "spectral_arrow", "tipped_arrow"
            });
        }

        if (tab.contains("food") || tab.contains("drink")) {
            return listedOrder(p, new String[]{
                    "apple", "golden_apple", "enchanted_golden_apple", "melon_slice", "sweet_berries", "glow_berries",
                    "chorus_fruit", "carrot", "golden_carrot", "potato", "baked_potato", "poisonous_potato",
                    "beetroot", "dried_kelp", "beef", "cooked_beef", "porkchop", "cooked_porkchop", "mutton",
                    "cooked_mutton", "chicken", "cooked_chicken", "rabbit", "cooked_rabbit", "cod", "cooked_cod",
                    "salmon", "cooked_salmon", "tropical_fish", "pufferfish", "bread", "cookie", "cake",
                    "pumpkin_pie", "beetroot_soup", "mushroom_stew", "rabbit_stew", "suspicious_stew",
                    "honey_bottle", "milk_bucket"
            });
        }

        if (tab.contains("redstone")) {
            return groupOrder(p, new String[]{
                    "redstone", "torch", "repeater", "comparator", "lever", "button", "pressure_plate",
                    "piston", "observer", "dispenser", "dropper", "hopper", "rail", "minecart",
                    "target", "daylight", "sculk", "lamp", "door", "trapdoor"
            });
        }

        if (tab.contains("colored"))
            return colorOrder(p);

        // Spawn eggs get a rank derived from a hash of the name: deterministic, but not
        // alphabetical. Items that are not eggs get 9000.
        if (tab.contains("spawn"))
            return p.endsWith("spawn_egg") ? cleanItemPath(p).hashCode() & 0x3FFF : 9000;

        if (tab.contains("building") || tab.contains("natural") || tab.contains("functional") || tab.contains("ingredient")) {
            return groupOrder(p, new String[]{
                    "stone", "granite", "diorite", "andesite", "deepslate", "tuff", "calcite", "dripstone",
                    "grass", "dirt", "mud", "sand", "gravel", "clay", "snow", "ice",
                    "oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "bamboo", "crimson", "warped",
                    "copper", "iron", "gold", "diamond", "emerald", "netherite", "coal", "lapis", "redstone", "quartz", "amethyst"
            });
        }

        // Every item in an unrecognised tab gets the same rank, so only names order them.
        return 5000;
    }

    /**
     * Exact path match only. "iron_axe" in the tool list returns 10.
     */
    private int listedOrder(String path, String[] order) {
        for (int i = 0; i < order.length; i++) {
            if (path.equals(order[i]))
                return i;
        }

        // Masking with 0x3FFF keeps the hash between 0 and 16383, so unlisted items rank 10000 to
        // 26383, always after every list index.
        return 10000 + (cleanItemPath(path).hashCode() & 0x3FFF);
    }

    /**
     * The first group contained in the path wins, so list order matters. With the redstone list,
     * "redstone_torch" hits "redstone" and gets 0 before "torch" (100) is tried. With the building
     * list, "polished_granite" gets 100. No match gives 9000.
     */
    private int groupOrder(String path, String[] groups) {
        for (int i = 0; i < groups.length; i++) {
            if (path.contains(groups[i]))
                return i * 100;
        }

        return 9000;
    }

    /**
     * Rank is family * 100 + colour. "red_wool" gives 0 * 100 + 5 = 5, and "light_blue_carpet"
     * gives 111. A part that is not found counts as 99.
     */
    private int colorOrder(String path) {
        String[] colors = {
                "white", "light_gray", "gray", "black",
                "brown", "red", "orange", "yellow",
                "lime", "green", "cyan", "light_blue",
                "blue", "purple", "magenta", "pink"
        };

        String[] families = {
                "wool", "carpet", "terracotta", "concrete", "concrete_powder", "stained_glass",
                "stained_glass_pane", "glazed_terracotta", "shulker_box", "bed", "candle", "banner"
        };

        int family = 99;

        // The first family whose name appears in the path wins. A longer family name listed after
        // a shorter one it contains ranks with the shorter one.
        for (int i = 0; i < families.length; i++) {
            if (path.contains(families[i])) {
                family = i;
                break;
            }
        }

        int color = 99;

        // "light_gray" and "light_blue" must stay ahead of "gray" and "blue". Otherwise
        // "light_gray_wool" would match "_gray_".
        for (int i = 0; i < colors.length; i++) {
            if (path.startsWith(colors[i] + "_") || path.contains("_" + colors[i] + "_")) {
                color = i;
                break;
            }
        }

        return family * 100 + color;
    }

    /**
     * Orders tabs by rank, then by namespace, then by path, both ignoring case.
     */
    private int compareCreativeTabs(ResourceLocation a, ResourceLocation b) {
        int pa = creativeTabOrder(a);
        int pb = creativeTabOrder(b);

        if (pa != pb)
            return Integer.compare(pa, pb);

        int ns = a.getNamespace().compareToIgnoreCase(b.getNamespace());

        if (ns != 0)
            return ns;

        return a.getPath().compareToIgnoreCase(b.getPath());
    }

    /**
     * Known vanilla tabs rank 0 to 9. Other vanilla tabs rank 1000, tabs from any other namespace
     * 2000, and null 9999.
     */
    private int creativeTabOrder(ResourceLocation id) {
        if (id == null)
            return 9999;

        if (!"minecraft".equals(id.getNamespace()))
            return 2000;

        String p = id.getPath().toLowerCase(Locale.ROOT);

        if (p.contains("building"))
            return 0;

        if (p.contains("colored"))
            return 1;

        if (p.contains("natural"))
            return 2;

        if (p.contains("functional"))
            return 3;

        if (p.contains("redstone"))
            return 4;

        if (p.contains("tool") || p.contains("util"))
            return 5;

        if (p.contains("combat"))
            return 6;

        if (p.contains("food") || p.contains("drink"))
            return 7;

        if (p.contains("ingredient"))
            return 8;

        if (p.contains("spawn"))
            return 9;

        return 1000;
    }

    /**
     * Vanilla items come first, then category, then name. The full id breaks the last ties. The
     * subtractions cannot overflow because both priorities are small.
     */
    private int comparePickerItems(ResourceLocation a, ResourceLocation b) {
        int ns = namespacePriority(a.getNamespace()) - namespacePriority(b.getNamespace());

        if (ns != 0)
            return ns;

        int ca = categoryPriority(a);
        int cb = categoryPriority(b);

        if (ca != cb)
            return ca - cb;

        int named = cleanItemPath(a.getPath()).compareToIgnoreCase(cleanItemPath(b.getPath()));

        if (named != 0)
            return named;

        return a.toString().compareToIgnoreCase(b.toString());
    }

    private int namespacePriority(String namespace) {
        return "minecraft".equals(namespace) ? 0 : 1;
    }

    /**
     * Uses the vanilla label guess for every item, including items from other namespaces.
     */
    private int categoryPriority(ResourceLocation id) {
        Item item = BuiltInRegistries.ITEM.get(id);
        String tab = vanillaTab(id, item);

        if ("Blocks".equals(tab))
            return 0;

        if ("Items".equals(tab))
            return 1;

        if ("Combat".equals(tab))
            return 2;

        if ("Tools".equals(tab))
            return 3;

        if ("Food".equals(tab))
            return 4;

        return 5;
    }

    /**
     * "All" matches everything. An item from another namespace appears only under a tab named
     * exactly after that namespace. Vanilla items match by the label from vanillaTab.
     */
    private boolean matchesPickerTab(String tab, ResourceLocation id, Item item) {
        if ("All".equals(tab))
            return true;

        if (!"minecraft".equals(id.getNamespace()))
            return tab.equals(id.getNamespace());

        return tab.equals(vanillaTab(id, item));
    }

    /**
     * Word groups are tried in the order Combat, Food, Tools, and the first hit wins. "Blocks"
     * applies only when no word matched, so a block item whose path contains "cake" is labelled
     * Food.
     */
    private String vanillaTab(ResourceLocation id, Item item) {
        String p = id.getPath();

        if (
                p.contains("sword")
                        || p.contains("bow")
                        || p.contains("trident")
                        || p.contains("shield")
                        || p.contains("helmet")
                        || p.contains("chestplate")
                        || p.contains("leggings")
                        || p.contains("boots")
                        || p.contains("armor")
                        || p.contains("arrow")
        )
            return "Combat";

        if (
                p.contains("apple")
                        || p.contains("bread")
                        || p.contains("beef")
                        || p.contains("porkchop")
                        || p.contains("chicken")
                        || p.contains("mutton")
                        || p.contains("cod")
                        || p.contains("salmon")
                        || p.contains("rabbit")
                        || p.contains("stew")
                        || p.contains("soup")
                        || p.contains("carrot")
                        || p.contains("potato")
                        || p.contains("beetroot")
                        || p.contains("melon")
                        || p.contains("pie")
                        || p.contains("cake")
                        || p.contains("cookie")
                        || p.contains("berries")
                        || p.contains("honey_bottle")
        )
            return "Food";

        if (
                p.contains("pickaxe")
                        || p.contains("axe")
                        || p.contains("shovel")
                        || p.contains("hoe")
                        || p.contains("rod")
                        || p.contains("shears")
                        || p.contains("flint_and_steel")
                        || p.contains("bucket")
                        || p.contains("compass")
                        || p.contains("clock")
                        || p.contains("brush")
        )
            return "Tools";

        if (item instanceof BlockItem)
            return "Blocks";

        return "Items";
    }

    /**
     * The result is at most 9 characters. "minecraft" stays as it is, and "functional" becomes
     * "function.". Null or blank gives "?".
     */
    private String shortTabName(String tab) {
        if (tab == null || tab.isBlank())
            return "?";

        if (tab.length() <= 9)
            return tab;

        return tab.substring(0, 8) + ".";
    }

    /**
     * Draws only while the box has focus. At most 6 suggestions are requested.
     */
    private void renderSuggestions(GuiGraphics g, EditBox box, int mouseX, int mouseY) {
        if (box == null || !box.isFocused())
            return;

        List<ItemSuggestion> matches = findItemSuggestions(box.getValue(), 6);
        int x = box.getX();
        // The first row sits 20 px below the top of the box. Rows are 12 px apart with an 11 px
        // fill, which leaves a 1 px gap between them.
        int y = box.getY() + 20;

        for (int i = 0; i < matches.size(); i++) {
            int yy = y + i * 12;
            String label = matches.get(i).label();

            g.fill(x, yy, x + box.getWidth(), yy + 11, 0xF02F2F2F);
            // Labels are clipped to the box width minus 4 so the 2 px inset on each side keeps
            // text inside the fill.
            g.drawString(font, font.plainSubstrByWidth(label, box.getWidth() - 4), x + 2, yy + 2, 0xFFFFFF, false);
        }
    }

    /**
     * The label is the only part drawn. The id travels with it.
     */
    private record ItemSuggestion(String id, String label) {
    }
}
