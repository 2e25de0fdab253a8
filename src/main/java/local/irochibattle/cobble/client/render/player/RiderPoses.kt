/*
 * Applies rider poses from Bedrock animation JSON to model parts by evaluating MoLang expressions
 * for each bone and adding the results to the part's position and rotation. apply sets the shared
 * runtime's variables first. It then fetches each animation's file through load, which parses the
 * file and caches it. vector turns a bone's position or rotation entry into three expressions.
 */
package local.irochibattle.cobble.client.render.player

import com.quanefen.molang.Expression
import com.quanefen.molang.runtime.MoLangRuntime
import com.quanefen.molang.runtime.value.DoubleValue
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import local.irochibattle.IrochiBattle
import local.irochibattle.cobble.api.riding.RidingAnimation
import local.irochibattle.cobble.util.asExpression
import local.irochibattle.cobble.util.math.geometry.toRadians
import local.irochibattle.cobble.util.resolveDouble
import net.minecraft.client.Minecraft
import net.minecraft.client.model.geom.ModelPart
import net.minecraft.resources.ResourceLocation

object RiderPoses {
  /**
   * A null list means that channel leaves the part unchanged.
   */
  private class Bone(val position: List<Expression>?, val rotation: List<Expression>?)

  /**
   * Keyed by file name. A stored null counts as absent for getOrPut, so only files that parsed are
   * reused and a failed file is looked up again on the next call.
   */
  private val files = HashMap<String, Map<String, Map<String, Bone>>?>()
  private val runtime = MoLangRuntime()

  fun clear() {
    files.clear()
  }

  /**
   * Results are added to the parts' current values, so several animations in the list stack on the
   * same part. Bones with no matching part are skipped.
   */
  fun apply(animations: List<RidingAnimation>, parts: Map<String, ModelPart>, headYaw: Float, headPitch: Float, ageInTicks: Float, limbSwing: Float, limbSwingAmount: Float) {
    val environment = runtime.environment
    environment.setSimpleVariable("age_in_ticks", DoubleValue(ageInTicks.toDouble()))
    environment.setSimpleVariable("limb_swing", DoubleValue(limbSwing.toDouble()))
    environment.setSimpleVariable("limb_swing_amount", DoubleValue(limbSwingAmount.toDouble()))
    environment.setSimpleVariable("head_yaw", DoubleValue(headYaw.toDouble()))
    environment.setSimpleVariable("head_pitch", DoubleValue(headPitch.toDouble()))

    for (animation in animations) {
      val bones = load(animation.fileName)?.get(animation.animationName) ?: continue
      bones.forEach { (name, bone) ->
        val part = parts[name] ?: return@forEach

        bone.position?.also {
          part.x += resolveDouble(runtime, it[0]).toFloat()
          // The file's Y is negated, so a file value of 2 lowers part.y by 2.
          part.y += -resolveDouble(runtime, it[1]).toFloat()
          part.z += resolveDouble(runtime, it[2]).toFloat()
        }

        bone.rotation?.also {
          // The file gives degrees, so 90 adds about 1.571 radians.
          part.xRot += resolveDouble(runtime, it[0]).toFloat().toRadians()
          part.yRot += resolveDouble(runtime, it[1]).toFloat().toRadians()
          part.zRot += resolveDouble(runtime, it[2]).toFloat().toRadians()
        }
      }
    }
  }

  private fun load(fileName: String): Map<String, Map<String, Bone>>? {
    return files.getOrPut(fileName) {
      try {
        val id = ResourceLocation.fromNamespaceAndPath("cobblemon", "bedrock/npcs/animations/$fileName.animation.json")
        // A missing resource yields null without logging.
        val resource = Minecraft.getInstance().resourceManager.getResource(id).orElse(null) ?: return@getOrPut null
        resource.openAsReader().use {
          JsonParser.parseReader(it).asJsonObject.getAsJsonObject("animations")
            .entrySet()
            .associate { (animationName, value) ->
              val animation = value.asJsonObject
              // An animation with no bones maps to an empty bone map.
              val bones = animation.getAsJsonObject("bones") ?: JsonObject()
              animationName to bones.entrySet().associate { (bone, data) ->
                val obj = data.asJsonObject
                bone to Bone(vector(obj.get("position")), vector(obj.get("rotation")))
              }
            }
        }
      } catch (e: Exception) {
        // Any read or shape error is logged here, and the file becomes null.
        IrochiBattle.LOGGER.error("탑승 자세 애니메이션 {} 을(를) 읽지 못했습니다", fileName, e)
        null
      }
    }
  }

  private fun vector(element: JsonElement?): List<Expression>? {
    if (element == null || element.isJsonNull) {
      return null
    }

    val array: JsonArray = when {
      element.isJsonArray -> element.asJsonArray
      element.isJsonObject -> {
        // Keyframed values: take the keyframe with the smallest time key
        val entry = element.asJsonObject.entrySet().minByOrNull { it.key.toDoubleOrNull() ?: 0.0 } ?: return null
        when (val value = entry.value) {
          null -> return null
          is JsonArray -> value
          else -> value.asJsonObject.getAsJsonArray("post") ?: return null
        }
      }
      else -> return null
    }
    // Only the first three entries are read, each as a string expression.
    return List(3) { asExpression(array[it].asString) }
  }
}
