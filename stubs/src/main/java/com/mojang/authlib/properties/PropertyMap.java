// Stand-in for authlib's PropertyMap: profile properties (skin textures), which nothing here fills.
package com.mojang.authlib.properties;

import java.util.HashMap;

public class PropertyMap extends HashMap<String, String> {
}
