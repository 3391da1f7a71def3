// Stand-in for FML's FMLPaths: the config folder, a setting of the host.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path = Path.of("run", "config");

    public Path get() { return path; }

    public void set(Path path) { this.path = path; }
}
