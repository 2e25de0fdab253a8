package local.irochionline.client;

import net.minecraft.resources.ResourceLocation;

/** 서버의 잠수 월드. */
public final class AfkSky {
    /** 잠수 월드 차원의 id. */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("pixelmon_server", "afk");

    private AfkSky() {
    }
}
