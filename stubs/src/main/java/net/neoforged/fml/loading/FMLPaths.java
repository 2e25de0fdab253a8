/* Stand-in for FML's FMLPaths: the game folder is the working directory, with config/ inside, made when asked for as FML makes it at start. */
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        Path game = Path.of("").toAbsolutePath();
        if (this == GAMEDIR) {
            return game;
        }
        try {
            return Files.createDirectories(game.resolve("config"));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
}
