// Stand-in for the FaithBreak plug-in: a plug-in named FaithBreak that only logs when enabled.
package faithbreak;

import org.bukkit.plugin.java.JavaPlugin;

public class FaithBreak extends JavaPlugin {
    @Override
    public void onEnable() {
        getLogger().info("FaithBreak stand-in enabled");
    }
}
