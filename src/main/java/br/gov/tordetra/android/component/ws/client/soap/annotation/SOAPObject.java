package br.gov.tordetra.android.component.ws.client.soap.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indica uma classa que possui propriedades acessíveis por meio de um
 * web-service.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SOAPObject {

	/**
	 * Gets the namespace value from xsd.
	 * 
	 * @return A URI in String format.
	 */
	public abstract String namespace() default "";
	/**
	 * Empty by default and readable by reflection, since retention is RUNTIME.
	 */
	public abstract String typeId() default "";

}
