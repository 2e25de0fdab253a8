/* Stand-in for Minecraft's Resource: one file of a pack, here a classpath resource. */
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Resource {
    private final URL location;

    public Resource(URL location) {
        this.location = location;
    }

    public InputStream open() throws IOException {
        return location.openStream();
    }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }
}
