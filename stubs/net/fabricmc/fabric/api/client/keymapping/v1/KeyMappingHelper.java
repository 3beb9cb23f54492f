// Stand-in for Fabric API's KeyMappingHelper.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        // No duplicate check here, unlike Fabric, which throws.
        KeyMapping.ALL.add(keyMapping);
        return keyMapping;
    }
}
