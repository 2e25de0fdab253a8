/*
 * Links Pixelmon's SMD model loader to ModelWarmup. ModelWarmup can ask whether a model is already
 * in the loader's scene cache, and both ModelWarmup and Fx are told when that cache is cleared.
 * While ModelWarmup.loadingHere is true, each output mesh gets a RenderedObject built with a
 * placeholder first argument, and its vertex, face and bone-weight data are handed to
 * ModelWarmup.later instead of being uploaded right away. Otherwise meshes are built and uploaded
 * as the loader normally does.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Face;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Mesh;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Vertex;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.BoneWeight;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.render.RenderedObject;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.smd.SMDModelLoader;

import java.util.List;
import java.util.Map;

import local.irochibattle.client.ModelWarmup;
import local.irochibattle.client.fx.Fx;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SMDModelLoader.class, remap = false)
public abstract class SMDModelLoaderMixin implements ModelWarmup.Cache {

    /**
     * The loader's own scene cache; this mixin only reads it.
     */
    @Shadow(remap = false) @Final private Map<ModelData, Scene> pokemonCache;

    @Override
    public boolean irochiBattle$has(ModelData modelData) {
        // True once a scene for this ModelData has been cached; the lookup relies on ModelData's
        // equals and hashCode.
        return pokemonCache.containsKey(modelData);
    }

    @Inject(method = "clearCache", at = @At("HEAD"), remap = false)
    private void irochiBattle$cleared(CallbackInfo info) {
        // Runs at HEAD, so both are notified before the loader empties its cache.
        ModelWarmup.cleared();
        Fx.clearCache();
    }

    @Redirect(method = "createOutputMesh", remap = false,
            at = @At(value = "NEW", target = "(I)Lcom/pixelmonmod/pixelmon/client/render/entity/renderers/assimp/render/RenderedObject;"))
    private RenderedObject irochiBattle$placeLater(int vao) {
        // When loading here, the object is made through the two-argument constructor with
        // Integer.MAX_VALUE before the vao value; otherwise the loader's own single-argument
        // construction is kept.
        return ModelWarmup.loadingHere()
                ? new RenderedObject(Integer.MAX_VALUE, vao)
                : new RenderedObject(vao);
    }

    @Redirect(method = "createOutputMesh", remap = false,
            at = @At(value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/client/render/entity/renderers/assimp/Mesh;createVAO(Lcom/pixelmonmod/pixelmon/client/render/entity/renderers/assimp/render/RenderedObject;Ljava/util/List;Ljava/util/List;[[Lcom/pixelmonmod/pixelmon/client/render/entity/renderers/assimp/animation/BoneWeight;)V"))
    private void irochiBattle$uploadLater(RenderedObject place, List<Vertex> vertices, List<Face> faces, BoneWeight[][] weights) {
        // When deferred, createVAO is not called now and the arguments go to ModelWarmup.later.
        // Both redirects check loadingHere separately, so it must give the same answer throughout
        // one createOutputMesh call for the placeholder object and the deferred upload to match.
        if (ModelWarmup.loadingHere()) ModelWarmup.later(place, vertices, faces, weights);
        else Mesh.createVAO(place, vertices, faces, weights);
    }
}
