package br.gov.tordetra.android.component.ws.client.soap.annotation;

import br.gov.tordetra.android.component.ws.client.soap.parser.NullParser;
import br.gov.tordetra.android.component.ws.client.soap.parser.Parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The purpose of this annotation is map a method signature to a web service
 * operation. Methods decorated with this annotation will use the configured
 * logic to invoke operation dynamically and process its result.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SOAPServiceOperation {
	
	/**
	 * Name of the operation setted on web service description.
	 */
	public String name() default "";
	
	/**
	 * Map method arguments with operation parameter names.
	 */
	public String[] parameterNames() default {};

	/**
	 * Parser to be used for handling results.
	 */
	@SuppressWarnings("rawtypes")
	public Class<? extends Parser> parser() default NullParser.class;
}
