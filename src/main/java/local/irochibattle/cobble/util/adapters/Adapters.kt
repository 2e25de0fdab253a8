/*
 * Gson readers for ride data: stat ranges ([min, max] or one number), ids, MoLang expressions,
 * sound lists, and behaviour settings picked by their "key".
 */
package local.irochibattle.cobble.util.adapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.quanefen.molang.Expression

import java.lang.reflect.Type

import local.irochibattle.cobble.api.riding.behaviour.RidingBehaviourSettings
import local.irochibattle.cobble.api.riding.behaviour.RidingController
import local.irochibattle.cobble.api.riding.sound.RideSoundSettings
import local.irochibattle.cobble.api.riding.sound.RideSoundSettingsList
import local.irochibattle.cobble.util.asExpression

import net.minecraft.resources.ResourceLocation

/**
 * A bare number n reads as n..n, for example 4 gives 4..4. For an array, only the first two
 * elements are used as first and last, so [2, 5, 9] gives 2..5. An array shorter than two fails on
 * the index.
 */
object IntRangeAdapter : JsonDeserializer<IntRange> {
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): IntRange {
        if (!json.isJsonArray) return json.asInt..json.asInt
        val array = json.asJsonArray
        return array[0].asInt..array[1].asInt
    }
}

/**
 * ResourceLocation.parse puts a string with no namespace into the minecraft namespace.
 */
object IdentifierAdapter : JsonDeserializer<ResourceLocation> {
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): ResourceLocation =
        ResourceLocation.parse(json.asString)
}

/**
 * The text goes through asExpression, so semicolon-separated statements become one expression.
 */
object ExpressionAdapter : JsonDeserializer<Expression> {
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): Expression =
        asExpression(json.asString)
}

/** `[{"sound": "<id>", "volume": "<expr>", "pitch": "<expr>", "interval": <ticks>}, ...]` */
object RideSoundSettingsListAdapter : JsonDeserializer<RideSoundSettingsList> {
    /**
     * Missing volume and pitch default to the expression "1", and a missing interval defaults to
     * 20. There is no default for "sound", so an entry without it fails.
     */
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext) =
        RideSoundSettingsList(json.asJsonArray.map { element ->
            val o = element.asJsonObject
            RideSoundSettings(
                ResourceLocation.parse(o["sound"].asString),
                asExpression(o["volume"]?.asString ?: "1"),
                asExpression(o["pitch"]?.asString ?: "1"),
                o["interval"]?.asInt ?: 20,
            )
        })
}

/**
 * Only "key" is read to look up a settings object. Gson then deserializes the whole JSON object,
 * key included, into that object's runtime class. An unknown key throws JsonParseException.
 */
object RidingBehaviourSettingsAdapter : JsonDeserializer<RidingBehaviourSettings> {
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): RidingBehaviourSettings {
        val key = ResourceLocation.parse(json.asJsonObject["key"].asString)
        val settings = RidingController.settings(key) ?: throw JsonParseException("Unknown riding behaviour $key")
        // Gson builds a new instance of that class, so the looked-up object is used only for its
        // class.
        return context.deserialize(json, settings.javaClass)
    }
}
