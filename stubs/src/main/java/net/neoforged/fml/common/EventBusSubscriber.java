// Stand-in for FML's @EventBusSubscriber: a class whose static @SubscribeEvent methods the loader
// registers. Without an explicit bus, each method goes by its event type (mod bus events to the mod bus).
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
	Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

	String modid() default "";

	Bus bus() default Bus.AUTOMATIC;

	enum Bus {
		/** The stand-in's default: the bus is chosen by each method's event type. */
		AUTOMATIC,
		GAME,
		MOD
	}
}
