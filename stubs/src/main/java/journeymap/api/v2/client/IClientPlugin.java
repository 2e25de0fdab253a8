/* Stand-in for JourneyMap's IClientPlugin: a mod's map plugin, handed the client API once at start. */
package journeymap.api.v2.client;

public interface IClientPlugin {
    String getModId();

    void initialize(IClientAPI api);
}
