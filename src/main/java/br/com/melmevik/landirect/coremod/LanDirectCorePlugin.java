/*
 * Forge loading plugin that registers LegacyLoginTransformer as its only class transformer. On
 * construction it sets a system property that the transformer's diagnostics check to confirm the
 * plugin loaded. It supplies no mod container, setup class or access transformer, and ignores
 * injected data.
 */
package br.com.melmevik.landirect.coremod;

import java.util.Map;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

@IFMLLoadingPlugin.Name("LAN Direct 1.12.2 UUID Login")
@IFMLLoadingPlugin.MCVersion("1.12.2")
@IFMLLoadingPlugin.SortingIndex(1001)
@IFMLLoadingPlugin.TransformerExclusions("br.com.melmevik.landirect.coremod.")
public final class LanDirectCorePlugin implements IFMLLoadingPlugin {
    public LanDirectCorePlugin() {
        System.setProperty("landirect.uuid.1122.coremod.loaded", "true");
        System.err.println("[LAN Direct] 1.12.2 UUID CoreMod loaded");
    }

    @Override
    public String[] getASMTransformerClass() {
        return new String[] { "br.com.melmevik.landirect.coremod.LegacyLoginTransformer" };
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data) {
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
