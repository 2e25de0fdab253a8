/*
 * Scales living non-Pixelmon entities' health by the tower balance factor and scales their
 * incoming damage and healing by the same factor, so fractions of health stay the same. The
 * server-side join hook installs a permanent max-health modifier and an absorption multiplier
 * through fit. of reads the factor back from that modifier, and the damage and heal hooks multiply
 * by it.
 */
package local.irochibattle.field;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

public final class Balance {
	static final ResourceLocation HEALTH = ResourceLocation.fromNamespaceAndPath("irochibattle", "balance_health");
	static final ResourceLocation ABSORB = ResourceLocation.fromNamespaceAndPath("irochibattle", "balance_absorb");

	private Balance() {}

	/**
	 * Clamped to at least 1, so the modifier amounts below are never negative, and a balance of 1
	 * or less removes them.
	 */
	static double scale() {
		return Math.max(1.0, TowerRules.get().balance);
	}

	public static float of(Entity entity) {
		if (!(entity instanceof LivingEntity living) || entity instanceof PixelmonEntity) {
			return 1F;
		}
		AttributeInstance max = living.getAttribute(Attributes.MAX_HEALTH);
		AttributeModifier modifier = max == null ? null : max.getModifier(HEALTH);
		double base = max == null ? 0 : max.getBaseValue();
		// Recovers the factor from the modifier: base 20 with scale 3 stores +40, giving 1 + 40 /
		// 20 = 3. With no modifier, or a non-positive base, the factor is 1.
		return modifier == null || base <= 0 ? 1F : (float) (1 + modifier.amount() / base);
	}

	static void fit(LivingEntity entity) {
		if (entity instanceof PixelmonEntity || entity.level().isClientSide()) {
			return;
		}
		double scale = scale();
		AttributeInstance max = entity.getAttribute(Attributes.MAX_HEALTH);
		if (max != null) {
			float hp  = entity.getHealth();
			float top = entity.getMaxHealth();
			// The current health is rescaled only when the modifier actually changed, keeping the
			// same fraction: 10 of 20 becomes 30 of 60 at scale 3.
			if (set(max, HEALTH, max.getBaseValue() * (scale - 1), AttributeModifier.Operation.ADD_VALUE)
					&& hp > 0 && top > 0) {
				entity.setHealth(hp * entity.getMaxHealth() / top);
			}
		}
		AttributeInstance absorb = entity.getAttribute(Attributes.MAX_ABSORPTION);
		if (absorb != null) {
			set(absorb, ABSORB, scale - 1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		}
	}

	private static boolean set(AttributeInstance attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
		AttributeModifier modifier = attribute.getModifier(id);
		// Reports no change when no modifier exists and none is wanted, or when the existing one
		// has the same amount and operation. This lets fit skip the health rescale on repeat
		// joins.
		if (modifier == null ? amount == 0 : modifier.amount() == amount && modifier.operation() == operation) {
			return false;
		}
		attribute.removeModifier(id);
		if (amount != 0) {
			attribute.addPermanentModifier(new AttributeModifier(id, amount, operation));
		}
		return true;
	}

	static void heal(LivingEntity entity, double original) {
		// Divides by the factor so that onHeal's later multiplication leaves a net heal equal to
		// original.
		entity.heal((float) (original / of(entity)));
	}

	public static void onJoin(EntityJoinLevelEvent event) {
		if (!event.getLevel().isClientSide() && event.getEntity() instanceof LivingEntity living) {
			fit(living);
		}
	}

	public static void onDamage(LivingDamageEvent.Pre event) {
		float scale = of(event.getEntity());
		if (scale != 1F) {
			event.setNewDamage(event.getNewDamage() * scale);
		}
	}

	public static void onHeal(LivingHealEvent event) {
		float scale = of(event.getEntity());
		if (scale != 1F) {
			event.setAmount(event.getAmount() * scale);
		}
	}
}
